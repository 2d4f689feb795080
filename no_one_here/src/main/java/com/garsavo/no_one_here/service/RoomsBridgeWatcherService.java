package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.entity.HimEntity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.worldgen.RoomsGenerator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Puts a watcher (Him) on a Rooms bridge 20 to 30 blocks from the player, on the player's floor or
 * the floors just above and below. RoomsGenerator.isBridgeSpawn decides what is a bridge.
 */
public final class RoomsBridgeWatcherService {
    private static final int MIN_DISTANCE = 20;
    private static final int MAX_DISTANCE = 30;

    /**
     * False when the player is not in the Rooms or no bridge cell lies in range.
     */
    public boolean forceTrigger(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            return false;
        }
        List<BlockPos> spots = findBridgeSpots(level, player);
        if (spots.isEmpty()) {
            return false;
        }
        HimEntity watcher = ModEntities.HIM.get().m_20615_(level);
        if (watcher == null) {
            return false;
        }
        BlockPos pos = spots.get(level.f_46441_.m_188503_(spots.size()));
        watcher.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        // No hide spot: once seen, the watcher only waits out its timer.
        watcher.init(player, null);
        level.m_7967_(watcher);
        return true;
    }

    private List<BlockPos> findBridgeSpots(ServerLevel level, ServerPlayer player) {
        long seed = level.m_7328_();
        BlockPos center = player.m_20183_();
        int floor = RoomsGenerator.floorIndexForY(center.m_123342_());
        List<BlockPos> spots = new ArrayList<>();
        for (int f = floor - 1; f <= floor + 1; f++) {
            int y = RoomsGenerator.feetYForFloor(f);
            for (int dx = -MAX_DISTANCE; dx <= MAX_DISTANCE; dx++) {
                for (int dz = -MAX_DISTANCE; dz <= MAX_DISTANCE; dz++) {
                    int distanceSqr = dx * dx + dz * dz;
                    if (distanceSqr >= MIN_DISTANCE * MIN_DISTANCE && distanceSqr <= MAX_DISTANCE * MAX_DISTANCE
                            && RoomsGenerator.isBridgeSpawn(seed, center.m_123341_() + dx, y, center.m_123343_() + dz)) {
                        spots.add(new BlockPos(center.m_123341_() + dx, y, center.m_123343_() + dz));
                    }
                }
            }
        }
        return spots;
    }
}
