/*
 * Tracks which players are transmitting on the radio, keyed by UUID with the tick of their last
 * activity. A start sound plays when a player begins, and a stop sound plays when the entry ends.
 * Voice packets refresh the tick through markSimpleVoicePacket, and tickPlayer ends a transmission
 * once that tick is more than 6 ticks old.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModSounds;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class RadioVoiceSoundService {
    private static final long SIMPLE_VOICE_RELEASE_TIMEOUT_TICKS = 6L;

    private static final Map<UUID, Long> activeTransmitters = new ConcurrentHashMap<>();

    private RadioVoiceSoundService() {
    }

    public static void startTransmitting(ServerPlayer player) {
        long now = player.f_19853_.m_46467_();
        // put returns the earlier tick, so the start sound plays only when no entry existed, and
        // repeated calls only refresh the tick.
        Long previous = activeTransmitters.put(player.m_20148_(), now);
        if (previous == null) {
            play(player, ModSounds.RADIO_HAND.get());
        }
    }

    public static void markSimpleVoicePacket(ServerPlayer player) {
        startTransmitting(player);
        activeTransmitters.put(player.m_20148_(), player.f_19853_.m_46467_());
    }

    public static void stopTransmitting(ServerPlayer player) {
        // The sound plays only if an entry was actually removed, so stopping twice is silent.
        if (activeTransmitters.remove(player.m_20148_()) != null) {
            play(player, ModSounds.RADIO_CONNECT.get());
        }
    }

    public static void tickPlayer(ServerPlayer player) {
        Long lastPacketTick = activeTransmitters.get(player.m_20148_());
        if (lastPacketTick == null) {
            return;
        }
        // Example: with the last packet at tick 100, the gap at tick 106 is 6 and transmission
        // continues; at tick 107 the gap is 7 and it stops.
        if (player.f_19853_.m_46467_() - lastPacketTick > SIMPLE_VOICE_RELEASE_TIMEOUT_TICKS) {
            stopTransmitting(player);
        }
    }

    /**
     * Drops the entry without playing any sound.
     */
    public static void clear(ServerPlayer player) {
        activeTransmitters.remove(player.m_20148_());
    }

    private static void play(ServerPlayer player, SoundEvent sound) {
        player.m_6330_(sound, SoundSource.PLAYERS, 0.65F, 1.0F);
    }
}
