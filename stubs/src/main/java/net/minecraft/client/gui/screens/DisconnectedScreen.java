// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.DisconnectedScreen: the title and disconnect reason it draws, and a back-to-menu button.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Screen parent;
    public final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void m_7856_() {
        m_142416_(new Button(f_96543_ / 2 - 100, f_96544_ / 2 + 30, 200, 20, Component.m_237115_("gui.toMenu"), b -> minecraft.m_91152_(parent)));
    }

    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        m_93208_(poseStack, f_96547_, title.getString(), f_96543_ / 2, f_96544_ / 2 - 50, 0xAAAAAA);
        // The reason is drawn as one centred line at a fixed height here, unlike Minecraft, which
        // wraps it to the screen width and places the button below the wrapped text.
        m_93208_(poseStack, f_96547_, reason.getString(), f_96543_ / 2, f_96544_ / 2 - 20, 0xFFFFFF);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
}
