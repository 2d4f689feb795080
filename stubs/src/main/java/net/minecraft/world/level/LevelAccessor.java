// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.LevelAccessor: read/write access to a level's blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    ChunkSource m_7726_();
    long m_46467_();
}
