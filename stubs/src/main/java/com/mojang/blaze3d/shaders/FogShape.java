// Stand-in for Blaze3D's com.mojang.blaze3d.shaders.FogShape: fog shapes.
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE, CYLINDER }
