/*
 * Drives one shared game through console-style commands to check Him: the /spawnhim command, both
 * at once and after a delay, the home he builds with a journal of the player's actions, and his
 * natural run of five visits before that home. Each test teleports to its own overworld spot,
 * hundreds of blocks from the others. hims() reads Him entities around the player wherever he
 * stands. The debug property is set before the game is launched.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.entity.HimEntity;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

/** Him in the overworld, in one shared game: each test puts Dev where it needs him. */
class HimTest {
    /**
     * Shared by all three tests, so world time and any Him left behind carry over from one test to
     * the next.
     */
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("saves").resolve("world"));
    }

    private static List<HimEntity> hims() {
        // Searches a box built on the player's block and widened by 40, so only Hims near the
        // current spot are returned.
        return game.getPlayer().f_19853_.m_45976_(HimEntity.class, new AABB(game.getPlayer().m_20183_()).m_82400_(40));
    }

    @Test
    void spawnhimBringsHimNowOrAfterItsDelay() {
        game.run("/tp minecraft:overworld -200.5 4 0.5");
        // Clears any Him already near this spot, so the count below sees only the one just
        // spawned.
        hims().forEach(HimEntity::m_146870_);
        assertTrue(game.run("/spawnhim").contains("[chat] [No One Here] Him spawned nearby"));
        assertEquals(1, hims().size());
        hims().forEach(HimEntity::m_146870_);

        assertTrue(game.run("/spawnhim 2").contains("Him will appear in 2 seconds"));
        // Two seconds at 20 ticks a second is 40 ticks, so after 39 ticks nothing has appeared yet
        // and the 40th tick brings both the chat line and the entity.
        game.run("tick 39");
        assertTrue(hims().isEmpty());
        assertTrue(game.run("tick 1").contains("[chat] [No One Here] Him appeared..."));
        assertEquals(1, hims().size());
    }

    @Test
    void hisHomeHoldsAJournalOfWhatThePlayerDid() {
        game.run("/tp minecraft:overworld -400.5 4 -400.5");
        // Placing planks should be logged as building and breaking a log as cutting trees; no
        // animal is killed, so that journal line must be missing.
        game.run("place -398 4 -398 minecraft:oak_planks");
        game.run("/setblock -397 4 -398 minecraft:oak_log");
        game.run("break -397 4 -398");
        assertTrue(game.run("/spawnhim home").contains("[chat] He built a home near you."));

        ServerLevel overworld = game.getPlayer().m_9236_();
        ChestBlockEntity chest = null;
        // Scans a 105 by 105 square at y 4 centred on the spot (-400 plus or minus 52), which
        // covers a home 30 to 50 blocks out; if several chests are found, the last one wins.
        for (int x = -452; x <= -348; x++) for (int z = -452; z <= -348; z++)
            if (overworld.m_7702_(new BlockPos(x, 4, z)) instanceof ChestBlockEntity c) chest = c;
        assertNotNull(chest, "a home 30 to 50 blocks away");
        // Expects the journal in the chest's first slot and reads its pages tag as text.
        String journal = chest.m_8020_(0).m_41783_().m_128423_("pages").toString();
        assertTrue(journal.contains("Dev built a house.") && journal.contains("Dev cut down trees."), journal);
        assertFalse(journal.contains("Dev killed animals."), journal);
    }

    @Test
    void heVisitsFiveTimesThenBuildsHisHome() {
        game.run("/tp minecraft:overworld 200.5 4 0.5");
        // Hims present before the loop are not counted, and the set counts each new Him once
        // however many steps it stays.
        Set<HimEntity> before = new HashSet<>(hims()), visits = new HashSet<>();
        String out = "";
        // Game time of the previous new visit, or -1 before the first.
        long last = -1;
        // First 3 minutes after the overworld's first tick, then every 3 to 6 minutes; a visit lasts at least 11 ticks.
        for (int i = 0; i < 4000 && !out.contains("He built a home near you."); i++) {
            out = game.run("tick 10");
            for (HimEntity him : hims()) if (!before.contains(him) && visits.add(him)) {
                long now = game.getPlayer().f_19853_.m_46467_();
                // Three to six minutes is 3600 to 7200 ticks; the extra 10 allows for sampling
                // only every 10 ticks.
                assertTrue(last < 0 || now - last >= 3600 && now - last <= 7210, "between visits " + (now - last));
                last = now;
            }
        }
        assertEquals(5, visits.size());
        assertTrue(out.contains("He built a home near you."));
    }
}
