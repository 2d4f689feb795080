/*
 * Keeps at most one music instance. play stops the current one before starting a fresh one, and
 * stop halts it and forgets it.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Plays red_sun, non-positional, for the in-between stay (the server's RED_SUN_TICKS).
 */
public final class InBetweenMusicController {
    private static SoundInstance music;

    private InBetweenMusicController() {
    }

    public static void play() {
        // Calling play again restarts the track instead of overlapping it.
        stop();
        music = SimpleSoundInstance.m_119752_(ModSounds.RED_SUN.get(), 1.0F);
        Minecraft.m_91087_().m_91106_().m_120367_(music);
    }

    public static void stop() {
        if (music != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(NoOneHereScaledSoundInstance.playing(music));
            // Clearing the field makes a second stop do nothing.
            music = null;
        }
    }
}
