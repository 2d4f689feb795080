/*
 * Turns a main-hand right click on a closed door in the level Level.f_46428_ into a rare trip
 * through GotoRoomsCommand.enterRooms. onRightClickBlock handles a Forge RightClickBlock event and
 * filters the click. It then checks two tick values kept in the player's persistent data: a short
 * roll interval, stamped on every eligible click, and a long cooldown, stamped only after a
 * successful entry. isUnsettlingDoor adds a darkness-and-cover test before the random draw. A true
 * return means the event was cancelled with SUCCESS.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.command.GotoRoomsCommand;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class OverworldDoorAnomalyService {
    private static final String NEXT_ROLL_TAG = "no_one_here.overworld_door_anomaly_next_roll";
    private static final String COOLDOWN_TAG = "no_one_here.overworld_door_anomaly_cooldown";
    private static final int ROLL_INTERVAL_TICKS = 200;
    private static final int SUCCESS_COOLDOWN_TICKS = 54000;
    private static final int CHANCE_DENOMINATOR = 35;

    public boolean onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return false;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return false;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND || level.m_46472_() != Level.f_46428_) {
            return false;
        }
        BlockPos doorPos = event.getPos();
        BlockState state = level.m_8055_(doorPos);
        // Only door blocks that carry the boolean property f_61446_ pass; the next check then
        // requires that property to be false.
        if (!(state.m_60734_() instanceof DoorBlock) || !state.m_61138_(BlockStateProperties.f_61446_)) {
            return false;
        }
        if (state.m_61143_(BlockStateProperties.f_61446_)) {
            return false;
        }

        long gameTime = level.m_46467_();
        // Both tags hold absolute tick values compared with gameTime, so a click before either
        // stored tick is ignored.
        if (gameTime < player.getPersistentData().m_128454_(COOLDOWN_TAG)
                || gameTime < player.getPersistentData().m_128454_(NEXT_ROLL_TAG)) {
            return false;
        }
        // The next roll is stamped before the darkness test and the draw, so a failed roll still
        // blocks rolls for 200 ticks: a click at tick 1000 stores 1200, and a click at 1100 is
        // then ignored.
        player.getPersistentData().m_128356_(NEXT_ROLL_TAG, gameTime + ROLL_INTERVAL_TICKS);

        if (!isUnsettlingDoor(level, doorPos, player.m_20183_())
                || level.f_46441_.m_188503_(CHANCE_DENOMINATOR) != 0) {
            return false;
        }

        // When enterRooms returns null, the event is left alone and no cooldown is set, but the
        // roll stamp above still stands.
        BlockPos targetPos = GotoRoomsCommand.enterRooms(player);
        if (targetPos == null) {
            return false;
        }
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        // A success at tick 5000 stores 59000, which blocks new rolls for 54000 ticks.
        player.getPersistentData().m_128356_(COOLDOWN_TAG, gameTime + SUCCESS_COOLDOWN_TICKS);
        No_one_here.LOGGER.info(
                "Overworld door anomaly triggered for {} at [{} {} {}]",
                player.m_36316_().getName(),
                doorPos.m_123341_(),
                doorPos.m_123342_(),
                doorPos.m_123343_()
        );
        return true;
    }

    /**
     * The door qualifies when either the flag named night holds or the brighter block-light
     * reading of player and door is 7 or less, and in either case at least one of the two
     * positions must fail the m_45527_ check. Example: block light 5 at the player and 9 at the
     * door gives a maximum of 9, so only the night flag can let it pass.
     */
    private boolean isUnsettlingDoor(ServerLevel level, BlockPos doorPos, BlockPos playerPos) {
        boolean night = !level.m_46461_();
        int playerBlockLight = level.m_45517_(LightLayer.BLOCK, playerPos);
        int doorBlockLight = level.m_45517_(LightLayer.BLOCK, doorPos);
        boolean darkEnough = Math.max(playerBlockLight, doorBlockLight) <= 7;
        boolean covered = !level.m_45527_(playerPos) || !level.m_45527_(doorPos);
        return (night || darkEnough) && covered;
    }
}
