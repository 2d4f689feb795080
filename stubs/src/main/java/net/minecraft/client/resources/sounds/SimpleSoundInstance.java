// Stand-in for Minecraft 1.19.2's net.minecraft.client.resources.sounds.SimpleSoundInstance: a fixed positional or UI sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z) {
        super(event, source, random);
        f_119573_ = volume;
        f_119574_ = pitch;
        f_119575_ = x;
        f_119576_ = y;
        f_119577_ = z;
    }

    public static SimpleSoundInstance m_119752_(SoundEvent event, float pitch) { return m_119755_(event, pitch, 0.25F); }

    public static SimpleSoundInstance m_119755_(SoundEvent event, float pitch, float volume) {
        SimpleSoundInstance s = new SimpleSoundInstance(event, SoundSource.MASTER, volume, pitch, RandomSource.m_216327_(), 0, 0, 0);
        s.attenuation = Attenuation.NONE;
        s.f_119582_ = true;
        return s;
    }
}
