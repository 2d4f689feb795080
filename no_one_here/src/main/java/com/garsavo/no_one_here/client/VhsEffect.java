/*
 * Gives a VHS look that depends only on a float frame. renderBackground scatters faint white lines
 * and grey specks, and renderForeground lays fixed scanlines, an occasional glitch band and a
 * rolling bar. jitter returns small integer offsets. Every random choice comes from
 * pseudoRandom(tick, salt), so the same frame redraws the same pattern.
 */
package com.garsavo.no_one_here.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiComponent;

public final class VhsEffect {
    private VhsEffect() {
    }

    public static void renderBackground(PoseStack poseStack, int width, int height, float frame) {
        // Frame times three, truncated: frame 10.7 gives tick 32, so the noise changes in steps
        // rather than on every draw.
        int tick = (int) (frame * 3.0F);
        // One band per 18 rows, with a floor of 10: height 240 gives 13 bands and height 100 gives
        // 10.
        int bands = Math.max(10, height / 18);
        for (int i = 0; i < bands; i++) {
            int y = (int) (pseudoRandom(tick, i * 13 + 7) * height);
            int alpha = 8 + (int) (pseudoRandom(tick, i * 17 + 3) * 14.0F);
            GuiComponent.m_93172_(poseStack, 0, y, width, Math.min(height, y + 1), (alpha << 24) | 0x00FFFFFF);
        }

        int specks = Math.max(45, width / 8);
        for (int i = 0; i < specks; i++) {
            int x = (int) (pseudoRandom(tick, i * 29 + 11) * width);
            int y = (int) (pseudoRandom(tick, i * 31 + 19) * height);
            // Speck widths run from 1 to 19, alpha from 10 to 42 and grey from 120 to 215; the
            // right and bottom edges are clamped to the screen.
            int w = 1 + (int) (pseudoRandom(tick, i * 37 + 23) * 18.0F);
            int alpha = 10 + (int) (pseudoRandom(tick, i * 41 + 5) * 32.0F);
            int shade = 120 + (int) (pseudoRandom(tick, i * 43 + 9) * 95.0F);
            int color = (alpha << 24) | (shade << 16) | (shade << 8) | shade;
            GuiComponent.m_93172_(poseStack, x, y, Math.min(width, x + w), Math.min(height, y + 1), color);
        }
    }

    public static void renderForeground(PoseStack poseStack, int width, int height, float frame) {
        int tick = (int) (frame * 3.0F);

        for (int y = 0; y < height; y += 3) {
            GuiComponent.m_93172_(poseStack, 0, y, width, y + 1, 0x24000000);
        }

        for (int y = 1; y < height; y += 9) {
            GuiComponent.m_93172_(poseStack, 0, y, width, y + 1, 0x09FFFFFF);
        }

        // tick / 2 holds this choice for two ticks. Above 0.54 a bright strip of 2 to 9 rows
        // appears, with a two-row dark strip one row below it.
        if (pseudoRandom(tick / 2, 101) > 0.54F) {
            int y = (int) (pseudoRandom(tick / 2, 103) * height);
            int h = 2 + (int) (pseudoRandom(tick / 2, 107) * 7.0F);
            GuiComponent.m_93172_(poseStack, 0, y, width, Math.min(height, y + h), 0x28FFFFFF);
            GuiComponent.m_93172_(poseStack, 0, Math.min(height, y + h + 1), width, Math.min(height, y + h + 3), 0x3A000000);
        }

        // The bar cycles through height + 24 positions, starting 12 rows above the top. For height
        // 240 and frame 150, 300 mod 264 is 36, so rollY is 24. Math.max(1, ...) keeps the divisor
        // positive.
        int rollY = (Math.floorMod((int) (frame * 2.0F), Math.max(1, height + 24)) - 12);
        GuiComponent.m_93172_(poseStack, 0, Math.max(0, rollY), width, Math.min(height, rollY + 2), 0x18FFFFFF);
    }

    public static int jitter(float frame, int salt, int amplitude) {
        if (amplitude <= 0) {
            return 0;
        }
        int tick = (int) frame / 2;
        float roll = pseudoRandom(tick, salt + 73);
        // Rolls below 0.28 give no offset. Otherwise the offset spans -amplitude to +amplitude,
        // for example -2 to 2.
        if (roll < 0.28F) {
            return 0;
        }
        return Math.round((pseudoRandom(tick, salt) * 2.0F - 1.0F) * amplitude);
    }

    public static float pseudoRandom(int frame, int salt) {
        // Java int overflow wraps, so this mixing is deterministic for any input. Masking the sign
        // bit and dividing by Integer.MAX_VALUE gives a value from 0 to 1.
        int value = frame * 1103515245 + salt * 12345 + 73244475;
        value ^= value >>> 16;
        value *= 0x7FEB352D;
        value ^= value >>> 15;
        return (value & 0x7FFFFFFF) / (float) Integer.MAX_VALUE;
    }
}
