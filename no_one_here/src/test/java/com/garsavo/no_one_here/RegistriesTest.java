/*
 * Checks in one debug session that the world agrees with what the mod's generator code predicts,
 * and that an extra loot roll appears only where it should. After /gotorooms and /gotolibrary,
 * each block in the column at the player's position is compared with
 * RoomsGenerator.isWalkableRoomsAir or EndlessLibraryGenerator.isWalkableLibraryAir for the
 * level's seed. Rows of chests filled from vanilla loot tables are then opened inside and outside
 * the caves.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.worldgen.EndlessLibraryGenerator;
import com.garsavo.no_one_here.worldgen.RoomsGenerator;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

class RegistriesTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    void gotoroomsAndGotolibraryLandInTheGeneratorsBlocks() {
        game.run("/tp minecraft:overworld 0 4 0");
        assertTrue(game.run("/gotorooms").contains("Sent to rooms"));
        ServerPlayer player = game.getPlayer();
        assertEquals(ModDimensions.ROOMS_LEVEL, player.f_19853_.m_46472_());
        ServerLevel rooms = player.m_9236_();
        int x = player.m_20183_().m_123341_(), z = player.m_20183_().m_123343_();
        // From y 2 up to CEILING_Y, the generator's answer must equal what the world holds: air at
        // y, over a block below that is neither air nor Blocks.f_50752_. Starting at 2 keeps y - 1
        // at 1 or above.
        for (int y = 2; y <= RoomsGenerator.CEILING_Y; y++) {
            BlockState at = rooms.m_8055_(new BlockPos(x, y, z)), below = rooms.m_8055_(new BlockPos(x, y - 1, z));
            assertEquals(RoomsGenerator.isWalkableRoomsAir(rooms.m_7328_(), x, y, z),
                    at.m_60795_() && !below.m_60795_() && !below.m_60713_(Blocks.f_50752_), "rooms y " + y);
        }

        game.run("/tp minecraft:overworld 0 4 0");
        assertTrue(game.run("/gotolibrary").contains("Sent to endless_library"));
        assertEquals(ModDimensions.ENDLESS_LIBRARY_LEVEL, player.f_19853_.m_46472_());
        ServerLevel library = player.m_9236_();
        x = player.m_20183_().m_123341_();
        z = player.m_20183_().m_123343_();
        // In the library a block counts as walkable exactly when it is air, checked from BASE_Y to
        // BASE_Y + HEIGHT inclusive.
        for (int y = EndlessLibraryGenerator.BASE_Y; y <= EndlessLibraryGenerator.BASE_Y + EndlessLibraryGenerator.HEIGHT; y++)
            assertEquals(EndlessLibraryGenerator.isWalkableLibraryAir(library.m_7328_(), x, y, z),
                    library.m_8055_(new BlockPos(x, y, z)).m_60795_(), "library y " + y);
    }

    @Test
    void aMineshaftChestGetsTheModifiersRollOnlyInTheCaves() {
        game.run("/tp no_one_here:endless_caves 0 4 0");
        // Each call uses its own z row, 5, 7 and 9, so no chest from an earlier call is opened
        // again. In the caves the mineshaft row must hold iron ingots, while the dungeon row holds
        // no minecraft: item at all.
        assertTrue(chests("minecraft:chests/abandoned_mineshaft", 5).contains("minecraft:iron_ingot"));
        assertFalse(chests("minecraft:chests/simple_dungeon", 7).contains("minecraft:"));
        game.run("/tp minecraft:overworld 0 4 0");
        // Back in the overworld, the same mineshaft table yields no minecraft: item, so the iron
        // is only rolled in the caves.
        assertFalse(chests("minecraft:chests/abandoned_mineshaft", 9).contains("minecraft:"));
    }

    // 30 new chests of that loot table in row z, opened: what they hold (the 35% iron roll misses all 30 once in 400,000 runs).
    private static String chests(String table, int z) {
        StringBuilder items = new StringBuilder();
        // Thirty chests at x 0 to 29, y 4, in row z.
        for (int i = 0; i < 30; i++) {
            String at = i + " 4 " + z;
            // The chest is set with a LootTable tag and then opened with use; block then reports
            // its contents. The text must contain " items ", since otherwise indexOf returns -1
            // and append throws.
            game.run("/setblock " + at + " minecraft:chest{LootTable:\"" + table + "\"}");
            game.run("use " + at);
            String block = game.run("block " + at);
            items.append(block, block.indexOf(" items "), block.length());
        }
        return items.toString();
    }
}
