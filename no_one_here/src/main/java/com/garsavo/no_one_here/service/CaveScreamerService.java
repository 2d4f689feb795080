/*
 * Runs a timed scare for each player inside ModDimensions.ENDLESS_CAVES_LEVEL as a small state
 * machine that advances once per tickPlayer call. The first tick in that dimension schedules a
 * trigger 6000 or more ticks ahead. When it fires, light blocks in a sphere around the player are
 * removed, then ten gravel sounds and one portal sound play from a single fixed point near the
 * player. After 200 more ticks the sequence ends with either a DimensionRouteService teleport or a
 * spawn from the injected DoppelgangerService. Leaving the dimension discards the player's state,
 * so coming back schedules a new scare.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModSounds;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class CaveScreamerService {
    /**
     * Delay window between entering the dimension and the trigger; tickPlayer adds a random draw
     * to MIN_DELAY_TICKS.
     */
    private static final int MIN_DELAY_TICKS = 6000;
    private static final int MAX_DELAY_TICKS = 12000;
    /**
     * Scanned as a full cube of 101 by 101 by 101 positions in one tick, then filtered to a
     * sphere.
     */
    private static final int LIGHT_REMOVAL_RADIUS = 50;
    private static final int SOUND_DISTANCE_MIN = 7;
    private static final int SOUND_DISTANCE_MAX = 10;
    /**
     * Ticks between the portal sound and the final action.
     */
    private static final int DOPPELGANGER_DELAY_TICKS = 200;

    /**
     * Phases run 1 through 5 in order; processPhases has no case for 0 or 5, so those phases do
     * nothing there.
     */
    private static final int PHASE_WAITING = 0;
    private static final int PHASE_LIGHTS_OFF = 1;
    private static final int PHASE_GRAVEL_SOUNDS = 2;
    private static final int PHASE_PORTAL_SOUND = 3;
    private static final int PHASE_DOPPELGANGER_WAIT = 4;
    private static final int PHASE_COMPLETED = 5;

    /**
     * Entries are created lazily by tickPlayer or forceTrigger and dropped by tickPlayer whenever
     * the player is outside the caves dimension.
     */
    private final Map<UUID, PlayerScreamerState> playerStates = new HashMap<>();
    /**
     * When left null, a winning doppelganger roll spawns nothing, but the sequence still
     * completes.
     */
    private DoppelgangerService doppelgangerService;

    public void setDoppelgangerService(DoppelgangerService service) {
        this.doppelgangerService = service;
    }

    private static class PlayerScreamerState {
        /**
         * A value of -1 means no trigger has been scheduled; tickPlayer tests enteredTick < 0 to
         * schedule exactly once per state.
         */
        long enteredTick = -1;
        long triggerTick = -1;
        int phase = PHASE_WAITING;
        int gravelSoundCount = 0;
        long lastGravelTick = 0;
        double soundAngle = 0;
        int soundDistance = 0;
        /**
         * Mirrors phase == PHASE_COMPLETED; tickPlayer's early return checks this flag, and
         * forceTrigger clears it.
         */
        boolean completed = false;
        long doppelgangerTriggerTick = 0;
        boolean doppelgangerRoll = false;
        /**
         * Set only by forceUnknownTeleportScreamer and cleared by forceTrigger.
         */
        boolean unknownTeleport = false;
    }

    public void tickPlayer(ServerPlayer player) {
        // Dropping the state here means a forced or finished sequence does not survive a trip out
        // of the dimension.
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) {
            playerStates.remove(player.m_20148_());
            return;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;
        long gameTime = level.m_46467_();
        PlayerScreamerState state = playerStates.computeIfAbsent(player.m_20148_(), uuid -> new PlayerScreamerState());

        if (state.enteredTick < 0) {
            state.enteredTick = gameTime;
            // Example: if the draw returns 2500 at gameTime 1000, delay is 8500 and triggerTick is
            // 9500.
            int delay = MIN_DELAY_TICKS + level.m_213780_().m_188503_(MAX_DELAY_TICKS - MIN_DELAY_TICKS + 1);
            state.triggerTick = gameTime + delay;
            DebugLogger.debug("Cave screamer scheduled in {} ticks", delay);
        }

        // A finished player stays idle until leaving the dimension resets the state.
        if (state.completed) {
            return;
        }

        // The lights-off step then runs on this same tick via processPhases.
        if (state.phase == PHASE_WAITING && gameTime >= state.triggerTick) {
            state.phase = PHASE_LIGHTS_OFF;
        }

        processPhases(player, level, state, gameTime);
    }

    /**
     * Setting enteredTick keeps tickPlayer from scheduling over the forced state. Because
     * tickPlayer removes the state on its next call when the player is outside the caves
     * dimension, the sequence only plays inside it.
     */
    public void forceTrigger(ServerPlayer player) {
        if (player.f_19853_ instanceof ServerLevel level) {
            PlayerScreamerState state = playerStates.computeIfAbsent(player.m_20148_(), uuid -> new PlayerScreamerState());
            state.completed = false;
            state.phase = PHASE_LIGHTS_OFF;
            state.enteredTick = level.m_46467_();
            state.unknownTeleport = false;
            DebugLogger.debug("Cave screamer force triggered for {}", player.m_36316_().getName());
        }
    }

    /**
     * The same sequence as forceTrigger, but instead of the doppelganger roll it ends by sending
     * the player to a dimension they have not seen, or home when none is left.
     */
    public void forceUnknownTeleportScreamer(ServerPlayer player) {
        // Must come before setting the flag, because forceTrigger resets unknownTeleport to false.
        forceTrigger(player);
        PlayerScreamerState state = playerStates.get(player.m_20148_());
        // The state is missing only when forceTrigger found no ServerLevel and created nothing.
        if (state != null) {
            state.unknownTeleport = true;
        }
    }

    private void processPhases(ServerPlayer player, ServerLevel level, PlayerScreamerState state, long gameTime) {
        switch (state.phase) {
            case PHASE_LIGHTS_OFF -> {
                // Centered on the player's position at the moment this phase runs.
                removeLightsAround(level, player.m_20183_());
                state.phase = PHASE_GRAVEL_SOUNDS;
                state.lastGravelTick = gameTime;
                state.gravelSoundCount = 0;
                // Bearing and distance are chosen once, so every gravel sound and the portal sound
                // come from the same spot.
                state.soundAngle = level.m_213780_().m_188500_() * Math.PI * 2;
                state.soundDistance = SOUND_DISTANCE_MIN + level.m_213780_().m_188503_(SOUND_DISTANCE_MAX - SOUND_DISTANCE_MIN + 1);
                DebugLogger.debug("Cave screamer: lights removed, starting gravel sounds");
            }
            case PHASE_GRAVEL_SOUNDS -> {
                // Since lastGravelTick was set at lights-off, the first sound comes 4 ticks later,
                // and ten sounds take about 40 ticks.
                if (gameTime - state.lastGravelTick >= 4 && state.gravelSoundCount < 10) {
                    playGravelSound(level, player, state.soundAngle, state.soundDistance);
                    state.lastGravelTick = gameTime;
                    state.gravelSoundCount++;
                }
                // Switches on the tick of the tenth sound; the portal sound plays on the next
                // call.
                if (state.gravelSoundCount >= 10) {
                    state.phase = PHASE_PORTAL_SOUND;
                }
            }
            case PHASE_PORTAL_SOUND -> {
                playPortalBrokenSound(level, player, state.soundAngle, state.soundDistance);
                state.phase = PHASE_DOPPELGANGER_WAIT;
                // Example: a portal sound at gameTime 20000 means the final action runs at the
                // first call on or after 20200.
                state.doppelgangerTriggerTick = gameTime + DOPPELGANGER_DELAY_TICKS;
                state.doppelgangerRoll = level.m_213780_().m_188499_();
                DebugLogger.debug("Cave screamer: portal sound played, doppelganger roll: {}", state.doppelgangerRoll);
            }
            case PHASE_DOPPELGANGER_WAIT -> {
                if (gameTime >= state.doppelgangerTriggerTick) {
                    // The teleport path takes precedence, and the doppelganger roll is ignored
                    // when it is set.
                    if (state.unknownTeleport) {
                        DimensionRouteService.markCurrentDimensionVisited(player);
                        DimensionRouteService.teleportToRandomUnvisitedOrOverworld(level, player);
                    } else if (state.doppelgangerRoll && doppelgangerService != null) {
                        doppelgangerService.forceSpawn(player);
                        DebugLogger.debug("Cave screamer: doppelganger spawned after screamer");
                    }
                    state.phase = PHASE_COMPLETED;
                    state.completed = true;
                    DebugLogger.debug("Cave screamer completed");
                }
            }
        }
    }

    /**
     * Each match is replaced with the default state of Blocks.f_50016_ using flag 3.
     */
    private void removeLightsAround(ServerLevel level, BlockPos center) {
        int removed = 0;
        for (int dx = -LIGHT_REMOVAL_RADIUS; dx <= LIGHT_REMOVAL_RADIUS; dx++) {
            for (int dy = -LIGHT_REMOVAL_RADIUS; dy <= LIGHT_REMOVAL_RADIUS; dy++) {
                for (int dz = -LIGHT_REMOVAL_RADIUS; dz <= LIGHT_REMOVAL_RADIUS; dz++) {
                    // Compares squared distance to skip the square root; for example, (30,30,20)
                    // gives 2200 ≤ 2500 and is included, while (30,30,30) gives 2700 and is
                    // skipped.
                    if (dx * dx + dy * dy + dz * dz <= LIGHT_REMOVAL_RADIUS * LIGHT_REMOVAL_RADIUS) {
                        BlockPos pos = center.m_7918_(dx, dy, dz);
                        BlockState state = level.m_8055_(pos);
                        if (isLightSource(state)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                            removed++;
                        }
                    }
                }
            }
        }
        DebugLogger.debug("Removed {} light sources around player", removed);
    }

    /**
     * Matches only the fourteen listed block types; any other block, even one that emits light, is
     * left alone.
     */
    private boolean isLightSource(BlockState state) {
        return state.m_60713_(Blocks.f_50081_) || state.m_60713_(Blocks.f_50082_)
                || state.m_60713_(Blocks.f_50139_) || state.m_60713_(Blocks.f_50140_)
                || state.m_60713_(Blocks.f_50681_) || state.m_60713_(Blocks.f_50682_)
                || state.m_60713_(Blocks.f_50141_) || state.m_60713_(Blocks.f_50386_)
                || state.m_60713_(Blocks.f_50701_) || state.m_60713_(Blocks.f_50144_)
                || state.m_60713_(Blocks.f_50261_) || state.m_60713_(Blocks.f_50489_)
                || state.m_60713_(Blocks.f_50683_) || state.m_60713_(Blocks.f_50684_);
    }

    private void playGravelSound(ServerLevel level, ServerPlayer player, double angle, int distance) {
        // A point on a horizontal circle around the player at the player's current height; for
        // example, angle 0 and distance 8 put it 8 blocks along +x.
        double x = player.m_20185_() + Math.cos(angle) * distance;
        double z = player.m_20189_() + Math.sin(angle) * distance;
        double y = player.m_20186_();
        // The pitch varies per sound; a draw of 0.5 gives 0.8 + 0.2 = 1.0.
        level.m_6263_(null, x, y, z, SoundEvents.f_11993_, SoundSource.BLOCKS, 1.0F, 0.8F + level.m_213780_().m_188501_() * 0.4F);
    }

    private void playPortalBrokenSound(ServerLevel level, ServerPlayer player, double angle, int distance) {
        double x = player.m_20185_() + Math.cos(angle) * distance;
        double z = player.m_20189_() + Math.sin(angle) * distance;
        double y = player.m_20186_();
        // Louder than the gravel sounds, in the AMBIENT category, and at a fixed pitch.
        level.m_6263_(null, x, y, z, ModSounds.PORTAL_BROKEN.get(), SoundSource.AMBIENT, 1.5F, 1.0F);
    }
}
