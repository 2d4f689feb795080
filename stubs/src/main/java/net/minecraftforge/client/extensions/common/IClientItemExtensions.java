// Stand-in for Forge 43's net.minecraftforge.client.extensions.common.IClientItemExtensions: client hooks an item supplies; here its custom item renderer.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return Minecraft.m_91087_().m_91291_().blockEntityRenderer; }
}
