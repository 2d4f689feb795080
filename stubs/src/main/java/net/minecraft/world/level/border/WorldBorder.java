// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.border.WorldBorder: a square border (centre, size, warning settings) and bounds test.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7D;
    private int warningBlocks = 5, warningTime = 15;

    public double m_6347_() { return centerX; }
    public double m_6345_() { return centerZ; }
    public double m_61959_() { return size; }
    public int m_61968_() { return warningBlocks; }
    public int m_61967_() { return warningTime; }

    public void m_61949_(double x, double z) { centerX = x; centerZ = z; }
    public void m_61917_(double size) { this.size = size; }
    public void m_61952_(int blocks) { warningBlocks = blocks; }
    public void m_61944_(int time) { warningTime = time; }

    /**
     * Uses the raw centre and size, with no clamping to the world's absolute limit and no moving
     * border, unlike Minecraft.
     */
    public boolean m_61937_(BlockPos pos) {
        double half = size / 2;
        return pos.m_123341_() + 1 > centerX - half && pos.m_123341_() < centerX + half
            && pos.m_123343_() + 1 > centerZ - half && pos.m_123343_() < centerZ + half;
    }
}
