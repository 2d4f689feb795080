/*
 * Keeps a map from block position to the sound started there. play first stops any sound stored
 * under the given position, then builds a new sound from the chosen track at the block centre,
 * stores it and hands it to the client. stop removes the stored sound and passes it on wrapped by
 * NoOneHereScaledSoundInstance.playing.
 */
package com.garsavo.no_one_here.client;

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

public final class WallRadioSoundController {
    /**
     * This static map is shared by every caller and is not synchronized.
     */
    private static final Map<BlockPos, SoundInstance> ACTIVE_SOUNDS = new HashMap<>();

    private WallRadioSoundController() {
    }

    public static void play(BlockPos pos) {
        play(pos, 0);
    }

    public static void play(BlockPos pos, int track) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Stopping first means replaying at the same block does not leave the earlier sound
        // running beside the new one.
        stop(pos);

        SoundInstance sound = new SimpleSoundInstance(
                getTrackSound(track).get(),
                SoundSource.BLOCKS,
                1.0F,
                1.0F,
                RandomSource.m_216327_(),
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.5D,
                pos.m_123343_() + 0.5D
        );
        ACTIVE_SOUNDS.put(pos.m_7949_(), sound);
        minecraft.m_91106_().m_120367_(sound);
    }

    private static RegistryObject<SoundEvent> getTrackSound(int track) {
        // Only tracks 1 and 2 pick other sounds; 0, negative and unknown numbers fall back to
        // STL_LF.
        return switch (track) {
            case 1 -> ModSounds.F2;
            case 2 -> ModSounds.HOPELESS;
            default -> ModSounds.STL_LF;
        };
    }

    public static void stop(BlockPos pos) {
        SoundInstance sound = ACTIVE_SOUNDS.remove(pos);
        if (sound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(NoOneHereScaledSoundInstance.playing(sound));
        }
    }
}
