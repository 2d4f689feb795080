package com.garsavo.no_one_here.service;

/**
 * Makes a voice frame sound like it came over the radio: a narrow band around speech (high-pass
 * near 300 Hz, low-pass near 3 kHz at 48 kHz), then drive and soft clipping. Works in place on one
 * 16-bit PCM frame.
 */
public final class RadioAudioEffectService {
    /**
     * One-pole coefficients for 48 kHz audio.
     */
    private static final float HIGH_PASS = 0.962F;
    private static final float LOW_PASS = 0.33F;
    private static final float DRIVE = 2.5F;

    private RadioAudioEffectService() {
    }

    /**
     * Filter memory of one sender, carried from frame to frame so no click sits at frame edges.
     */
    public static final class FilterState {
        private float lastInput;
        private float highPassed;
        private float lowPassed;
    }

    public static void apply(short[] pcm, FilterState state) {
        for (int i = 0; i < pcm.length; i++) {
            float input = pcm[i] / 32768.0F;
            state.highPassed = HIGH_PASS * (state.highPassed + input - state.lastInput);
            state.lastInput = input;
            state.lowPassed += LOW_PASS * (state.highPassed - state.lowPassed);
            float driven = state.lowPassed * DRIVE;
            // Soft clip: x / (1 + |x|) stays inside (-1, 1).
            pcm[i] = (short) Math.round(driven / (1.0F + Math.abs(driven)) * 32767.0F);
        }
    }
}
