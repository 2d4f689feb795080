/*
 * Runs a one-time scripted scare for each player in the structure dimension, driven by tickPlayer
 * being called once per tick. Live progress sits in an in-memory map keyed by player UUID and is
 * mirrored into the player's persistent data (active flag, phase, tick), so a dropped map entry
 * can be rebuilt. tryStart arms the event once the first-mine signal and entrance data exist and
 * the player has gone down near the entrance. tickEvent then runs four phases in order: silence,
 * radio, sight with a spawned silhouette, and chase, each timed by its own tick counter. finish
 * marks the event completed, opens a radio-lost window and moves the player to a standable spot at
 * the entrance.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.entity.Lze007Entity;
import com.garsavo.no_one_here.network.NightGogglesInfoPacket;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings("null")
public final class StructureMineScreamerService {
    private static final String FIRST_MINE_ENTRANCE_TAG = "no_one_here.structure_first_mine_entrance";
    private static final String FIRST_MINE_ANCHOR_TAG = "no_one_here.structure_first_mine_anchor";
    private static final String FIRST_MINE_SIGNAL_TAG = "no_one_here.structure_first_mine_signal";
    private static final String COMPLETED_TAG = "no_one_here.structure_mine_screamer_completed";
    private static final String ACTIVE_TAG = "no_one_here.structure_mine_screamer_active";
    private static final String PHASE_TAG = "no_one_here.structure_mine_screamer_phase";
    private static final String TICK_TAG = "no_one_here.structure_mine_screamer_tick";
    private static final String RADIO_LOST_UNTIL_TAG = "no_one_here.structure_mine_radio_lost_until";
    private static final double START_RADIUS_SQR = 16.0 * 16.0;
    private static final double MIN_HORIZONTAL_FROM_ENTRANCE_SQR = 5.0 * 5.0;
    private static final int START_DESCENT = 2;
    private static final int MAIN_DESCENT = 8;

    /**
     * Holds one entry per player with a running event. An entry rebuilt from persistent data
     * starts with seenTicks 0, gogglesWarningSent false and no entity id, because only phase and
     * tick are saved.
     */
    private final Map<UUID, EventState> states = new HashMap<>();

    /**
     * Leaving the structure dimension drops the map entry and its entity but leaves ACTIVE_TAG
     * set. On return, the event therefore resumes at the saved phase and tick instead of starting
     * over.
     */
    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.STRUCTURE_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            clearTemporaryEntity(player);
            return;
        }

        // Runs before the event logic, so the radio-lost message keeps showing after finish has
        // removed the event.
        tickRadioLost(player);
        CompoundTag data = player.getPersistentData();
        EventState state = states.get(player.m_20148_());
        if (state == null && data.m_128471_(ACTIVE_TAG)) {
            state = new EventState(data.m_128451_(PHASE_TAG), data.m_128451_(TICK_TAG), null);
            states.put(player.m_20148_(), state);
        }
        // tryStart only arms the event. The first phase tick happens on the next call.
        if (state == null) {
            tryStart(level, player);
            return;
        }

        tickEvent(level, player, state);
        // Saving every tick means a logout or dimension change resumes at most one tick back.
        // After finish these values are still written, but ACTIVE_TAG is false, so they are never
        // read back.
        data.m_128405_(PHASE_TAG, state.phase);
        data.m_128405_(TICK_TAG, state.tick);
    }

    public void onPlayerLoggedOut(ServerPlayer player) {
        clearTemporaryEntity(player);
    }

    private void clearTemporaryEntity(ServerPlayer player) {
        // The entry is removed first, so repeated calls do nothing. The entity is removed only if
        // the structure level still finds it.
        EventState state = states.remove(player.m_20148_());
        // The level is fetched from the server rather than taken from the player, because this can
        // run after the player has already left the structure dimension.
        ServerLevel level = player.f_8924_.m_129880_(ModDimensions.STRUCTURE_LEVEL);
        if (state == null || state.lzeId == null || level == null) {
            return;
        }
        Entity entity = level.m_8791_(state.lzeId);
        if (entity != null) {
            entity.m_146870_();
        }
    }

    private void tryStart(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // COMPLETED_TAG makes the event one-time per player. The signal flag and entrance entry
        // must both exist before readEntrance is meaningful.
        if (data.m_128471_(COMPLETED_TAG) || !data.m_128471_(FIRST_MINE_SIGNAL_TAG) || !data.m_128425_(FIRST_MINE_ENTRANCE_TAG, 10)) {
            return;
        }
        BlockPos entrance = readEntrance(data);
        // The player must be at least START_DESCENT below the entrance and within 32 blocks (1024
        // is 32 squared, since m_123331_ gives the squared distance). Example: with the entrance
        // at Y 40, the player needs Y 38 or lower.
        if (player.m_20186_() > entrance.m_123342_() - START_DESCENT || entrance.m_123331_(player.m_20183_()) > 1024.0) {
            return;
        }
        // The persistent data is written at once, so a logout before the first phase tick still
        // resumes the event.
        EventState state = new EventState(0, 0, null);
        states.put(player.m_20148_(), state);
        data.m_128379_(ACTIVE_TAG, true);
        data.m_128405_(PHASE_TAG, 0);
        data.m_128405_(TICK_TAG, 0);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.RADIO_CONNECT.get(), SoundSource.VOICE, 0.55F, 0.65F);
    }

    /**
     * tick is increased before dispatch, so the first call in a phase sees 1. Any phase above 2
     * falls through to the chase.
     */
    private void tickEvent(ServerLevel level, ServerPlayer player, EventState state) {
        state.tick++;
        if (state.phase == 0) {
            tickSilencePhase(level, player, state);
        } else if (state.phase == 1) {
            tickRadioPhase(level, player, state);
        } else if (state.phase == 2) {
            tickSightPhase(level, player, state);
        } else {
            tickChasePhase(level, player, state);
        }
    }

    /**
     * The cues fire at ticks 40, 110 and 170, and the phase ends at 230. Each check is an exact
     * match, so each cue fires once per phase.
     */
    private void tickSilencePhase(ServerLevel level, ServerPlayer player, EventState state) {
        if (state.tick == 40) {
            player.m_5661_(Component.m_237115_("message.no_one_here.structure_mine_screamer.below_noise"), true);
            playRadio(level, player, 0.7F);
        }
        if (state.tick == 110) {
            playBehind(level, player, SoundEvents.f_12024_, 0.45F, 0.65F);
        }
        if (state.tick == 170) {
            player.m_5661_(Component.m_237115_("message.no_one_here.structure_mine_screamer.dont_follow_voice"), true);
            playAhead(level, player, SoundEvents.f_12630_, 0.65F, 0.55F);
        }
        if (state.tick >= 230) {
            nextPhase(state);
        }
    }

    private void tickRadioPhase(ServerLevel level, ServerPlayer player, EventState state) {
        if (state.tick == 20) {
            player.m_5661_(Component.m_237115_("message.no_one_here.structure_mine_screamer.below"), true);
            playRadio(level, player, 0.78F);
        }
        if (state.tick == 95) {
            player.m_5661_(Component.m_237115_("message.no_one_here.structure_mine_screamer.dont_look_back"), true);
            playBehind(level, player, SoundEvents.f_12209_, 0.9F, 0.55F);
        }
        if (state.tick == 160) {
            player.m_5661_(Component.m_237115_("message.no_one_here.structure_mine_screamer.hears_frequency"), true);
            playRadio(level, player, 0.55F);
        }
        // From tick 220 the readiness test runs every tick. If it still fails at 260, tick is
        // rewound to 200, giving a 60-tick loop with 20 ticks of pause between rounds of checks.
        // The cues at 20, 95 and 160 lie below 200, so they never repeat.
        if (state.tick >= 220 && isReadyForMainScreamer(level, player)) {
            nextPhase(state);
        } else if (state.tick >= 260) {
            state.tick = 200;
        }
    }

    private void tickSightPhase(ServerLevel level, ServerPlayer player, EventState state) {
        // Spawning is tried at tick 1 and, while no entity exists, again at 20, 40 and so on up to
        // 120. The goggles warning goes out only on the first successful spawn.
        if (state.tick == 1 || (state.lzeId == null && state.tick <= 120 && state.tick % 20 == 0)) {
            state.lzeId = spawnSilhouette(level, player);
            if (state.lzeId != null && !state.gogglesWarningSent) {
                NightGogglesInfoPacket.send(player, Component.m_237115_("gui.no_one_here.night_goggles.anomaly_near"), 0xFF5533, 80, 1.0F, true);
                state.gogglesWarningSent = true;
            }
            if (state.tick == 1) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.RADIO_SIGNAL_HELP.get(), SoundSource.VOICE, 0.75F, 0.72F);
            }
        }

        Entity silhouette = state.lzeId == null ? null : level.m_8791_(state.lzeId);
        // The player counts as looking at the silhouette when there is line of sight and the dot
        // product of the look vector with the normalized direction to the entity exceeds 0.94,
        // roughly within 20 degrees.
        if (silhouette != null && player.m_142582_(silhouette)
            && player.m_20154_().m_82526_(silhouette.m_20182_().m_82546_(player.m_20182_()).m_82541_()) > 0.94) {
            state.seenTicks++;
        } else {
            // Looking away lowers the count by one instead of resetting it. For example, 6 ticks
            // looking and then 2 ticks away leaves 4, so 6 more looking ticks are needed.
            state.seenTicks = Math.max(0, state.seenTicks - 1);
        }

        // The scare fires after 10 net seen ticks. It is forced at tick 170 even if no silhouette
        // ever spawned, so this phase cannot stall.
        if (state.seenTicks >= 10 || state.tick >= 170) {
            if (silhouette != null) {
                silhouette.m_146870_();
            }
            player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 55, 0, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 1, false, false));
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.GLITCH.get(), SoundSource.VOICE, 1.2F, 0.75F);
            playBehind(level, player, SoundEvents.f_215773_, 1.4F, 1.2F);
            nextPhase(state);
        }
    }

    /**
     * The entrance is read again from persistent data on each tick. Sounds repeat every 18 ticks
     * and the radio message every 45, both counted from the start of the phase.
     */
    private void tickChasePhase(ServerLevel level, ServerPlayer player, EventState state) {
        BlockPos entrance = readEntrance(player.getPersistentData());
        if (state.tick % 18 == 0) {
            playBehind(level, player, SoundEvents.f_215773_, 1.1F, 1.35F);
        }
        if (state.tick % 45 == 0) {
            player.m_5661_(Component.m_237115_("message.no_one_here.structure_mine_screamer.signal_unstable"), true);
            playRadio(level, player, 0.35F);
        }
        if (state.tick == 120) {
            player.m_5661_(Component.m_237115_("message.no_one_here.structure_mine_screamer.run_to_ladder"), true);
        }
        // 100 is 10 squared. Example: with the entrance at Y 40, the player must be within 10
        // blocks and at Y 36 or higher. Tick 520 ends the chase regardless.
        boolean reachedEntrance = entrance.m_123331_(player.m_20183_()) <= 100.0 && player.m_20186_() >= entrance.m_123342_() - 4;
        if (reachedEntrance || state.tick >= 520) {
            finish(level, player, entrance);
        }
    }

    /**
     * A spot in clear view is preferred, and any standable nearby spot is the fallback. A null
     * result makes the sight phase retry on its schedule.
     */
    private UUID spawnSilhouette(ServerLevel level, ServerPlayer player) {
        BlockPos pos = findVisibleStandPos(level, player);
        if (pos == null) {
            pos = findNearbyStandPos(level, player);
        }
        if (pos == null) {
            return null;
        }
        Lze007Entity entity = ModEntities.LZE007.get().m_20615_(level);
        if (entity == null) {
            return null;
        }
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, player.m_146908_() + 180.0F, 0.0F);
        entity.m_21557_(true);
        entity.m_20225_(true);
        entity.m_21530_();
        level.m_7967_(entity);
        return entity.m_20148_();
    }

    /**
     * The search projects the look vector onto the horizontal plane. When the player looks almost
     * straight up or down, that projection is near zero, so a fixed forward direction is used
     * instead.
     */
    private BlockPos findVisibleStandPos(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (forward.m_82556_() < 0.01) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.m_82541_();
        // side is forward rotated 90 degrees within the horizontal plane, so sideOffset shifts the
        // spot left or right of the line of sight.
        Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        int[] sideOffsets = {0, 2, -2, 4, -4, 1, -1, 3, -3};
        // The order is nearest distance first, then center before edges, then low before high.
        // That is 7 distances by 9 offsets by 5 heights, or 315 bases, and the first one with a
        // clear view wins.
        for (int distance = 10; distance <= 22; distance += 2) {
            for (int sideOffset : sideOffsets) {
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos base = player.m_20183_().m_7918_(
                        (int) Math.round(forward.f_82479_ * distance + side.f_82479_ * sideOffset),
                        dy,
                        (int) Math.round(forward.f_82481_ * distance + side.f_82481_ * sideOffset)
                    );
                    BlockPos pos = findStandPos(level, base);
                    if (pos != null && hasClearView(level, player, pos)) {
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike the visible search, this skips the view check and also looks behind the player
     * (direction -1). At each distance, spots ahead are tried before spots behind.
     */
    private BlockPos findNearbyStandPos(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (forward.m_82556_() < 0.01) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        int[] sideOffsets = {0, 2, -2, 4, -4, 6, -6};
        for (int distance = 7; distance <= 18; distance++) {
            for (int direction : new int[]{1, -1}) {
                for (int sideOffset : sideOffsets) {
                    BlockPos base = player.m_20183_().m_7918_(
                        (int) Math.round(forward.f_82479_ * distance * direction + side.f_82479_ * sideOffset),
                        0,
                        (int) Math.round(forward.f_82481_ * distance * direction + side.f_82481_ * sideOffset)
                    );
                    BlockPos pos = findStandPos(level, base);
                    if (pos != null) {
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks from 3 below to 3 above the base, lowest first. The mutable position is reused, so a
     * separate position is returned through m_7949_.
     */
    private BlockPos findStandPos(ServerLevel level, BlockPos base) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = -3; dy <= 3; dy++) {
            pos.m_122178_(base.m_123341_(), base.m_123342_() + dy, base.m_123343_());
            if (canStand(level, pos)) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /**
     * A spot is standable when the block below has a non-empty shape from m_60812_ and the spot
     * plus the two blocks above it all pass m_60795_, which gives a three-block-tall opening.
     */
    private boolean canStand(ServerLevel level, BlockPos pos) {
        BlockState floor = level.m_8055_(pos.m_7495_());
        return !floor.m_60812_(level, pos.m_7495_()).m_83281_()
            && level.m_8055_(pos).m_60795_()
            && level.m_8055_(pos.m_7494_()).m_60795_()
            && level.m_8055_(pos.m_6630_(2)).m_60795_();
    }

    /**
     * Casts from the player's m_146892_ point to 1.4 above the center of the spot, against block
     * colliders only and ignoring fluids. MISS means nothing blocks the path.
     */
    private boolean hasClearView(ServerLevel level, ServerPlayer player, BlockPos pos) {
        Vec3 from = player.m_146892_();
        Vec3 to = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.4, pos.m_123343_() + 0.5);
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * The map entry is removed first. The tickPlayer call that led here still writes phase and
     * tick afterwards, but with ACTIVE_TAG false they are never restored.
     */
    private void finish(ServerLevel level, ServerPlayer player, BlockPos entrance) {
        states.remove(player.m_20148_());
        CompoundTag data = player.getPersistentData();
        data.m_128379_(COMPLETED_TAG, true);
        data.m_128379_(ACTIVE_TAG, false);
        // The radio-lost window lasts 200 game ticks from now, and tickRadioLost reads it back.
        data.m_128356_(RADIO_LOST_UNTIL_TAG, level.m_46467_() + 200L);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 35, 0, false, false));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.PORTAL_BROKEN.get(), SoundSource.VOICE, 1.15F, 0.9F);
        player.m_5661_(Component.m_237115_("message.no_one_here.structure_mine_screamer.not_called"), true);
        BlockPos exit = findSurfaceExit(level, entrance);
        player.m_8999_(level, exit.m_123341_() + 0.5, exit.m_123342_(), exit.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
    }

    /**
     * The entrance itself is tried first, then square rings of radius 1 to 4 at the same height.
     * Inner cells are rechecked each ring. If nothing fits, the entrance is returned even though
     * it is not standable.
     */
    private BlockPos findSurfaceExit(ServerLevel level, BlockPos entrance) {
        if (canStand(level, entrance)) {
            return entrance;
        }
        for (int radius = 1; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = entrance.m_7918_(dx, 0, dz);
                    if (canStand(level, pos)) {
                        return pos;
                    }
                }
            }
        }
        return entrance;
    }

    private void tickRadioLost(ServerPlayer player) {
        long until = player.getPersistentData().m_128454_(RADIO_LOST_UNTIL_TAG);
        // A value at or below the current game time shows nothing, so the message stops by itself
        // when the window ends.
        if (until > player.f_19853_.m_46467_()) {
            player.m_5661_(Component.m_237115_("message.no_one_here.radio_lost"), true);
        }
    }

    /**
     * Resetting tick makes each phase's schedule count from its own start, and seenTicks only
     * matters within the sight phase.
     */
    private void nextPhase(EventState state) {
        state.phase++;
        state.tick = 0;
        state.seenTicks = 0;
    }

    /**
     * Played half a block above the player at a fixed volume. Only the pitch varies per cue.
     */
    private void playRadio(ServerLevel level, ServerPlayer player, float pitch) {
        level.m_6263_(null, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), ModSounds.RADIO_CONNECT.get(), SoundSource.VOICE, 0.55F, pitch);
    }

    /**
     * The offset uses only the horizontal parts of the look vector, so when the player looks
     * steeply up or down the sound lands closer than 4 blocks.
     */
    private void playBehind(ServerLevel level, ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        Vec3 look = player.m_20154_();
        double x = player.m_20185_() - look.f_82479_ * 4.0;
        double z = player.m_20189_() - look.f_82481_ * 4.0;
        level.m_6263_(null, x, player.m_20186_(), z, sound, SoundSource.BLOCKS, volume, pitch);
    }

    private void playAhead(ServerLevel level, ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        Vec3 look = player.m_20154_();
        double x = player.m_20185_() + look.f_82479_ * 8.0;
        double z = player.m_20189_() + look.f_82481_ * 8.0;
        level.m_6263_(null, x, player.m_20186_(), z, sound, SoundSource.BLOCKS, volume, pitch);
    }

    private BlockPos readEntrance(CompoundTag data) {
        return readPos(data, FIRST_MINE_ENTRANCE_TAG);
    }

    /**
     * Builds a position from the X, Y and Z ints stored under key.
     */
    private BlockPos readPos(CompoundTag data, String key) {
        CompoundTag posTag = data.m_128469_(key);
        return new BlockPos(posTag.m_128451_("X"), posTag.m_128451_("Y"), posTag.m_128451_("Z"));
    }

    /**
     * Ignores height. The int sum is widened to double on return.
     */
    private double horizontalDistanceSqr(BlockPos a, BlockPos b) {
        int dx = a.m_123341_() - b.m_123341_();
        int dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }

    /**
     * Requires all of the following: at least MAIN_DESCENT below the entrance, at least 5 blocks
     * horizontally from it, off the access path, and inside a supported interior. Example with no
     * anchor and the entrance at (0,40,0): a player at (10,31,3) passes, since Y 31 is at most 32,
     * the horizontal square is 109 (at least 25), and the full square is 190 (at most 784).
     */
    private boolean isReadyForMainScreamer(ServerLevel level, ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        BlockPos entrance = readEntrance(data);
        BlockPos anchor = data.m_128425_(FIRST_MINE_ANCHOR_TAG, 10) ? readPos(data, FIRST_MINE_ANCHOR_TAG) : null;
        if (player.m_20186_() > entrance.m_123342_() - MAIN_DESCENT
            || horizontalDistanceSqr(player.m_20183_(), entrance) < MIN_HORIZONTAL_FROM_ENTRANCE_SQR
            || (anchor != null && isOnAccessPath(player.m_20183_(), entrance, anchor))
            || !isInMineshaftInterior(level, player.m_20183_())) {
            return false;
        }
        if (anchor != null) {
            return anchor.m_123331_(player.m_20183_()) <= START_RADIUS_SQR;
        }
        return entrance.m_123331_(player.m_20183_()) <= 28.0 * 28.0;
    }

    /**
     * Treats the route from entrance to anchor as an L-shaped corridor 3 blocks wide: one leg
     * along X at the entrance's Z, and one leg along Z at the anchor's X. Example with entrance
     * (0,40,0) and anchor (12,30,8): the first leg covers z -1 to 1 and x -1 to 13, so a player at
     * (5,28,0) is on the path.
     */
    private boolean isOnAccessPath(BlockPos playerPos, BlockPos entrance, BlockPos anchor) {
        int x = playerPos.m_123341_();
        int z = playerPos.m_123343_();
        // Only positions within 4 blocks vertically of the anchor count, so deeper tunnels
        // crossing the same columns are not excluded.
        if (Math.abs(playerPos.m_123342_() - anchor.m_123342_()) > 4) {
            return false;
        }
        int minX = Math.min(entrance.m_123341_(), anchor.m_123341_()) - 1;
        int maxX = Math.max(entrance.m_123341_(), anchor.m_123341_()) + 1;
        int minZ = Math.min(entrance.m_123343_(), anchor.m_123343_()) - 1;
        int maxZ = Math.max(entrance.m_123343_(), anchor.m_123343_()) + 1;
        boolean onFirstLeg = z >= entrance.m_123343_() - 1 && z <= entrance.m_123343_() + 1 && x >= minX && x <= maxX;
        boolean onSecondLeg = x >= anchor.m_123341_() - 1 && x <= anchor.m_123341_() + 1 && z >= minZ && z <= maxZ;
        return onFirstLeg || onSecondLeg;
    }

    /**
     * The player's block and the one above must pass m_60795_. Then a 9 by 6 by 9 box (486
     * positions) is scanned for the five listed block types, and at least 2 matches are needed.
     */
    private boolean isInMineshaftInterior(ServerLevel level, BlockPos playerPos) {
        if (!level.m_8055_(playerPos).m_60795_() || !level.m_8055_(playerPos.m_7494_()).m_60795_()) {
            return false;
        }
        int supports = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -2; dy <= 3; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    pos.m_122178_(playerPos.m_123341_() + dx, playerPos.m_123342_() + dy, playerPos.m_123343_() + dz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60713_(Blocks.f_50705_) || state.m_60713_(Blocks.f_50132_) || state.m_60713_(Blocks.f_50087_)
                        || state.m_60713_(Blocks.f_50156_) || state.m_60713_(Blocks.f_50033_)) {
                        supports++;
                    }
                }
            }
        }
        return supports >= 2;
    }

    /**
     * Per-player progress for one event. Only phase and tick are mirrored to persistent data,
     * while seenTicks, the warning flag and the entity id live only here.
     */
    private static final class EventState {
        private int phase;
        private int tick;
        private int seenTicks;
        private boolean gogglesWarningSent;
        private UUID lzeId;

        private EventState(int phase, int tick, UUID lzeId) {
            this.phase = phase;
            this.tick = tick;
            this.lzeId = lzeId;
        }
    }
}
