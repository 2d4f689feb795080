// Stand-in for Blaze3D's com.mojang.blaze3d.systems.RenderSystem: render state calls, no-ops.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    public static void m_157456_(int unit, ResourceLocation texture) {}
}
