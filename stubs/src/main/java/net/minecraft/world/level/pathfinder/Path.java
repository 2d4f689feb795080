// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.pathfinder.Path: a planned walk, kept as its target block.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final BlockPos target;

    public Path(BlockPos target) { this.target = target; }

    public BlockPos m_77406_() { return target; }
}
