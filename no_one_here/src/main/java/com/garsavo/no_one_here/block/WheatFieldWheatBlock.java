/*
 * A plant-style block whose placement check accepts only three fixed block types as its support,
 * and whose shape is one shared box from (2, 0, 2) to (14, 16, 14) for every state and position.
 */
package com.garsavo.no_one_here.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WheatFieldWheatBlock extends BushBlock {
    /**
     * Built once when the class loads; m_5940_ returns this same object whatever state, level or
     * position it is given.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 16.0D, 14.0D);

    public WheatFieldWheatBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        return state.m_60713_(Blocks.f_50493_)
                || state.m_60713_(Blocks.f_50440_)
                || state.m_60713_(Blocks.f_50093_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
