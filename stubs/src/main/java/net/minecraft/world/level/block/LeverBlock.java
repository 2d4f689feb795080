// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.LeverBlock: a wall, floor or ceiling switch that toggles its power on use.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public class LeverBlock extends HorizontalDirectionalBlock {
    public LeverBlock(Properties properties) {
        super(properties.signal(s -> s.m_61143_(BlockStateProperties.f_61448_) ? 15 : 0));
        m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61448_, false).m_61124_(BlockStateProperties.f_61376_, AttachFace.WALL));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61376_, f_54117_, BlockStateProperties.f_61448_);
    }

    public static BlockPos attachedTo(BlockState state, BlockPos pos) {
        return switch (state.m_61143_(BlockStateProperties.f_61376_)) {
            case FLOOR -> pos.m_7495_();
            case CEILING -> pos.m_7494_();
            case WALL -> pos.m_121945_(state.m_61143_(f_54117_).m_122424_());
        };
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, !state.m_61143_(BlockStateProperties.f_61448_)), 3);
        // Only the block the lever is attached to gets a neighbour update; Minecraft also updates
        // the lever's own neighbours and plays a sound and game event.
        level.m_46672_(attachedTo(state, pos), this);
        return InteractionResult.CONSUME;
    }
}
