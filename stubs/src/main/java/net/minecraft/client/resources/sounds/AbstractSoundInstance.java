// Stand-in for Minecraft 1.19.2's net.minecraft.client.resources.sounds.AbstractSoundInstance: sound data fields and resolution.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected Sound sound;
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_, f_119576_, f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected Attenuation attenuation = Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.location = event.m_11660_();
        this.source = source;
        this.random = random;
    }

    public ResourceLocation m_7904_() { return location; }

    public WeighedSoundEvents m_6775_(SoundManager manager) {
        WeighedSoundEvents events = manager.m_120384_(location);
        // An unknown id leaves the sound null here, while the game sets an empty placeholder
        // sound.
        sound = events == null ? null : events.pick(random);
        return events;
    }

    public Sound m_5891_() { return sound; }
    public SoundSource m_8070_() { return source; }
    public boolean m_7775_() { return f_119578_; }
    public boolean m_7796_() { return f_119582_; }
    public int m_7766_() { return f_119579_; }
    /**
     * Volume and pitch are returned as set, while the game multiplies each by the resolved sound's
     * own value.
     */
    public float m_7769_() { return f_119573_; }
    public float m_7783_() { return f_119574_; }
    public double m_7772_() { return f_119575_; }
    public double m_7780_() { return f_119576_; }
    public double m_7778_() { return f_119577_; }
    public Attenuation m_7438_() { return attenuation; }
}
