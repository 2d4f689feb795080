/*
 * Checks the client's screens outside a world on one shared session: the start hook logs Dev out
 * to the title screen once, and the tests then drive it with ticks, mouse moves, clicks and key
 * presses at GUI coordinates. The tests walk through the intro and warning sequence, the fake Quit
 * button, the mod volume slider and the disconnect screen. The last two log Dev in to reach a
 * world, then leave it by logout or by being caught.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

// The client's screens outside a world, driven by keys and clicks: Dev leaves to the title screen (427x240 GUI).
class ClientTitleTest {
    private static Session s;

    @BeforeAll
    static void quitToTitle() throws Exception {
        System.setProperty("no_one_here.debug", "true"); // /gotowheatfield
        s = Launcher.start(Files.createTempDirectory("world"));
        // Start-up fails unless the logout lands on the title screen, so the tests begin outside
        // any world.
        assertTrue(s.run("logout Dev").contains("[screen] TitleScreen"));
    }

    @Test
    void titleLeadsThroughIntroWarningAndAdviceOnceAndTheSkipKeySkipsTheWarning() {
        // The intro screen must come within 40 ticks; its sound, the warning screen and the
        // warning's sound must come within the next 100.
        String out = s.run("tick 40");
        assertTrue(out.contains("[screen] IntroScreen"), out);
        out = s.run("tick 100");
        assertTrue(out.contains("[sound] no_one_here:intro") && out.contains("[screen] WarningScreen") && out.contains("[sound] no_one_here:warn"), out);
        // Enter on the warning screen moves straight to the advice screen, without waiting.
        assertTrue(s.run("press enter").contains("[screen] ResourcePackAdviceScreen"));
        s.run("release enter");
        assertTrue(s.run("click left 213 190").contains("[screen] TitleScreen")); // its OK button
        // Sixty more ticks on the title screen must not bring the intro back, so the sequence does
        // not repeat.
        assertFalse(s.run("tick 60").contains("IntroScreen"));
    }

    @Test
    void hoveringTheFakeQuitScreamsAndBringsTheRealQuitBack() {
        assertFalse(s.run("move 10 10").contains("[sound]")); // the real Quit is hidden and a fake one takes its place
        // The expected widget line puts the real Quit at 215 192, 98 wide and 20 high, so it spans
        // x 215 to 313 and y 192 to 212. The hovered point 265 202 lies inside it, and the same
        // point is then clicked.
        String out = s.run("move 265 202");
        assertTrue(out.contains("[sound] minecraft:") && out.contains("[widget] menu.quit at 215 192 size 98 20\n"), out);
        assertTrue(s.run("click left 265 202").contains("[quit] the game closes"));
    }

    @Test
    void soundOptionsGetTheModVolumeSliderThatScalesModSounds() {
        s.run("click left 160 200"); // Options
        String out = s.run("click left 130 98"); // Sounds
        assertTrue(out.contains("[screen] SoundOptionsScreen") && out.contains("[widget] Mod Sounds: 100% at 58 160"), out);
        assertTrue(s.run("click left 366 170").contains("[widget] Mod Sounds: 500%")); // its right end
        // Two escapes back out of the sound options screen and the options screen before Dev logs
        // in again.
        s.run("press escape");
        s.run("press escape");
        s.run("login Dev");
        s.run("place 2 4 2 no_one_here:external_radio");
        out = s.run("use 2 4 2");
        // Volume 5.0 matches the 500% slider setting above applied to the radio's sound.
        assertTrue(out.contains("[sound] no_one_here:external_radio") && out.contains("volume 5.0"), out);
        s.run("logout Dev");
    }

    @Test
    void aCaughtPlayersDisconnectScreenOffersToDeleteTheWorld() {
        s.run("login Dev");
        s.run("/gotowheatfield");
        s.run("tick 5");
        // The crossign is summoned two blocks off the player. The loop ticks one at a time for up
        // to 40 ticks and stops at the first output with a disconnect line, so out holds that
        // tick's output.
        s.run("/summon no_one_here:crossign ~2 ~ ~");
        String out = "";
        for (int i = 0; i < 40 && !out.contains("[disconnect]"); i++) out = s.run("tick 1");
        assertTrue(out.contains("[screen] DisconnectedScreen") && out.contains("[widget] Delete World at 113 150"), out);
        // The point 150 160 lies within the Delete World button placed at 113 150, and clicking it
        // must return to the title screen.
        assertTrue(s.run("click left 150 160").contains("[screen] TitleScreen"));
    }
}
