package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.entity.CrawlerEntity;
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
import net.minecraft.world.phys.Vec3;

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
    void aCrawlerClimbsAWallToItsPlayerAndOneKilledOnTheWallFallsAndLiesUntilKilledForGood() {
        for (int y = 4; y <= 9; y++) for (int z = 500; z <= 505; z++) game.run("/setblock 509 " + y + " " + z + " minecraft:stone"); // the wall
        game.run("/setblock 510 8 505 minecraft:stone"); // Dev's ledge, at the wall's top
        game.run("/tp minecraft:overworld 510.5 9 505.5 180 0");
        game.run("/summon no_one_here:crawler 510.5 4 501.5");
        CrawlerEntity crawler = game.getPlayer().f_19853_.m_45976_(CrawlerEntity.class, new AABB(new BlockPos(510, 4, 501)).m_82400_(1)).get(0);
        game.run("tick 19"); // it crawls, stands, then runs and climbs
        assertTrue(crawler.m_20186_() > 5.0, "on the wall at " + crawler.m_20182_());
        // Dev aims at its middle, where his client last saw it.
        Vec3 to = game.getMinecraft().f_91073_.m_6815_(crawler.m_19879_()).m_20182_().m_82520_(0.0, 0.35, 0.0).m_82546_(game.getPlayer().m_146892_());
        game.run(String.format("/tp ~ ~ ~ 180 %.1f", Math.toDegrees(Math.atan2(-to.f_82480_, Math.hypot(to.f_82479_, to.f_82481_)))));
        for (int hit = 0; hit < 16; hit++) game.run("click left");
        game.run("tick 1"); // the client sends the clicks
        assertTrue(crawler.isDeadPose());
        game.run("tick 40");
        assertEquals(4.0, crawler.m_20186_(), 0.01, "fallen to the floor");
        assertFalse(crawler.m_213877_());
        game.run("/kill @e[type=no_one_here:crawler]");
        game.run("tick 20");
        assertTrue(crawler.m_213877_());
    }

    @Test
    void anExplosionInTheStructureDimensionSetsLze007OnTheNearestPlayer() {
        ServerLevel structure = game.getServer().m_129880_(ModDimensions.STRUCTURE_LEVEL);
        armAReactor("Dev", structure, 0);
        game.run("tick 12201"); // warm-up, then no crystal comes: the core blows up
        Lze007Entity lze = structure.m_45976_(Lze007Entity.class, new AABB(game.getPlayer().m_20183_()).m_82400_(70)).get(0);
        double start = lze.m_20270_(game.getPlayer());
        assertTrue(start > 30, "spawned " + start + " away");
        String chase = ""; // a standing player is reached well within the chase's three minutes
        for (int i = 0; i < 60 && !chase.contains("LzeContactPacket"); i++) chase += game.run("tick 20");
        assertTrue(chase.contains("[sound] no_one_here:lze007") && chase.contains("LzeContactPacket"), chase);
        assertFalse(lze.m_6084_(), "gone once it reached its player");

        // Two cores far apart, one by Dev and one by Bob: each sets its chaser on its own player.
        game.run("login Bob");
        armAReactor("Dev", structure, 400);
        armAReactor("Bob", structure, 800);
        game.run("tick 12201");
        Lze007Entity devs = structure.m_45976_(Lze007Entity.class, new AABB(new BlockPos(400, 0, 0)).m_82400_(70)).get(0);
        Lze007Entity bobs = structure.m_45976_(Lze007Entity.class, new AABB(new BlockPos(800, 0, 0)).m_82400_(70)).get(0);
        // Dev goes on past Bob's chaser: his own is left in chunks that unload, and goes with them.
        game.run("/tp no_one_here:structure 880.5 " + structure.m_6924_(Heightmap.Types.MOTION_BLOCKING, 880, 0) + " 0.5");
        game.run("tick 2");
        assertTrue(devs.m_213877_(), "gone with its chunk");
        assertFalse(bobs.m_213877_());
        // Bob leaves the dimension: his chaser goes too, though Dev holds its chunk.
        game.run("as Bob /tp minecraft:overworld 0.5 4 0.5");
        game.run("tick 5");
        assertTrue(bobs.m_213877_(), "gone with its player");
        game.run("logout Bob");
    }

    // The player stands by a reactor core at x, sets it off, and steps back eight blocks, out of the blast's crater (a player
    // left over the crater would fall in, the host's does not).
    private static void armAReactor(String who, ServerLevel structure, int x) {
        int y = structure.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, 0);
        game.run("as " + who + " /tp no_one_here:structure " + (x + 0.5) + " " + y + " 0.5");
        game.run("as " + who + " place " + (x + 2) + " " + y + " 0 no_one_here:reactor_core");
        game.run("as " + who + " use " + (x + 2) + " " + y + " 0");
        game.run("as " + who + " /tp no_one_here:structure " + (x - 5.5) + " " + structure.m_6924_(Heightmap.Types.MOTION_BLOCKING, x - 6, 0) + " 0.5");
    }
}
