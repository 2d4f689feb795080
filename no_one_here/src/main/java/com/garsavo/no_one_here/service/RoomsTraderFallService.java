/*
 * Drops a wandering trader and two trader llamas out of the ceiling near a player in the rooms
 * dimension, on a long per-player timer. tickPlayer gates each attempt on a cooldown tick kept in
 * the player's persistent data, on movement since the previous tick, on a per-player slot of a
 * 40-tick cycle and on a 22% roll. Once every gate passes, trySpawnTraderFall tries up to 32
 * random floor spots 4 to 9 blocks away. forceTrigger skips every gate. A success schedules the
 * next fall 8400 to 14400 ticks later, and a failure retries after 600 ticks.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.worldgen.RoomsGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class RoomsTraderFallService {
    /**
     * Holds an absolute game tick, not a duration; zero (also what an absent tag reads as) means
     * no fall has been scheduled yet.
     */
    private static final String COOLDOWN_UNTIL_TAG = "no_one_here.rooms_trader_fall_cooldown_until";

    private static final int MIN_DELAY_TICKS = 8400;  // 7 minutes
    private static final int MAX_DELAY_TICKS = 14400; // 12 minutes
    private static final int CHECK_INTERVAL_TICKS = 40; // Check every 2 seconds
    /**
     * Compared with a squared distance, so the threshold is about 0.063 blocks of travel per tick.
     */
    private static final double MOVE_EPSILON_SQR = 0.004;
    private static final float ATTEMPT_CHANCE = 0.22F;
    private static final int MIN_DISTANCE = 4;
    private static final int MAX_DISTANCE = 9;

    public boolean forceTrigger(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            return false;
        }

        if (!(player.f_19853_ instanceof ServerLevel level)) {
            return false;
        }

        return trySpawnTraderFall(level, player);
    }

    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            return;
        }

        if (!(player.f_19853_ instanceof ServerLevel level)) {
            return;
        }

        long now = level.m_46467_();
        // First visit in the dimension only arms the timer, so a fall never happens on entry.
        if (player.getPersistentData().m_128454_(COOLDOWN_UNTIL_TAG) == 0L) {
            scheduleNext(player, now);
            rememberPosition(player);
            return;
        }

        // Every return after the dimension checks stores the current position, so isMoving always
        // compares two consecutive ticks.
        if (player.getPersistentData().m_128454_(COOLDOWN_UNTIL_TAG) > now) {
            rememberPosition(player);
            return;
        }

        // Only check for spawn when player is MOVING
        if (!isMoving(player)) {
            rememberPosition(player);
            return;
        }

        // The UUID hash picks this player's slot in the 40-tick cycle, which spreads checks for
        // different players over different ticks; floorMod keeps negative hashes in range, e.g. -7
        // gives slot 33.
        if (now % CHECK_INTERVAL_TICKS != Math.floorMod(player.m_20148_().hashCode(), CHECK_INTERVAL_TICKS)) {
            rememberPosition(player);
            return;
        }

        if (player.m_217043_().m_188501_() >= ATTEMPT_CHANCE) {
            rememberPosition(player);
            return;
        }

        if (trySpawnTraderFall(level, player)) {
            scheduleNext(player, now);
        } else {
            // A failed search retries after 600 ticks instead of waiting for a full delay.
            player.getPersistentData().m_128356_(COOLDOWN_UNTIL_TAG, now + 600L);
        }

        rememberPosition(player);
    }

    private boolean trySpawnTraderFall(ServerLevel level, ServerPlayer player) {
        // Landing height comes from the player's floor, not the player's exact Y, so a jumping
        // player still gets the floor level.
        int floorIndex = RoomsGenerator.floorIndexForY(player.m_20183_().m_123342_());
        int floorFeetY = RoomsGenerator.feetYForFloor(floorIndex);
        BlockPos playerPos = player.m_20183_();

        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
            int radius = MIN_DISTANCE + player.m_217043_().m_188503_(MAX_DISTANCE - MIN_DISTANCE + 1); // 4..9 blocks
            // Rounding the polar offset can shorten the reach: at 45 degrees with radius 9, cos
            // times 9 is 6.36, which rounds to 6.
            int targetX = playerPos.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
            int targetZ = playerPos.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
            BlockPos landingPos = new BlockPos(targetX, floorFeetY, targetZ);

            if (!canLand(level, landingPos)) {
                continue;
            }

            // With canLand clearing landing+0 to +2 and canSpawnInCeiling clearing +3 and +4, the
            // chosen column is open for five blocks, and +5 and +6 must have collision.
            BlockPos spawnPos = landingPos.m_6630_(5);
            if (!canSpawnInCeiling(level, spawnPos)) {
                continue;
            }

            WanderingTrader trader = EntityType.f_20494_.m_20615_(level);
            // A failed entity creation ends the whole search instead of trying another spot.
            if (trader == null) {
                return false;
            }

            trader.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.TRIGGERED, null, null);
            // Centred in the block and given a random yaw. Gravity is turned on with a small
            // downward push, so the trader falls out of the ceiling block.
            trader.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, player.m_217043_().m_188501_() * 360.0F, 0.0F);
            trader.m_20242_(false);
            trader.m_20334_(0.0D, -0.15D, 0.0D);
            trader.m_21530_();

            // Silent spawn - no smoke, no explosion, just cartoon fall
            level.m_7967_(trader);

            // Spawn two trader llamas on both sides
            spawnLlama(level, trader, landingPos, spawnPos, 1);
            spawnLlama(level, trader, landingPos, spawnPos, -1);
            return true;
        }

        return false;
    }

    /**
     * Needs a non-air block with a collision shape underneath and three air blocks from the
     * landing cell upward.
     */
    private boolean canLand(ServerLevel level, BlockPos landingPos) {
        BlockState below = level.m_8055_(landingPos.m_7495_());
        if (below.m_60795_()) {
            return false;
        }

        if (below.m_60812_(level, landingPos.m_7495_()).m_83281_()) {
            return false;
        }

        return level.m_8055_(landingPos).m_60795_()
                && level.m_8055_(landingPos.m_7494_()).m_60795_()
                && level.m_8055_(landingPos.m_6630_(2)).m_60795_();
    }

    // The spawn block and the one above must be solid (inside the ceiling), with two free blocks below to fall through
    private boolean canSpawnInCeiling(ServerLevel level, BlockPos spawnPos) {
        if (level.m_8055_(spawnPos).m_60812_(level, spawnPos).m_83281_()) {
            return false;
        }

        if (level.m_8055_(spawnPos.m_7494_()).m_60812_(level, spawnPos.m_7494_()).m_83281_()) {
            return false;
        }

        return level.m_8055_(spawnPos.m_7495_()).m_60795_() && level.m_8055_(spawnPos.m_6625_(2)).m_60795_();
    }

    /**
     * xOffset of 1 or -1 puts the llama one block east or west of the trader's landing cell.
     */
    private void spawnLlama(ServerLevel level, WanderingTrader trader, BlockPos landingPos, BlockPos spawnPos, int xOffset) {
        TraderLlama llama = EntityType.f_20488_.m_20615_(level);
        if (llama == null) {
            return;
        }

        // Try to spawn llama offset from trader, but use trader's spawn position as fallback
        BlockPos llamaLanding = landingPos.m_7918_(xOffset, 0, 0);
        // If the side cell fails either check, the llama spawns in the trader's own ceiling block.
        BlockPos llamaSpawn = canLand(level, llamaLanding) ? llamaLanding.m_6630_(5) : spawnPos;
        if (!canSpawnInCeiling(level, llamaSpawn)) {
            llamaSpawn = spawnPos;
        }

        llama.m_6518_(level, level.m_6436_(llamaSpawn), MobSpawnType.TRIGGERED, null, null);

        // Silent spawn - no smoke, no explosion, just cartoon fall
        llama.m_7678_(llamaSpawn.m_123341_() + 0.5D, llamaSpawn.m_123342_(), llamaSpawn.m_123343_() + 0.5D, trader.m_146908_(), 0.0F);
        llama.m_20242_(false);
        llama.m_20334_(0.0D, -0.15D, 0.0D);
        llama.m_21530_();
        level.m_7967_(llama);
        // The llama is leashed to the trader and faces the same way.
        llama.m_21463_(trader, true);
    }

    private boolean isMoving(ServerPlayer player) {
        Vec3 prev = readPreviousPosition(player);
        if (prev == null) {
            // With no stored position, such as on the very first tick, the player counts as still.
            return false;
        }
        return player.m_20182_().m_82557_(prev) > MOVE_EPSILON_SQR;
    }

    private Vec3 readPreviousPosition(ServerPlayer player) {
        // Only the x key is checked, because rememberPosition always writes all three together.
        if (!player.getPersistentData().m_128441_("no_one_here.rooms_trader_prev_x")) {
            return null;
        }
        return new Vec3(
                player.getPersistentData().m_128459_("no_one_here.rooms_trader_prev_x"),
                player.getPersistentData().m_128459_("no_one_here.rooms_trader_prev_y"),
                player.getPersistentData().m_128459_("no_one_here.rooms_trader_prev_z")
        );
    }

    private void rememberPosition(ServerPlayer player) {
        player.getPersistentData().m_128347_("no_one_here.rooms_trader_prev_x", player.m_20185_());
        player.getPersistentData().m_128347_("no_one_here.rooms_trader_prev_y", player.m_20186_());
        player.getPersistentData().m_128347_("no_one_here.rooms_trader_prev_z", player.m_20189_());
    }

    private void scheduleNext(ServerPlayer player, long now) {
        // nextInt(6001) yields 0 to 6000, so the delay runs from 8400 to 14400 ticks.
        int delay = MIN_DELAY_TICKS + player.m_217043_().m_188503_((MAX_DELAY_TICKS - MIN_DELAY_TICKS) + 1);
        player.getPersistentData().m_128356_(COOLDOWN_UNTIL_TAG, now + delay);
    }

}
