/*
 * Tunes one external radio on the client. open shows the screen with the position, frequency and
 * signal quality it is given. The arrow buttons change the frequency locally and send each change
 * to the server. The server's answer comes back through updateSignal, which writes into the open
 * screen, and every frame is drawn from the current fields.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.network.ExternalRadioFrequencyPacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Tuning screen of one external radio. The buttons step the frequency and send it; the server
 * replies with this player's signal quality (0 to 100).
 */
public final class ExternalRadioScreen extends Screen {
    /**
     * Used both as the packet target and to match incoming signal updates to this screen.
     */
    private final BlockPos pos;
    private int frequency;
    private int signalQuality;

    private ExternalRadioScreen(BlockPos pos, int frequency, int signalQuality) {
        super(Component.m_237115_("block.no_one_here.external_radio"));
        this.pos = pos;
        this.frequency = frequency;
        this.signalQuality = signalQuality;
    }

    public static void open(BlockPos pos, int frequency, int signalQuality) {
        Minecraft.m_91087_().m_91152_(new ExternalRadioScreen(pos, frequency, signalQuality));
    }

    /**
     * Ignored unless this radio's screen is the one open.
     */
    public static void updateSignal(BlockPos pos, int signalQuality) {
        // If another radio's screen is open, or any other screen, the update is dropped.
        if (Minecraft.m_91087_().f_91080_ instanceof ExternalRadioScreen screen && screen.pos.equals(pos)) {
            screen.signalQuality = signalQuality;
        }
    }

    @Override
    protected void m_7856_() {
        // Both 20x20 buttons sit 10 px below the vertical centre, the left one 50 px left of
        // centre and the right one 30 px right of it.
        int y = this.f_96544_ / 2 + 10;
        this.m_142416_(new Button(this.f_96543_ / 2 - 50, y, 20, 20, Component.m_237113_("<"), button -> tune(-1)));
        this.m_142416_(new Button(this.f_96543_ / 2 + 30, y, 20, 20, Component.m_237113_(">"), button -> tune(1)));
    }

    private void tune(int delta) {
        // Only 0..9 can be tuned by hand, as ExternalRadioBlock.setFrequency clamps; 10 and 11 are
        // event stations.
        this.frequency = Math.max(0, Math.min(9, this.frequency + delta));
        // A press is sent even when the clamp leaves the value unchanged. For example, pressing >
        // at 9 sends 9 again.
        ModNetwork.CHANNEL.sendToServer(new ExternalRadioFrequencyPacket(this.pos, this.frequency));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        // Frequency is drawn in white 20 px above the centre and signal in grey 6 px above it.
        // super draws the buttons afterwards.
        this.m_93208_(poseStack, this.f_96547_, "FREQ " + this.frequency, this.f_96543_ / 2, this.f_96544_ / 2 - 20, 0xFFFFFF);
        this.m_93208_(poseStack, this.f_96547_, "SIGNAL " + this.signalQuality + "%", this.f_96543_ / 2, this.f_96544_ / 2 - 6, 0xAAAAAA);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }
}
