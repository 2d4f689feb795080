package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.registry.ModDimensions;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

/** A mineshaft placed with the game's /place structure, and the vanilla village templates the mod builds from. */
class VanillaStructuresTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    void aMineshaftInTheOverworldOpensRiftsThatDropThePlayerIntoTheCaves() {
        game.run("/tp minecraft:overworld 0.5 4 0.5");
        assertTrue(game.run("/place structure minecraft:mineshaft").contains("[chat] Generated structure minecraft:mineshaft at 0, 4, 0"));
        // A rift can open beside the player while they wait, so the fall is looked for from here on.
        String out = game.run("tick 300");
        // The rifts are invisible: walk the ground around the corridor until one gives way.
        for (int x = -7; x <= 8 && game.getPlayer().m_20186_() >= 4; x += 3) {
            for (int z = -7; z <= 8 && game.getPlayer().m_20186_() >= 4; z += 3) {
                out += game.run("/tp " + x + " 4 " + z) + game.run("tick 1");
            }
        }
        assertTrue((out + game.run("tick 20")).contains("[teleport] no_one_here:endless_caves"), out);
    }

    @Test
    void aMineFoundInTheStructureLevelPlaysTheRadioHelpSignal() {
        game.run("/tp minecraft:overworld 0.5 4 0.5");
        assertTrue(game.run("/gotostructure").contains("Sent to structure"));
        game.run("/give no_one_here:radio");
        game.run("/place structure minecraft:mineshaft 64 20 64");
        game.run("tick 221"); // mines are looked for every 220 ticks
        assertTrue(game.run("block 64 67 64").contains("minecraft:ladder"), "the shaft down to the mine opens at the surface (terrain top 66 there)");
        game.run("/tp 64 67 70");
        assertTrue(game.run("tick 1").contains("[sound] no_one_here:radio_signal_help (voice)"));
    }

    @Test
    void aDistortedVillageHousePlacesInTheCaves() {
        game.run("/tp minecraft:overworld 0.5 4 0.5");
        assertTrue(game.run("/gotocaves").contains("Sent to endless_caves"));
        assertEquals(ModDimensions.ENDLESS_CAVES_LEVEL, game.getPlayer().f_19853_.m_46472_());
        game.run("tick 410"); // the caves look for a spot every 200 ticks
        assertTrue(game.getPlayer().getPersistentData().m_128451_("no_one_here.endless_caves_structure_anomaly_count") >= 1);
    }
}
