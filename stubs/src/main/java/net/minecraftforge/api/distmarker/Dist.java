// Stand-in for Forge 43's net.minecraftforge.api.distmarker.Dist: the physical sides.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
