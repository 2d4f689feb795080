// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.entity.BlockEntity: extra data attached to a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos f_58858_;

    protected BlockEntity(BlockPos pos, BlockState state) { this.f_58858_ = pos.m_7949_(); }

    public void m_6596_() {}
}
