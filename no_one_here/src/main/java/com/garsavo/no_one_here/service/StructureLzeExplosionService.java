/*
 * Answers explosions in the structure dimension by spawning an LZE007 chaser on the far side of
 * the blast from the nearest player and having it hunt that player. onExplosionDetonate places the
 * chaser and records a ChaseState. tickPlayer re-paths the chaser each tick, turns it to face the
 * player and plays its sound. It also sends a single warning to a player who has climbed above it.
 * When the chase time runs out, sinkAndRemove lowers the chaser for 50 ticks and then discards it.
 * tickLevel clears expired sinks, and endChase discards the chaser when the player leaves the
 * dimension or logs out.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.entity.Lze007Entity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * Chases are held only in memory, keyed by the target player's UUID, with at most one chase per
 * player. The chaser is never saved, so one whose chunk unloads is gone with its chase.
 */
public final class StructureLzeExplosionService {
    private static final double SPAWN_DISTANCE = 50.0D;
    private static final double TARGET_SEARCH_RADIUS_SQR = 96.0D * 96.0D;
    /**
     * 3600 ticks of chase.
     */
    private static final long CHASE_TICKS = 20L * 60L * 3L;
    private static final int SINK_TICKS = 50;
    private static final double CHASE_SPEED = 1.28D;
    /**
     * 81, meaning within 9 blocks horizontally.
     */
    private static final double PILLAR_WARNING_HORIZONTAL_DISTANCE_SQR = 9.0D * 9.0D;

    private final Map<UUID, ChaseState> chases = new HashMap<>();

    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != ModDimensions.STRUCTURE_LEVEL) {
            return;
        }

        Vec3 center = event.getExplosion().getPosition();
        ServerPlayer target = findTarget(level, center);
        // A target already in the map is skipped, so further blasts never add a second chaser.
        if (target == null || chases.containsKey(target.m_20148_())) {
            return;
        }

        // Null means all 36 candidate spots failed, and then no chaser appears.
        BlockPos spawnPos = findSpawnPos(level, center, target.m_20182_());
        if (spawnPos == null) {
            return;
        }

        Lze007Entity entity = ModEntities.LZE007.get().m_20615_(level);
        if (entity == null) {
            return;
        }

        // Faces the opposite way from the target's yaw.
        entity.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, target.m_146908_() + 180.0F, 0.0F);
        entity.m_21530_();
        level.m_7967_(entity);

        // finishTick is an absolute game tick at which the chase ends.
        chases.put(target.m_20148_(), new ChaseState(entity.m_20148_(), level.m_46467_() + CHASE_TICKS));
    }

    public void tickPlayer(ServerPlayer player) {
        if (!(player.f_19853_ instanceof ServerLevel level) || level.m_46472_() != ModDimensions.STRUCTURE_LEVEL) {
            // Leaving the dimension ends this player's chase, and its chaser with it.
            endChase(player);
            return;
        }

        ChaseState state = chases.get(player.m_20148_());
        if (state == null) {
            return;
        }

        // If the chaser is gone or dead, only the state is dropped.
        Entity entity = level.m_8791_(state.entityId);
        if (!(entity instanceof Lze007Entity lze) || !lze.m_6084_()) {
            chases.remove(player.m_20148_());
            return;
        }

        long now = level.m_46467_();
        // From this point each tick hands control to sinkAndRemove until its deadline passes.
        if (now >= state.finishTick) {
            sinkAndRemove(level, lze, state, player.m_20148_());
            return;
        }

        // The path to the player is reissued every tick at speed 1.28.
        lze.m_21573_().m_5624_(player, CHASE_SPEED);
        lookAtTarget(lze, player);
        warnIfPlayerPillared(level, player, lze, state);

        // Plays every 10 game ticks with pitch 0.95 to 1.05.
        if (now % 10L == 0L) {
            level.m_6263_(null, lze.m_20185_(), lze.m_20186_() + 1.0D, lze.m_20189_(), ModSounds.LZE007.get(), SoundSource.HOSTILE, 1.0F, 0.95F + level.f_46441_.m_188501_() * 0.1F);
        }
    }

    private void warnIfPlayerPillared(ServerLevel level, ServerPlayer player, Lze007Entity lze, ChaseState state) {
        if (state.pillarWarningSent) {
            return;
        }

        // Example: chaser at y 64 and player at y 67.5, 5 and 6 blocks off horizontally, gives 61,
        // which is at most 81, so the warning is sent once.
        boolean notHighEnough = player.m_20186_() < lze.m_20186_() + 3.0D;
        boolean closeHorizontally = horizontalDistanceSqr(player, lze) <= PILLAR_WARNING_HORIZONTAL_DISTANCE_SQR;
        if (notHighEnough || !closeHorizontally) {
            return;
        }

        state.pillarWarningSent = true;
        player.m_213846_(Component.m_237115_("message.no_one_here.lze007.pillar_warning").m_130940_(ChatFormatting.RED));
    }

    private double horizontalDistanceSqr(ServerPlayer player, Lze007Entity lze) {
        double dx = player.m_20185_() - lze.m_20185_();
        double dz = player.m_20189_() - lze.m_20189_();
        return dx * dx + dz * dz;
    }

    public void onPlayerLoggedOut(ServerPlayer player) {
        endChase(player);
    }

    private void endChase(ServerPlayer player) {
        ChaseState state = chases.remove(player.m_20148_());
        // The chaser is looked up in the structure level even when the player is already
        // elsewhere; with no chase, nothing is touched.
        ServerLevel level = state == null ? null : player.f_8924_.m_129880_(ModDimensions.STRUCTURE_LEVEL);
        Entity chaser = level == null ? null : level.m_8791_(state.entityId);
        if (chaser != null) {
            chaser.m_146870_();
        }
    }

    /**
     * Removes chases whose sink deadline has passed even when tickPlayer no longer reaches them;
     * removal goes through the iterator so the loop can continue.
     */
    public void tickLevel(ServerLevel level) {
        if (level.m_46472_() != ModDimensions.STRUCTURE_LEVEL) {
            return;
        }

        Iterator<Map.Entry<UUID, ChaseState>> iterator = chases.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            ChaseState state = entry.getValue();
            if (state.sinkUntilTick > 0L && level.m_46467_() >= state.sinkUntilTick) {
                Entity entity = level.m_8791_(state.entityId);
                if (entity != null) {
                    entity.m_146870_();
                }
                iterator.remove();
            }
        }
    }

    private ServerPlayer findTarget(ServerLevel level, Vec3 center) {
        ServerPlayer nearest = null;
        // Starting at 96 squared limits the search to players strictly closer than 96 blocks; the
        // first of equally near players wins.
        double nearestDistance = TARGET_SEARCH_RADIUS_SQR;

        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) {
                continue;
            }
            double distance = player.m_20238_(center);
            if (distance < nearestDistance) {
                nearest = player;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    private BlockPos findSpawnPos(ServerLevel level, Vec3 explosion, Vec3 target) {
        Vec3 away = explosion.m_82546_(target);
        Vec3 horizontal = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        // A target almost straight above or below the blast gives no usable direction, so +X is
        // used instead.
        if (horizontal.m_82556_() < 0.001D) {
            horizontal = new Vec3(1.0D, 0.0D, 0.0D);
        }

        // The base angle points from the player through the explosion. Each try varies it by up to
        // 0.8 radians and picks a distance of 42 to 58 blocks. Example: player at x 0, blast at x
        // 10, angle 0 and distance 50 give x 60.
        double baseAngle = Math.atan2(horizontal.f_82481_, horizontal.f_82479_);
        for (int attempt = 0; attempt < 36; attempt++) {
            double angle = baseAngle + (level.f_46441_.m_188500_() - 0.5D) * 1.6D;
            double distance = 42.0D + level.f_46441_.m_188500_() * 16.0D;

            int x = (int) Math.round(explosion.f_82479_ + Math.cos(angle) * distance);
            int z = (int) Math.round(explosion.f_82481_ + Math.sin(angle) * distance);
            BlockPos pos = findSurfaceStandPos(level, x, z);
            if (pos != null) {
                return pos;
            }
        }

        return null;
    }

    private BlockPos findSurfaceStandPos(ServerLevel level, int x, int z) {
        // The chunk is loaded first so the heightmap read reflects real terrain.
        level.m_6325_(x >> 4, z >> 4);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Scans nine heights from two above the heightmap top down to six below it. The match is
        // copied because the mutable position is reused.
        for (int dy = 2; dy >= -6; dy--) {
            pos.m_122178_(x, y + dy, z);
            if (canStand(level, pos)) {
                return pos.m_7949_();
            }
        }

        return null;
    }

    /**
     * Same standing rule as the trader landing check: solid, collidable floor and three air
     * blocks.
     */
    private boolean canStand(ServerLevel level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        if (below.m_60795_()) {
            return false;
        }
        if (below.m_60812_(level, pos.m_7495_()).m_83281_()) {
            return false;
        }

        return level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_()
                && level.m_8055_(pos.m_6630_(2)).m_60795_();
    }

    private void lookAtTarget(Lze007Entity lze, ServerPlayer player) {
        double dx = player.m_20185_() - lze.m_20185_();
        double dz = player.m_20189_() - lze.m_20189_();
        // Subtracting 90 turns the atan2 angle into the entity's yaw. Body and head rotation are
        // set too, so the whole model turns.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        lze.m_146922_(yaw);
        lze.f_20883_ = yaw;
        lze.f_20885_ = yaw;
    }

    private void sinkAndRemove(ServerLevel level, Lze007Entity lze, ChaseState state, UUID playerId) {
        // The first call sets a 50-tick deadline. Later calls keep it and lower the chaser 0.12
        // blocks each, about six blocks in all.
        if (state.sinkUntilTick <= 0L) {
            state.sinkUntilTick = level.m_46467_() + SINK_TICKS;
        }
        lze.m_21573_().m_26573_();
        lze.m_20242_(false);
        lze.m_20334_(0.0D, -0.22D, 0.0D);
        lze.m_6034_(lze.m_20185_(), lze.m_20186_() - 0.12D, lze.m_20189_());

        if (level.m_46467_() >= state.sinkUntilTick) {
            lze.m_146870_();
            chases.remove(playerId);
        }
    }

    /**
     * sinkUntilTick stays 0 until sinking starts; pillarWarningSent limits the warning to one per
     * chase.
     */
    private static final class ChaseState {
        private final UUID entityId;
        private final long finishTick;
        private long sinkUntilTick;
        private boolean pillarWarningSent;

        private ChaseState(UUID entityId, long finishTick) {
            this.entityId = entityId;
            this.finishTick = finishTick;
        }
    }
}
