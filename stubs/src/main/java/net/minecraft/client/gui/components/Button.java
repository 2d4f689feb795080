// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.components.Button: a widget running its press action on click.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress { void m_93750_(Button button); }

    private final OnPress onPress;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) { onPress.m_93750_(this); }
}
