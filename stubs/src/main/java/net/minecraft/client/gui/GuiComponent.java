// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.GuiComponent: 2D drawing helpers; nothing is drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiComponent {
    public static void m_93172_(PoseStack poseStack, int x1, int y1, int x2, int y2, int color) {}

    public static void m_93133_(PoseStack poseStack, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}

    public static void m_93208_(PoseStack poseStack, Font font, String text, int centerX, int y, int color) {
        // Minecraft halves in ints: width 5, centre 10 gives 8, not 7.5.
        font.m_92883_(poseStack, text, centerX - font.m_92895_(text) / 2.0F, y, color);
    }
}
