/*
 * Runs the Rooms dimension's DUGA radio puzzle on the server, one player per tickPlayer call.
 * Staying near a powered radio on the DUGA frequency for 200 calls marks the player as having
 * found the station. From then on, timed hint messages arrive and, while at a radio, the station's
 * x and z coordinates are spoken one character at a time. Progress is kept in tags in the player's
 * persistent data and the running readout in an in-memory map. The broken-broadcaster and
 * lost-played flags in WorldAnomalyState are shared by all players, and stationPos and
 * signalQuality derive the station location and a 0 to 100 signal strength from the world seed.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.block.ExternalRadioBlock;
import com.garsavo.no_one_here.network.ExternalRadioSoundPacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModSounds;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.worldgen.RoomsGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;

public final class RoomsDugaStationService {
    private static final String LISTEN_TICKS_TAG = "no_one_here.duga_listen_ticks";
    private static final String FOUND_TAG = "no_one_here.duga_found";
    private static final String NEXT_HINT_TICK_TAG = "no_one_here.duga_next_hint_tick";
    private static final String NEXT_SPEECH_TICK_TAG = "no_one_here.duga_next_speech_tick";

    /**
     * The listen count grows by one per tickPlayer call near a radio and resets on any call away
     * from it; at one call per game tick, 200 is 10 seconds.
     */
    private static final int LISTEN_REQUIRED_TICKS = 200;
    private static final int SPEECH_REPEAT_TICKS = 20 * 30;
    private static final int SPEECH_STEP_TICKS = 20;
    /**
     * Half-width of the horizontal search; the vertical range is fixed at 4 each way, giving a 33
     * by 33 by 9 box.
     */
    private static final int RADIO_SCAN_RADIUS = 16;
    private static final int SIGNAL_MAX_DISTANCE = 2400;

    /**
     * Indexed by digit value, so '7' maps through '7' - '0' = 7 to DIGIT_SEVEN.
     */
    private static final RegistryObject<SoundEvent>[] DIGIT_SOUNDS = new RegistryObject[]{
            ModSounds.DIGIT_ZERO,
            ModSounds.DIGIT_ONE,
            ModSounds.DIGIT_TWO,
            ModSounds.DIGIT_THREE,
            ModSounds.DIGIT_FOUR,
            ModSounds.DIGIT_FIVE,
            ModSounds.DIGIT_SIX,
            ModSounds.DIGIT_SEVEN,
            ModSounds.DIGIT_EIGHT,
            ModSounds.DIGIT_NINE
    };

    /**
     * Readout in progress per player UUID, kept only in memory and dropped whenever the player
     * leaves the dimension or the radio, so a resumed readout restarts from the first character.
     */
    private final Map<UUID, SpeechState> speechStates = new HashMap<>();

    public void tickPlayer(ServerPlayer player) {
        if (!(player.f_19853_.m_46472_() == ModDimensions.ROOMS_LEVEL)) {
            speechStates.remove(player.m_20148_());
            return;
        }
        if (!(player.f_19853_ instanceof ServerLevel level)) {
            speechStates.remove(player.m_20148_());
            return;
        }
        long gameTime = level.m_46467_();
        BlockPos radioPos = findPoweredDugaRadioNearby(level, player.m_20183_());
        boolean listening = radioPos != null;

        WorldAnomalyState state = WorldAnomalyState.get(level);
        // Once the broadcaster is broken, returning here skips the hint and speech steps, so a
        // player at a radio gets only the one-time lost signal.
        if (listening && state.isRoomsBroadcasterBroken()) {
            player.getPersistentData().m_128405_(LISTEN_TICKS_TAG, 0);
            speechStates.remove(player.m_20148_());
            syncBrokenDuga(level, player, radioPos, state);
            return;
        }
        if (listening) {
            int ticks = player.getPersistentData().m_128451_(LISTEN_TICKS_TAG) + 1;
            player.getPersistentData().m_128405_(LISTEN_TICKS_TAG, ticks);
            // Found is set once. Storing the current time as the next speech tick lets tickSpeech,
            // run below on this same call, start the first readout at once.
            if (ticks >= LISTEN_REQUIRED_TICKS && !player.getPersistentData().m_128471_(FOUND_TAG)) {
                player.getPersistentData().m_128379_(FOUND_TAG, true);
                player.m_5661_(Component.m_237115_("message.no_one_here.duga.find"), true);
                scheduleNextHint(player, gameTime);
                player.getPersistentData().m_128356_(NEXT_SPEECH_TICK_TAG, gameTime);
            }
        } else {
            player.getPersistentData().m_128405_(LISTEN_TICKS_TAG, 0);
            speechStates.remove(player.m_20148_());
        }

        // Hints do not need listening: once found, a player elsewhere in the Rooms dimension still
        // gets one whenever the scheduled tick has passed.
        if (player.getPersistentData().m_128471_(FOUND_TAG) && player.getPersistentData().m_128454_(NEXT_HINT_TICK_TAG) <= gameTime) {
            sendHint(player);
            scheduleNextHint(player, gameTime);
        }

        if (listening && player.getPersistentData().m_128471_(FOUND_TAG)) {
            tickSpeech(level, player, gameTime);
        }
    }

    // Looks for a powered radio tuned to frequency 7 around the given position.
    private BlockPos findPoweredDugaRadioNearby(ServerLevel level, BlockPos center) {
        // Probes run in dx, dy, dz order and the first match wins, so with several radios the one
        // at the lowest x offset is returned, not the nearest. The cursor is reused for every
        // probe, hence m_7949_ on the match.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -RADIO_SCAN_RADIUS; dx <= RADIO_SCAN_RADIUS; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -RADIO_SCAN_RADIUS; dz <= RADIO_SCAN_RADIUS; dz++) {
                    pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    BlockState state = level.m_8055_(pos);
                    if (!(state.m_60734_() instanceof ExternalRadioBlock)
                            || !state.m_61143_(ExternalRadioBlock.POWERED)
                            || state.m_61143_(ExternalRadioBlock.FREQUENCY) != ExternalRadioBlock.DUGA_FREQUENCY) {
                        continue;
                    }
                    return pos.m_7949_();
                }
            }
        }
        return null;
    }

    /**
     * Guarded by the lost-played flag in WorldAnomalyState, so the lost sound goes out once in
     * total, not once per player.
     */
    private void syncBrokenDuga(ServerLevel level, ServerPlayer player, BlockPos radioPos, WorldAnomalyState state) {
        if (!state.isRoomsDugaLostPlayed()) {
            state.setRoomsDugaLostPlayed(true);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ExternalRadioSoundPacket(radioPos, true, ExternalRadioBlock.LOST_FREQUENCY));
        }
    }

    public static void onBroadcasterBroken(ServerLevel level) {
        WorldAnomalyState state = WorldAnomalyState.get(level);
        if (!state.isRoomsBroadcasterBroken()) {
            state.setRoomsBroadcasterBroken(true);
        }
        stopOrReplaceActiveDuga(level, state);
    }

    private static void stopOrReplaceActiveDuga(ServerLevel level, WorldAnomalyState state) {
        Set<BlockPos> radios = findPoweredDugaRadiosNearPlayers(level);
        // With no radio near any player, the lost-played flag stays unset, leaving the lost sound
        // for syncBrokenDuga when someone later reaches a radio.
        if (radios.isEmpty()) {
            return;
        }

        boolean playLost = !state.isRoomsDugaLostPlayed();
        if (playLost) {
            state.setRoomsDugaLostPlayed(true);
        }
        for (BlockPos radio : radios) {
            ExternalRadioSoundPacket stop = new ExternalRadioSoundPacket(radio, false, 0);
            ExternalRadioSoundPacket lost = new ExternalRadioSoundPacket(radio, true, ExternalRadioBlock.LOST_FREQUENCY);
            for (ServerPlayer player : level.m_6907_()) {
                // Squared distance from the radio's block center is compared against 64 squared,
                // so only players within 64 blocks receive the stop and lost packets.
                if (player.m_20275_(radio.m_123341_() + 0.5D, radio.m_123342_() + 0.5D, radio.m_123343_() + 0.5D) > 64 * 64) {
                    continue;
                }
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), stop);
                if (playLost) {
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), lost);
                }
            }
        }
    }

    private static Set<BlockPos> findPoweredDugaRadiosNearPlayers(ServerLevel level) {
        Set<BlockPos> radios = new HashSet<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (ServerPlayer player : level.m_6907_()) {
            BlockPos center = player.m_20183_();
            for (int dx = -RADIO_SCAN_RADIUS; dx <= RADIO_SCAN_RADIUS; dx++) {
                for (int dy = -4; dy <= 4; dy++) {
                    for (int dz = -RADIO_SCAN_RADIUS; dz <= RADIO_SCAN_RADIUS; dz++) {
                        pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                        BlockState state = level.m_8055_(pos);
                        if (state.m_60734_() instanceof ExternalRadioBlock
                                && state.m_61143_(ExternalRadioBlock.POWERED)
                                && state.m_61143_(ExternalRadioBlock.FREQUENCY) == ExternalRadioBlock.DUGA_FREQUENCY) {
                            radios.add(pos.m_7949_());
                        }
                    }
                }
            }
        }
        return radios;
    }

    private void sendHint(ServerPlayer player) {
        // floorMod keeps negative draws in range, e.g. -5 gives 3, choosing among hint_0 to
        // hint_3.
        int variant = Math.floorMod(player.m_217043_().m_188502_(), 4);
        player.m_5661_(Component.m_237115_("message.no_one_here.duga.hint_" + variant), true);
    }

    private void scheduleNextHint(ServerPlayer player, long gameTime) {
        // 90 seconds plus a random draw bounded by 90, times 20 ticks; a draw of 30 puts the next
        // hint 2400 ticks after now.
        player.getPersistentData().m_128356_(NEXT_HINT_TICK_TAG, gameTime + (90 + player.m_217043_().m_188503_(90)) * 20L);
    }

    // Plays the station's coordinates one spoken character at a time.
    private void tickSpeech(ServerLevel level, ServerPlayer player, long gameTime) {
        SpeechState speech = speechStates.get(player.m_20148_());
        if (speech == null) {
            long nextSpeechTick = player.getPersistentData().m_128454_(NEXT_SPEECH_TICK_TAG);
            if (nextSpeechTick > gameTime) {
                return;
            }
            speech = new SpeechState(buildCoordinateSpeech(stationPos(level.m_7328_())));
            speechStates.put(player.m_20148_(), speech);
        }

        // A fresh SpeechState has nextPartTick 0, so its first part plays at once. The end is seen
        // one step after the last part: for "-320,640" begun at tick t, parts play at t through
        // t+140, the state clears at t+160 and the next readout is due at t+760.
        if (gameTime < speech.nextPartTick) {
            return;
        }
        if (speech.index >= speech.sounds.length) {
            speechStates.remove(player.m_20148_());
            player.getPersistentData().m_128356_(NEXT_SPEECH_TICK_TAG, gameTime + SPEECH_REPEAT_TICKS);
            return;
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                speech.sounds[speech.index].get(), SoundSource.VOICE, 0.90F, 1.0F);
        speech.index++;
        speech.nextPartTick = gameTime + SPEECH_STEP_TICKS;
    }

    private RegistryObject<SoundEvent>[] buildCoordinateSpeech(BlockPos station) {
        // The y coordinate is not spoken; e.g. x=-320 and z=640 give the text "-320,640" and 8
        // sounds: minus, three digits, comma, three digits.
        String text = Integer.toString(station.m_123341_()) + "," + station.m_123343_();
        RegistryObject<SoundEvent>[] sounds = new RegistryObject[text.length()];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ',') {
                sounds[i] = ModSounds.DIGIT_COMMA;
            } else if (c == '-') {
                sounds[i] = ModSounds.DIGIT_MINUS;
            } else {
                sounds[i] = DIGIT_SOUNDS[c - '0'];
            }
        }
        return sounds;
    }

    // Derives the station position from the world seed, snapped to a 64-block grid.
    public static BlockPos stationPos(long seed) {
        // floorMod 41 yields 0 to 40, minus 20 gives -20 to 20 grid cells, and times 64 gives
        // -1280 to 1280 blocks; a result of 25 gives (25 - 20) * 64 = 320.
        int x = (Math.floorMod(RoomsGenerator.hash(seed ^ 0x44554741L, 17, 31, 0), 41) - 20) * 64;
        int z = (Math.floorMod(RoomsGenerator.hash(seed ^ 0x44554741L, -23, 11, 1), 41) - 20) * 64;
        // Floor 1 to 8, hashed from the already computed x and z.
        int floor = 1 + Math.floorMod(RoomsGenerator.hash(seed ^ 0x44554741L, x, z, 2), 8);
        return new BlockPos(x, RoomsGenerator.feetYForFloor(floor), z);
    }

    public static int signalQuality(ServerLevel level, ServerPlayer player) {
        if (level.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            return 0;
        }
        if (WorldAnomalyState.get(level).isRoomsBroadcasterBroken()) {
            return 0;
        }
        BlockPos station = stationPos(level.m_7328_());
        double dx = player.m_20185_() - station.m_123341_();
        double dz = player.m_20189_() - station.m_123343_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // Only horizontal distance counts, capped at 2400: 600 blocks gives 1 - 600/2400 = 0.75,
        // returned as 75, and 2400 or more gives 0.
        double normalized = 1.0D - (Math.min(distance, SIGNAL_MAX_DISTANCE) / SIGNAL_MAX_DISTANCE);
        return Math.max(0, Math.min(100, (int) Math.round(normalized * 100.0D)));
    }

    private static final class SpeechState {
        private final RegistryObject<SoundEvent>[] sounds;
        private int index;
        private long nextPartTick;

        private SpeechState(RegistryObject<SoundEvent>[] sounds) {
            this.sounds = sounds;
        }
    }
}
