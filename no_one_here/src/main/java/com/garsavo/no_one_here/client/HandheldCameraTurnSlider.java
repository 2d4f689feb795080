/*
 * Slider that writes HandheldCameraService.turn directly as it moves, with its label showing the
 * value as a percentage.
 */
package com.garsavo.no_one_here.client;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

public final class HandheldCameraTurnSlider extends AbstractSliderButton {
    public HandheldCameraTurnSlider(int x, int y, int width, int height) {
        // The slider's 0..1 covers the setting's 0..2, so the default 1 sits in the middle.
        super(x, y, width, height, Component.m_237119_(), HandheldCameraService.turn / 2.0F);
        // The base slider starts with an empty message, so the label is filled in here once.
        m_5695_();
    }

    public void resetToDefault() {
        // 0.5 maps back to turn 1.0, the default.
        this.f_93577_ = 0.5D;
        m_5697_();
    }

    @Override
    protected void m_5695_() {
        this.m_93666_(Component.m_237110_("gui.no_one_here.options.camera_turn", Math.round(HandheldCameraService.turn * 100.0F)));
    }

    @Override
    protected void m_5697_() {
        // For example, a slider value of 0.25 gives turn 0.5, and the label then reads 50.
        HandheldCameraService.turn = (float) this.f_93577_ * 2.0F;
        m_5695_();
    }
}
