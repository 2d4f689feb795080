/*
 * Now and then picks a random lever near a player in the rooms dimension and flips it through
 * RoomsLightingService, which also switches nearby lamps and radios. tickPlayer gates the event by
 * a per-player cooldown stored in persistent data, a per-player tick slot derived from the UUID
 * and a coin flip, in that order, before scanning for levers.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.LeverBlock;

public final class RoomsLeverEventService {
    private static final String COOLDOWN_UNTIL_TAG = "no_one_here.rooms_lever_event_cooldown_until";
    private static final int CHECK_INTERVAL_TICKS = 80;
    private static final int LEVER_RADIUS = 15;
    private static final int LEVER_RADIUS_SQR = LEVER_RADIUS * LEVER_RADIUS;
    private static final int COOLDOWN_TICKS = 4000;
    private static final double TRIGGER_CHANCE = 0.5D;

    private final RoomsLightingService lightingService;

    public RoomsLeverEventService(RoomsLightingService lightingService) {
        this.lightingService = lightingService;
    }

    public void tickPlayer(ServerPlayer player) {
        long gameTime = player.f_19853_.m_46467_();
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            return;
        }
        // A missing tag reads as 0, so a player without a stored cooldown passes.
        if (player.getPersistentData().m_128454_(COOLDOWN_UNTIL_TAG) > gameTime) {
            return;
        }
        // Each player is checked on its own tick within the interval, offset by its UUID
        if (gameTime % CHECK_INTERVAL_TICKS != Math.floorMod(player.m_20148_().hashCode(), CHECK_INTERVAL_TICKS)) {
            return;
        }
        // Half of the slot hits go on; with an 80-tick slot that averages one lever scan per 160
        // ticks outside cooldown.
        if (player.m_217043_().m_188500_() >= TRIGGER_CHANCE) {
            return;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;
        // Finding no levers sets no cooldown, so the player's next slot 80 ticks later tries
        // again.
        List<BlockPos> levers = findNearbyLevers(level, player.m_20183_());
        if (levers.isEmpty()) {
            return;
        }

        BlockPos lever = levers.get(player.m_217043_().m_188503_(levers.size()));
        lightingService.triggerLever(level, lever);
        // The cooldown is set whenever a lever was picked, even if triggerLever leaves it
        // unchanged, and blocks further events for 4000 ticks.
        player.getPersistentData().m_128356_(COOLDOWN_UNTIL_TAG, gameTime + COOLDOWN_TICKS);
    }

    private List<BlockPos> findNearbyLevers(ServerLevel level, BlockPos center) {
        List<BlockPos> levers = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -LEVER_RADIUS; dx <= LEVER_RADIUS; dx++) {
            for (int dy = -LEVER_RADIUS; dy <= LEVER_RADIUS; dy++) {
                for (int dz = -LEVER_RADIUS; dz <= LEVER_RADIUS; dz++) {
                    // Keeps a sphere: of the 31×31×31 cube, only cells within 15 blocks are read.
                    if (dx * dx + dy * dy + dz * dz > LEVER_RADIUS_SQR) {
                        continue;
                    }
                    pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (level.m_8055_(pos).m_60734_() instanceof LeverBlock) {
                        // The mutable position is reused, so an immutable copy is stored.
                        levers.add(pos.m_7949_());
                    }
                }
            }
        }
        return levers;
    }
}
