// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.screens.SoundOptionsScreen: one volume slider per sound source (master spans a row), then Done.
package net.minecraft.client.gui.screens;

import java.util.Locale;
import net.minecraft.client.Options;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;

public class SoundOptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public SoundOptionsScreen(Screen lastScreen, Options options) {
        super(Component.m_237115_("options.sounds.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void m_7856_() {
        int slot = 0;
        for (SoundSource source : SoundSource.values()) {
            boolean master = source == SoundSource.MASTER;
            int x = f_96543_ / 2 - 155 + (master ? 0 : slot % 2 * 160);
            m_142416_(new AbstractSliderButton(x, f_96544_ / 6 - 12 + 22 * (slot >> 1), master ? 310 : 150, 20, Component.m_237119_(), options.soundVolumes.get(source)) {
                { m_5695_(); }
                // The label is the lower-cased enum name and a percent, so zero reads "0%";
                // Minecraft shows the translated source name and OFF at zero.
                @Override protected void m_5695_() { m_93666_(Component.m_237113_(source.name().toLowerCase(Locale.ROOT) + ": " + Math.round(f_93577_ * 100) + "%")); }
                @Override protected void m_5697_() { options.soundVolumes.put(source, f_93577_); }
            });
            slot += master ? 2 : 1;
        }
        m_142416_(new Button(f_96543_ / 2 - 100, f_96544_ / 6 + 168, 200, 20, Component.m_237115_("gui.done"), b -> m_7379_()));
    }

    @Override
    public void m_7379_() { minecraft.m_91152_(lastScreen); }
}
