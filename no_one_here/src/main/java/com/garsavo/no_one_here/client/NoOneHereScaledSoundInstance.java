/*
 * Wraps a mod sound so that the sound manager plays it at a volume scaled by the mod's own volume
 * option. Every query is forwarded to the wrapped sound; only the volume is multiplied, and it is
 * read on each call, so a slider change reaches a sound already playing. Ticking is forwarded only
 * when the wrapped sound is tickable. A weak map from each original to its wrapper lets code that
 * kept the original find the instance actually playing.
 */
package com.garsavo.no_one_here.client;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public final class NoOneHereScaledSoundInstance implements TickableSoundInstance
{
    /**
     * The sound manager only knows the wrapper, so code that kept the original asks here for the
     * instance to test or stop.
     */
    private static final Map<SoundInstance, WeakReference<SoundInstance>> WRAPPERS = new WeakHashMap<>();

    private final SoundInstance delegate;
    @Nullable
    private final TickableSoundInstance tickable;

    public NoOneHereScaledSoundInstance(SoundInstance delegate)
    {
        this.delegate = delegate;
        // Registration happens in the constructor, so a second wrapper for the same original
        // replaces the first; the map's weak keys drop entries once the original is gone, and the
        // weak value does not keep the wrapper alive.
        WRAPPERS.put(delegate, new WeakReference<>(this));
        // Null when the delegate cannot tick; the two tick methods at the end test for this.
        this.tickable = delegate instanceof TickableSoundInstance tickableSound ? tickableSound : null;
    }

    /**
     * The wrapper playing in place of the given sound, or the sound itself if none was made.
     */
    public static SoundInstance playing(SoundInstance sound)
    {
        WeakReference<SoundInstance> wrapper = WRAPPERS.get(sound);
        // Returns the argument itself when no entry exists or its wrapper has been collected, so
        // callers always get a non-null sound for a non-null input.
        SoundInstance playing = wrapper == null ? null : wrapper.get();
        return playing == null ? sound : playing;
    }

    @Override
    public ResourceLocation m_7904_()
    {
        return delegate.m_7904_();
    }

    @Nullable
    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager)
    {
        return delegate.m_6775_(manager);
    }

    @Override
    public Sound m_5891_()
    {
        return delegate.m_5891_();
    }

    @Override
    public SoundSource m_8070_()
    {
        return delegate.m_8070_();
    }

    @Override
    public boolean m_7775_()
    {
        return delegate.m_7775_();
    }

    @Override
    public boolean m_7796_()
    {
        return delegate.m_7796_();
    }

    @Override
    public int m_7766_()
    {
        return delegate.m_7766_();
    }

    @Override
    public float m_7769_()
    {
        // With a delegate volume of 0.8 and a mod option of 2.5 this returns 2.0.
        return delegate.m_7769_() * NoOneHereSoundOptions.getVolume();
    }

    @Override
    public float m_7783_()
    {
        return delegate.m_7783_();
    }

    @Override
    public double m_7772_()
    {
        return delegate.m_7772_();
    }

    @Override
    public double m_7780_()
    {
        return delegate.m_7780_();
    }

    @Override
    public double m_7778_()
    {
        return delegate.m_7778_();
    }

    @Override
    public Attenuation m_7438_()
    {
        return delegate.m_7438_();
    }

    @Override
    public boolean m_7784_()
    {
        return delegate.m_7784_();
    }

    @Override
    public boolean m_7767_()
    {
        return delegate.m_7767_();
    }

    @Override
    public boolean m_7801_()
    {
        // A non-tickable delegate reports false here, and its tick below does nothing.
        return tickable != null && tickable.m_7801_();
    }

    @Override
    public void m_7788_()
    {
        if (tickable != null)
        {
            tickable.m_7788_();
        }
    }
}
