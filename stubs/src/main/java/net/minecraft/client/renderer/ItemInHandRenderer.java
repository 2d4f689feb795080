// Stand-in for Minecraft 1.19.2's net.minecraft.client.renderer.ItemInHandRenderer: held-item renderer handle; draws nothing.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
