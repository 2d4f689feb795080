/*
 * Spawns a LickEntity near players in ENDLESS_CAVES_LEVEL on a randomized timer and scatters item
 * drops around the chosen player. tickLevel is the per-tick entry point and passes each listed
 * player to tickPlayer. tickPlayer checks game time against one lastSpawnTime and randomInterval
 * shared by all players, then calls spawnLick. spawnLick tries points on a ring around the player,
 * asks findValidSpawnPosition for a floor, places the entity and calls dropGhastTears.
 * forceSpawnLick calls spawnLick directly and skips the timer.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.entity.LickEntity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.util.DebugLogger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The timer lives only in instance fields, so the same instance must be kept across ticks; a new
 * instance starts again from time 0.
 */
public class LickService {

    private long lastSpawnTime = 0;
    /**
     * -1 marks that no interval has been rolled for the current wait.
     */
    private long randomInterval = -1;
    private static final long SPAWN_INTERVAL_MIN = 7200 + 1200; // 7 мин
    private static final long SPAWN_INTERVAL_MAX = 7200 + 3600; // 9 мин

    public void tickLevel(ServerLevel serverLevel) {
        // The check compares references with !=, so every other level is skipped before any player
        // is looked at.
        if (serverLevel.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) return;

        for (ServerPlayer player : serverLevel.m_6907_()) {
            tickPlayer(player, serverLevel);
        }
    }

    private void tickPlayer(ServerPlayer player, ServerLevel level) {
        long currentTime = level.m_46467_();
        long timeSinceLastSpawn = currentTime - lastSpawnTime;

        // A new interval is rolled once per wait: 8400 + nextInt(3600), so 8400 to 11999 ticks.
        // Because lastSpawnTime starts at 0, the first spawn can happen as soon as game time
        // passes the roll.
        if (randomInterval < 0) {
            randomInterval = SPAWN_INTERVAL_MIN +
                    level.f_46441_.m_188503_((int)(SPAWN_INTERVAL_MAX - SPAWN_INTERVAL_MIN));
        }

        // The comparison is strict, and the timer resets even when spawnLick finds no position. A
        // failed try therefore waits out a whole new interval. With several players, the first one
        // processed after expiry gets the spawn, and the rest see the reset timer.
        if (timeSinceLastSpawn > randomInterval) {
            spawnLick(player, level);
            lastSpawnTime = currentTime;
            randomInterval = -1;
        }
    }

    private void spawnLick(ServerPlayer player, ServerLevel level) {
        BlockPos playerPos = player.m_20183_();
        player.m_20154_();

        // Gives a ring radius of 10 to 15 blocks, kept for all attempts.
        int distance = 10 + level.f_46441_.m_188503_(6);

        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        double offsetX = Math.cos(angle) * distance;
        double offsetZ = Math.sin(angle) * distance;

        BlockPos spawnPos = null;
        // Up to 15 tries, each with a new angle. The (int) cast truncates toward zero, so an
        // offset of -3.7 becomes -3. The vertical search runs from 5 below the player's y to 10
        // above it.
        for (int attempts = 0; attempts < 15; attempts++) {
            angle = level.f_46441_.m_188500_() * Math.PI * 2;
            offsetX = Math.cos(angle) * distance;
            offsetZ = Math.sin(angle) * distance;

            int x = playerPos.m_123341_() + (int)offsetX;
            int z = playerPos.m_123343_() + (int)offsetZ;

            BlockPos foundPos = findValidSpawnPosition(level, x, z,
                    playerPos.m_123342_() - 5,
                    playerPos.m_123342_() + 10);

            // The floor and the two cells above it are checked again, and the entity goes in the
            // first cell above the floor.
            if (foundPos != null &&
                    !level.m_8055_(foundPos).m_60795_() &&
                    level.m_8055_(foundPos.m_7494_()).m_60795_() &&
                    level.m_8055_(foundPos.m_6630_(2)).m_60795_()) {
                spawnPos = foundPos.m_7494_();
                break;
            }
        }

        // No entity and no drops in this case, but tickPlayer still resets its timer.
        if (spawnPos == null) {
            DebugLogger.debug("[LickService] Could not find valid spawn position for Lick");
            return;
        }

        LickEntity lickEntity = new LickEntity(ModEntities.LICK.get(), level);
        // Adding 0.5 centres the entity in its block on x and z, and yaw and pitch start at zero.
        lickEntity.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0.0F, 0.0F);
        // It peeks from where it emerges and flees straight away from the player.
        lickEntity.init(player, spawnPos, null);

        level.m_7967_(lickEntity);
        DebugLogger.info("[LickService] Spawned Lick at [{}, {}, {}]",
                spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_());

        dropGhastTears(level, player.m_146892_(), 15);
    }

    private BlockPos findValidSpawnPosition(ServerLevel level, int x, int z, int minY, int maxY) {
        // Scans from maxY down to minY for the highest air cell that has air above and a non-air
        // floor whose material check is false, and returns that floor. Returns null when none is
        // found.
        for (int y = maxY; y >= minY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState below = level.m_8055_(pos.m_7495_());
            BlockState current = level.m_8055_(pos);
            BlockState above = level.m_8055_(pos.m_7494_());

            if (!below.m_60795_() &&
                    !below.m_60767_().m_76336_() &&
                    current.m_60795_() &&
                    above.m_60795_()) {
                // The floor is returned rather than the air cell, which is why the caller adds one
                // back.
                return pos.m_7495_();
            }
        }
        return null;
    }

    private void dropGhastTears(ServerLevel level, Vec3 centerPos, int count) {
        for (int i = 0; i < count; i++) {
            double distance = 2 + level.f_46441_.m_188500_();
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double pitch = level.f_46441_.m_188500_() * Math.PI;

            // These are spherical coordinates with radius distance, shifted down by 1. For
            // example, pitch π/2, angle 0 and distance 2 give the offset (2, -1, 0).
            double offsetX = Math.sin(pitch) * Math.cos(angle) * distance;
            double offsetY = Math.cos(pitch) * distance - 1.0;
            double offsetZ = Math.sin(pitch) * Math.sin(angle) * distance;

            Vec3 dropPos = centerPos.m_82520_(offsetX, offsetY, offsetZ);

            ItemEntity tear = new ItemEntity(level,
                    dropPos.f_82479_, dropPos.f_82480_, dropPos.f_82481_,
                    new ItemStack(Items.f_42586_));
            // The velocity points outward along the offset, scaled down more vertically. The
            // example above gets (0.2, -0.05, 0).
            tear.m_20334_(offsetX * 0.1, offsetY * 0.05, offsetZ * 0.1);

            level.m_7967_(tear);
        }
    }

    public void forceSpawnLick(ServerPlayer player) {
        // Nothing checks the dimension here, the shared timer is left unchanged, and the message
        // is logged even if spawnLick returned without spawning.
        spawnLick(player, player.m_9236_());
        No_one_here.LOGGER.info("[LickService] Force spawned Lick for {}", player.m_7755_().getString());
    }
}
