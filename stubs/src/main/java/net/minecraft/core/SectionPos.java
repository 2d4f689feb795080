// Stand-in for Minecraft 1.19.2's net.minecraft.core.SectionPos: block <-> 16-block section coordinate conversion.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int m_123171_(int block) { return block >> 4; }
    public static int m_123223_(int section) { return section << 4; }
}
