// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher: dispatcher handle; draws nothing.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
