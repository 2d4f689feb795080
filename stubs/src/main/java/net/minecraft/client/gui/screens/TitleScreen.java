// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.TitleScreen: main menu with Options and Quit buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Inherits true as its pause-screen answer, unlike Minecraft's title screen, which returns false.
 */
public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.m_237115_("narrator.screen.title")); }

    @Override
    protected void m_7856_() {
        int x = f_96543_ / 2 - 100, y = f_96544_ / 4 + 132;
        m_142416_(new Button(x, y, 98, 20, Component.m_237115_("menu.options"), b -> minecraft.m_91152_(new OptionsScreen(this, minecraft.f_91066_))));
        m_142416_(new Button(x + 102, y, 98, 20, Component.m_237115_("menu.quit"), b -> minecraft.stop()));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
}
