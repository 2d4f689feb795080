package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

class WatchdogTest {
    @Test
    void aTickLineLongerThanTheWatchdogRunsToItsEndWhileEachTickIsShort() throws Exception {
        System.setProperty("standin.watchdog", "1");
        Session game = Launcher.start(Files.createTempDirectory("world"));
        game.run("tick 20");
        long start = System.currentTimeMillis();
        String out = game.run("tick 150000");
        long took = System.currentTimeMillis() - start;
        assertTrue(took > 2000, "the line must outlast the 1 s watchdog to prove anything: " + took + " ms");
        assertTrue(game.run("status").contains("game time 150020"), out);
    }
}
