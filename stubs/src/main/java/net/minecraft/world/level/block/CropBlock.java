// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.CropBlock: a crop that grows only on farmland.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends BushBlock {
    public CropBlock(Properties properties) { super(properties); }

    @Override protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) { return state.m_60713_(Blocks.f_50093_); }
}
