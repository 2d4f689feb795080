// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.OptionsScreen: FOV slider, Sounds and Done buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.m_237115_("options.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void m_7856_() {
        OptionInstance<Integer> fov = options.m_231837_();
        m_142416_(new AbstractSliderButton(f_96543_ / 2 - 155, f_96544_ / 6 - 12, 150, 20, Component.m_237119_(), (fov.m_231551_() - 30) / 80.0D) {
            { m_5695_(); }
            // The label always shows "FOV: " and the number, unlike Minecraft, which shows Normal
            // at 70 and Quake Pro at 110.
            @Override protected void m_5695_() { m_93666_(Component.m_237113_("FOV: " + fov.m_231551_())); }
            @Override protected void m_5697_() { fov.m_231514_(30 + (int) Math.round(f_93577_ * 80)); }
        });
        m_142416_(new Button(f_96543_ / 2 - 155, f_96544_ / 6 + 48, 150, 20, Component.m_237115_("options.sounds"), b -> minecraft.m_91152_(new SoundOptionsScreen(this, options))));
        m_142416_(new Button(f_96543_ / 2 - 100, f_96544_ / 6 + 168, 200, 20, Component.m_237115_("gui.done"), b -> m_7379_()));
    }

    @Override
    public void m_7379_() { minecraft.m_91152_(lastScreen); }
}
