// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.decoration.PaintingVariant: a painting motive's size in pixels.
package net.minecraft.world.entity.decoration;

public class PaintingVariant {
    private final int width, height;

    public PaintingVariant(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_218908_() { return width; }
    public int m_218911_() { return height; }
}
