/*
 * Plays external radio sounds on the client, tracking at most one per block position. play first
 * stops whatever that position already has. It then picks the station sound for the frequency,
 * builds a positional sound at the block's centre, records it and starts it. stop removes the
 * recorded sound and halts it.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.block.ExternalRadioBlock;
import com.garsavo.no_one_here.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.RegistryObject;

/**
 * Twin of WallRadioSoundController for external radios: one tracked sound per position, chosen by
 * frequency.
 */
public final class ExternalRadioSoundController {
    private static final Map<BlockPos, SoundInstance> ACTIVE_SOUNDS = new HashMap<>();

    private ExternalRadioSoundController() {
    }

    public static void play(BlockPos pos, int frequency) {
        // Stopping first makes a retune replace the old station instead of layering over it.
        stop(pos);
        // Volume and pitch are 1, and the source is at the block centre. A block at 10, 64, -3
        // plays at 10.5, 64.5, -2.5.
        SoundInstance sound = new SimpleSoundInstance(getFrequencySound(frequency).get(), SoundSource.BLOCKS, 1.0F, 1.0F,
                RandomSource.m_216327_(), pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
        ACTIVE_SOUNDS.put(pos.m_7949_(), sound);
        Minecraft.m_91087_().m_91106_().m_120367_(sound);
    }

    /**
     * The station constants come from ExternalRadioBlock, so a frequency matches a case only if it
     * equals one of them exactly.
     */
    private static RegistryObject<SoundEvent> getFrequencySound(int frequency) {
        // Frequencies without a station play noise.
        return switch (frequency) {
            case ExternalRadioBlock.UVB76_FREQUENCY -> ModSounds.EXTERNAL_RADIO_BUZZER;
            case ExternalRadioBlock.DUGA_FREQUENCY -> ModSounds.EXTERNAL_RADIO_DUGA;
            case ExternalRadioBlock.GAS_STOVE_FREQUENCY -> ModSounds.EXTERNAL_RADIO_GAS_STOVE;
            case ExternalRadioBlock.LOST_FREQUENCY -> ModSounds.EXTERNAL_RADIO_LOST;
            case ExternalRadioBlock.CRAWLER_FREQUENCY -> ModSounds.EXTERNAL_RADIO_CRAWLER;
            default -> ModSounds.EXTERNAL_RADIO_NOISE;
        };
    }

    public static void stop(BlockPos pos) {
        // A position with nothing recorded gives null, and then nothing happens.
        SoundInstance sound = ACTIVE_SOUNDS.remove(pos);
        if (sound != null) {
            // The stop is issued for the instance returned by NoOneHereScaledSoundInstance.playing
            // for the recorded sound.
            Minecraft.m_91087_().m_91106_().m_120399_(NoOneHereScaledSoundInstance.playing(sound));
        }
    }
}
