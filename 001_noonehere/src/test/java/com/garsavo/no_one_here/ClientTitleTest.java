package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.registry.ModSounds;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Launcher;
import standin.Session;

// The client's screens before a world: the game starts, Dev saves and quits to the title screen (427x240 GUI).
class ClientTitleTest {
    private static Session s;
    private static Minecraft mc;

    @BeforeAll
    static void quitToTitle() throws Exception {
        s = Launcher.start(Files.createTempDirectory("world"));
        mc = s.getMinecraft();
        assertTrue(s.run("logout Dev").contains("[screen] TitleScreen"));
    }

    private static void title() {
        mc.m_91152_(null);
        s.run("");
    }

    @Test
    void titleLeadsThroughIntroWarningAndAdviceOnceAndTheSkipKeySkipsTheWarning() {
        title();
        String out = s.run("tick 40");
        assertTrue(out.contains("[screen] IntroScreen"), out);
        out = s.run("tick 100");
        assertTrue(out.contains("[sound] no_one_here:intro") && out.contains("[screen] WarningScreen") && out.contains("[sound] no_one_here:warn"), out);
        mc.keyPressed(GLFW.GLFW_KEY_ENTER);
        mc.keyReleased(GLFW.GLFW_KEY_ENTER);
        assertTrue(s.run("").contains("[screen] ResourcePackAdviceScreen"));
        mc.mouseClicked(213, 190, 0); // its OK button
        assertTrue(s.run("").contains("[screen] TitleScreen"));
        assertFalse(s.run("tick 60").contains("IntroScreen"));
    }

    @Test
    void hoveringTheFakeQuitScreamsAndBringsTheRealQuitBack() {
        title();
        mc.mouseClicked(265, 202, 0); // Quit's place: the real one hidden, the fake one inactive
        mc.render(10, 10, 0);
        assertTrue(mc.running);
        assertFalse(s.run("").contains("[sound]"));
        mc.render(265, 202, 0);
        assertTrue(s.run("").contains("[sound] minecraft:"));
        mc.mouseClicked(265, 202, 0);
        assertFalse(mc.running);
        mc.running = true;
    }

    @Test
    void soundOptionsGetTheModVolumeSlider() {
        title();
        mc.mouseClicked(160, 200, 0); // Options
        mc.mouseClicked(130, 98, 0); // Sounds
        assertTrue(s.run("").contains("[screen] SoundOptionsScreen"));
        mc.mouseClicked(366, 170, 0); // the row under the vanilla sliders, right end: 500%
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.WARN.get(), 1.0F, 1.0F));
        List<SoundInstance> playing = mc.m_91106_().playing;
        assertEquals(5.0F, playing.get(playing.size() - 1).m_7769_());
    }
}
