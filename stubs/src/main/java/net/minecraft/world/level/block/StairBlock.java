// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.StairBlock: a facing stair block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = HorizontalDirectionalBlock.f_54117_;

    public StairBlock(Properties properties) { super(properties); }

    /**
     * Only facing is registered, while Minecraft's stairs also have half, shape and waterlogged.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_56841_); }
}
