// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.RenderType: a named render pass with an optional texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_110473_(ResourceLocation texture) { return new RenderType("entity", texture); }

    public static RenderType m_110463_() { return new RenderType("block", null); }
}
