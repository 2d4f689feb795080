// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.material.FluidState: the fluid (if any) held by a block state.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    private final Block source;

    public FluidState(Block source) { this.source = source; }

    public boolean m_76178_() { return source == null; }
    public Block source() { return source; }
}
