// Stand-in for Minecraft 1.19.2's net.minecraft.client.player.LocalPlayer: the client's own player; notify sounds play through the sound manager.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Plays through the sound manager with a new random source; Minecraft routes it through
        // the level's local sound call.
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216327_(), m_20185_(), m_20186_(), m_20189_()));
    }
}
