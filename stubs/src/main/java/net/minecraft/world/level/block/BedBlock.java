// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.BedBlock: a bed, facing horizontally.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class BedBlock extends HorizontalDirectionalBlock {
    public BedBlock(Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_); }
}
