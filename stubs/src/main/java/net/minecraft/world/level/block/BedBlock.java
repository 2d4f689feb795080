// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.BedBlock: a bed, facing horizontally; using it is a try to sleep.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

public class BedBlock extends HorizontalDirectionalBlock {
    public BedBlock(Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_); }

    // The player tries to sleep: a problem a listener sets keeps them awake; otherwise the bed becomes their respawn point.
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_ || !(player instanceof ServerPlayer sleeper)) return InteractionResult.SUCCESS;
        PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(sleeper);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResultStatus() == null) sleeper.m_9158_(level.m_46472_(), pos, sleeper.m_146908_(), false, true);
        return InteractionResult.SUCCESS;
    }
}
