package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.entity.Lze007Entity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.state.WorldAnomalyState;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

/** The world's own jobs in one game started as a player's is, without -Dno_one_here.debug: each test puts Dev where it needs him. */
class WorldTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start(Files.createTempDirectory("saves").resolve("world"));
    }

    @Test
    void theDebugCommandsAreAbsent() {
        for (String command : List.of("gotocaves", "despawn all", "createclone", "spawnhim", "cavescreamer", "spawnlick", "gotowheatfield",
                "ambientsound", "blindnesstoggle", "gotolibrary", "gotorooms", "gotostructure", "roomsbridgewatcher"))
            assertTrue(game.run("/" + command).contains("[chat] Unknown or incomplete command at '" + command.split(" ")[0] + "'"), command);
    }

    @Test
    void aPlayerLoggingInGetsTheGuideBookAndACameraAndTheirCameraSlot() {
        String out = game.run("login Ann");
        ServerPlayer ann = game.getServer().m_6846_().m_11314_().stream().filter(p -> p.m_36316_().getName().equals("Ann")).findFirst().orElseThrow();
        List<ItemStack> held = ann.m_150109_().f_35974_;
        assertTrue(held.stream().anyMatch(s -> s.m_41783_() != null && s.m_41783_().m_128461_("title").equals("Field Guide")), held.toString());
        assertTrue(held.stream().anyMatch(s -> s.m_150930_(ModItems.CAMERA.get())), held.toString());
        assertTrue(out.contains("CameraSlotSyncPacket 2B to Ann"), out);
        game.run("logout Ann");
    }

    @Test
    void aNewCavesChunkGetsItsBedrockShellLosesItsFluidsAndGetsOres() {
        game.run("/tp no_one_here:endless_caves 8.5 4 8.5");
        game.run("/setblock 8 10 8 minecraft:water"); // in the landing chunk, the first the caves load
        game.run("tick 225"); // the 441 chunks in view: two shells and three ore passes a tick
        ServerLevel caves = game.getPlayer().m_9236_();
        assertTrue(caves.m_8055_(new BlockPos(8, 10, 8)).m_60795_());
        int ores = 0;
        for (int x = -16; x < 32; x++) for (int z = -16; z < 32; z++) {
            assertTrue(caves.m_8055_(new BlockPos(x, caves.m_141937_() + 4, z)).m_60713_(Blocks.f_50752_));
            assertTrue(caves.m_8055_(new BlockPos(x, caves.m_151558_() - 5, z)).m_60713_(Blocks.f_50752_));
            BlockPos floor = new BlockPos(x, 3, z);
            if (caves.m_8055_(floor).m_60713_(Blocks.f_49997_) || caves.m_8055_(floor).m_60713_(Blocks.f_49996_)) ores++;
        }
        assertTrue(ores > 0);
    }

    @Test
    void overworldChunksPastTheBorderBecomeTheFarLands() {
        game.run("/tp minecraft:overworld 1100.5 4 0.5");
        game.run("tick 40");
        ServerLevel overworld = game.getPlayer().m_9236_();
        assertTrue(overworld.m_8055_(new BlockPos(1100, -64, 0)).m_60713_(Blocks.f_50752_), "rebuilt from the bottom");
        assertTrue(overworld.m_8055_(new BlockPos(1000, -64, 0)).m_60795_(), "inside the border nothing changes");
    }

    @Test
    void theStructureWorldBorderStaysHidden() {
        WorldBorder border = game.getServer().m_129880_(ModDimensions.STRUCTURE_LEVEL).m_6857_();
        assertEquals(0, border.m_61968_());
        // As /worldborder would (the host has no such command): moved, shrunk and warning again.
        border.m_61949_(100, 100);
        border.m_61917_(50);
        border.m_61952_(5);
        game.run("tick 1");
        assertEquals(0.0, border.m_6347_());
        assertEquals(5.9999968E07, border.m_61959_());
        assertEquals(0, border.m_61968_());
    }

    @Test
    void lightingAnIronFrameOpensThePortal() {
        game.run("/tp minecraft:overworld -40.5 4 0.5");
        for (int x = -1; x <= 2; x++) for (int y = -1; y <= 3; y++)
            if (x == -1 || x == 2 || y == -1 || y == 3) game.run("/setblock " + (-40 + x) + " " + (5 + y) + " 3 minecraft:iron_block");
        game.run("/give minecraft:fire_charge");
        ServerPlayer dev = game.getPlayer();
        for (int i = 0; i < 9; i++) if (dev.m_150109_().m_8020_(i).m_150930_(Items.f_42613_)) game.run("select " + i);
        assertTrue(game.run("use -40 4 3").contains("[chat] The portal is open."));
        for (int x = 0; x < 2; x++) for (int y = 0; y < 3; y++)
            assertTrue(game.run("block " + (-40 + x) + " " + (5 + y) + " 3").contains("no_one_here:endless_cave_portal"));
    }

    @Test
    void aClosedDoorUnderARoofSometimesOpensOntoTheRooms() {
        game.run("/tp minecraft:overworld -80.5 4 0.5");
        game.run("place -80 4 2 minecraft:oak_door");
        game.run("/setblock -80 7 2 minecraft:stone");
        // One roll in 35 every 10 seconds: 500 rolls all miss once in two million runs.
        for (int roll = 0; roll < 500; roll++) {
            game.run("use -80 4 2"); // a roll, and the door opens when it misses
            if (game.getPlayer().f_19853_.m_46472_() != Level.f_46428_) break;
            game.run("use -80 4 2");
            game.run("tick 200");
        }
        assertEquals(ModDimensions.ROOMS_LEVEL, game.getPlayer().f_19853_.m_46472_());
    }

    @Test
    void theWheatHouseSendsItsVisitorToTheFieldAndTheFirstChestOpenedHoldsItsMap() {
        game.run("/tp minecraft:overworld -120.5 4 0.5");
        game.run("tick 2"); // the house is planned on the overworld's first tick, and placed on the next once its chunk is loaded
        game.run("place -120 4 2 minecraft:chest");
        game.run("use -120 4 2");
        assertTrue(game.run("block -120 4 2").contains("minecraft:filled_map"));

        WorldAnomalyState house = WorldAnomalyState.get(game.getServer().m_129783_());
        assertTrue(house.isWheatHousePlaced());
        game.run("/tp minecraft:overworld " + (house.getWheatHouseX() + 0.5) + " " + (house.getWheatHouseY() + 1) + " " + (house.getWheatHouseZ() + 0.5));
        assertTrue(game.run("tick 5").contains("[teleport] no_one_here:wheat_field"));
    }

    @Test
    void anExplosionInTheStructureDimensionSetsLze007OnTheNearestPlayer() {
        ServerLevel structure = game.getServer().m_129880_(ModDimensions.STRUCTURE_LEVEL);
        int y = structure.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        game.run("/tp no_one_here:structure 0.5 " + y + " 0.5");
        game.run("place 2 " + y + " 0 no_one_here:reactor_core");
        game.run("use 2 " + y + " 0");
        // Eight blocks back, out of the blast's crater: a player left over the crater would fall in, the host's does not.
        game.run("/tp no_one_here:structure -5.5 " + structure.m_6924_(Heightmap.Types.MOTION_BLOCKING, -6, 0) + " 0.5");
        game.run("tick 12201"); // warm-up, then no crystal comes: the core blows up
        Lze007Entity lze = structure.m_45976_(Lze007Entity.class, new AABB(game.getPlayer().m_20183_()).m_82400_(70)).get(0);
        double start = lze.m_20270_(game.getPlayer());
        assertTrue(start > 30, "spawned " + start + " away");
        String chase = ""; // a standing player is reached well within the chase's three minutes
        for (int i = 0; i < 60 && !chase.contains("LzeContactPacket"); i++) chase += game.run("tick 20");
        assertTrue(chase.contains("[sound] no_one_here:lze007") && chase.contains("LzeContactPacket"), chase);
        assertFalse(lze.m_6084_(), "gone once it reached its player");
    }
}
