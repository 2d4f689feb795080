/*
 * Shows a one-time resource pack advice page in the flow from the warning to the title screen.
 * WarningScreen arms the static flag and then asks createNextScreen for its next screen. That
 * returns either this page or the title screen it was given. Closing the page, whether through its
 * button or otherwise, goes to that stored title screen.
 */
package com.garsavo.no_one_here.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Advice about resource packs, shown between the warning and the title screen only while
 * WarningScreen has armed it on the session's first title screen.
 */
public class ResourcePackAdviceScreen extends Screen {
    /**
     * Static, so it is shared by every instance and stays set until setAdviceShown changes it.
     */
    private static boolean adviceShown;

    private final Screen titleScreen;

    private ResourcePackAdviceScreen(Screen titleScreen) {
        super(Component.m_237115_("gui.no_one_here.resource_pack_advice.title"));
        this.titleScreen = titleScreen;
    }

    public static void setAdviceShown(boolean shown) {
        adviceShown = shown;
    }

    public static Screen createNextScreen(Screen titleScreen) {
        // With the flag unset, the caller goes straight to the title screen it passed in.
        return adviceShown ? new ResourcePackAdviceScreen(titleScreen) : titleScreen;
    }

    @Override
    protected void m_7856_() {
        // Same button place as WarningScreen's: 120 wide, centred, 60 px above the bottom.
        this.m_142416_(new Button((this.f_96543_ - 120) / 2, this.f_96544_ - 60, 120, 20,
                Component.m_237115_("gui.no_one_here.warning.ok"), button -> m_7379_()));
    }

    @Override
    public void m_7379_() {
        // The OK button routes here too, so every way out leads to the same title screen.
        Minecraft.m_91087_().m_91152_(titleScreen);
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        GuiComponent.m_93172_(poseStack, 0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        this.m_93208_(poseStack, this.f_96547_, Component.m_237115_("gui.no_one_here.resource_pack_advice.title").getString(),
                this.f_96543_ / 2, 40, 0xFFFF55);
        int y = 64;
        for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237115_("gui.no_one_here.resource_pack_advice.text"), this.f_96543_ - 80)) {
            this.f_96547_.m_92877_(poseStack, line, (this.f_96543_ - this.f_96547_.m_92724_(line)) / 2.0F, y, 0xAAAAAA);
            y += 12;
        }
        // Called last, so the button is drawn over the black background and the text.
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }
}
