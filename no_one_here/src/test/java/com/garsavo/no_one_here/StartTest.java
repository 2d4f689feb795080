/*
 * Starts its own fresh debug-mode game and checks that `/gotocaves` reports the move, puts the
 * player in the endless caves, and that 200 further ticks print no `[error]`.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.registry.ModDimensions;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

class StartTest {
    @Test
    void gotocavesFromTheStartTakesThePlayerIntoTheCavesAndTicksRun() throws Exception {
        // Must be set before `Launcher.start`, or `/gotocaves` is not registered.
        System.setProperty("no_one_here.debug", "true");
        Session game = Launcher.start(Files.createTempDirectory("world"));

        String reply = game.run("/gotocaves");
        assertTrue(reply.contains("[chat] Sent to endless_caves at"), reply);
        assertEquals(ModDimensions.ENDLESS_CAVES_LEVEL, game.getPlayer().f_19853_.m_46472_());
        assertFalse(game.run("tick 200").contains("[error]"));
    }
}
