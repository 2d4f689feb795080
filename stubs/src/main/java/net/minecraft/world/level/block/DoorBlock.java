// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.DoorBlock: a two-high door whose halves stay in step and that opens on use.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);

    public DoorBlock(Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_52727_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    /**
     * Unlike Minecraft's door, no hinge or powered property is registered here, so setting either
     * one on a door state throws.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52726_, f_52727_, f_52730_); }

    @Override public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(f_52730_);
        if (direction.m_122434_() != Direction.Axis.Y || (half == DoubleBlockHalf.LOWER) != (direction == Direction.UP)) return state;
        return neighborState.m_60713_(this) && neighborState.m_61143_(f_52730_) != half ? neighborState.m_61124_(f_52730_, half) : Blocks.f_50016_.m_49966_();
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Minecraft returns PASS here for metal doors, but this stub toggles open on every use and
        // plays no sound or game event.
        level.m_7731_(pos, state.m_61124_(f_52727_, !state.m_61143_(f_52727_)), 10);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
