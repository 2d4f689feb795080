package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.registry.ModSounds;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;

/**
 * VHS static with the intro sound, then the warning. Closing it early still leads to the warning.
 */
public class IntroScreen extends Screen {
    private static final int DURATION_TICKS = 100; // 5 seconds

    private final Screen titleScreen;
    private int ticks;

    public IntroScreen(Screen titleScreen) {
        super(Component.m_237119_());
        this.titleScreen = titleScreen;
    }

    @Override
    public void m_86600_() {
        // The sound starts on the first tick, so a resize does not replay it.
        if (ticks++ == 0) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.INTRO.get(), 1.0F, 1.0F));
        }
        if (ticks >= DURATION_TICKS) {
            m_7379_();
        }
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(new WarningScreen(titleScreen));
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        GuiComponent.m_93172_(poseStack, 0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        float frame = ticks + partialTick;
        VhsEffect.renderBackground(poseStack, this.f_96543_, this.f_96544_, frame);
        VhsEffect.renderForeground(poseStack, this.f_96543_, this.f_96544_, frame);
    }
}
