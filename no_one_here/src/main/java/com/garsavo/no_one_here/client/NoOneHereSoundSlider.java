package com.garsavo.no_one_here.client;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

public final class NoOneHereSoundSlider extends AbstractSliderButton
{
    public NoOneHereSoundSlider(int x, int y, int width, int height)
    {
        super(x, y, width, height, Component.m_237119_(), NoOneHereSoundOptions.toSliderValue(NoOneHereSoundOptions.getVolume()));
        // The base constructor gets an empty label, so the label is filled in right away.
        m_5695_();
    }

    @Override
    protected void m_5695_()
    {
        this.m_93666_(Component.m_237110_("gui.no_one_here.options.sound_volume", Math.round(NoOneHereSoundOptions.getVolume() * 100.0F)));
    }

    @Override
    protected void m_5697_()
    {
        // Slider 0.3 becomes volume 1.5, which is saved, and the label then reads 150 from the
        // stored, clamped volume.
        NoOneHereSoundOptions.setVolume(NoOneHereSoundOptions.fromSliderValue(this.f_93577_));
        m_5695_();
    }
}
