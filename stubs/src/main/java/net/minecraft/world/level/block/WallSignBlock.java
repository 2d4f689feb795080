// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.WallSignBlock: a facing wall sign holding a SignBlockEntity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class WallSignBlock extends Block {
    public static final DirectionProperty f_58064_ = HorizontalDirectionalBlock.f_54117_;

    public WallSignBlock(Properties properties) { super(properties); }

    /**
     * Only facing is registered, while Minecraft's wall sign also has waterlogged.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_58064_); }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
}
