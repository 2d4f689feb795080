package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.registry.ModDimensions;

import java.nio.file.Files;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Launcher;
import standin.Session;

/**
 * The game's own ways between the dimensions: a lit iron portal, a thrown pearl, a bed. The pearl comes before the
 * bed: once a player has come back from the wheat field, pearls no longer lead there.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TravelMeansTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    @Order(1)
    void standingInALitIronPortalLeadsToTheCavesAndBackWithTheDisc() {
        game.run("/tp minecraft:overworld 0 4 0");
        assertTrue(walkIntoNewPortal(2).contains("[chat] You are in endless caves."));
        assertEquals(ModDimensions.ENDLESS_CAVES_LEVEL, game.getPlayer().f_19853_.m_46472_());
        game.run("tick 80");
        String back = walkIntoNewPortal(12);
        assertTrue(back.contains("[chat] You brought something back with you.") && back.contains("[chat] You are in overworld."), back);
        assertEquals(Level.f_46428_, game.getPlayer().f_19853_.m_46472_());
        game.run("place 20 4 8 minecraft:jukebox");
        select("no_one_here:music_disc_dlyf");
        assertTrue(game.run("use 20 4 8").contains("(record no_one_here:music_disc_dlyf starts playing)"));
    }

    @Test
    @Order(2)
    void aPearlThrownInTheOverworldSometimesEndsInTheWheatField() {
        game.run("/tp minecraft:overworld 0 4 0");
        // One pearl in four is taken there; forty throws all missing it is a chance of about 1 in 100,000.
        for (int i = 0; i < 40 && game.getPlayer().f_19853_.m_46472_() == Level.f_46428_; i++) {
            hold("minecraft:ender_pearl", 1);
            game.run("useitem");
            game.run("tick 20");
        }
        assertEquals(ModDimensions.WHEAT_FIELD_LEVEL, game.getPlayer().f_19853_.m_46472_());
    }

    @Test
    @Order(3)
    void sleepingNearWheatLeadsToTheWheatField() {
        game.run("/tp minecraft:overworld 0 4 0");
        game.run("place 2 4 2 minecraft:red_bed");
        game.run("/setblock 3 4 0 minecraft:wheat");
        game.run("use 2 4 2");
        game.run("tick 5");
        assertEquals(ModDimensions.WHEAT_FIELD_LEVEL, game.getPlayer().f_19853_.m_46472_());
    }

    // Builds an iron frame (inside 2 wide, 3 high) at x..x+3, z 5 on the floor, lights it with a fire charge, steps in.
    private static String walkIntoNewPortal(int x) {
        for (int dx = 0; dx < 4; dx++) for (int y = 3; y <= 7; y++)
            if (dx == 0 || dx == 3 || y == 3 || y == 7) game.run("/setblock " + (x + dx) + " " + y + " 5 minecraft:iron_block");
        hold("minecraft:fire_charge", 1);
        assertTrue(game.run("use " + (x + 1) + " 3 5").contains("[chat] The portal is open."));
        game.run("/tp " + (x + 1.5) + " 4 5.5");
        return game.run("tick 1");
    }

    private static void hold(String id, int count) {
        game.run("/give " + id + " " + count);
        select(id);
    }

    private static void select(String id) {
        ServerPlayer p = game.getPlayer();
        for (int slot = 0; slot < 9; slot++)
            if (ForgeRegistries.ITEMS.getKey(p.m_150109_().f_35974_.get(slot).m_41720_()).equals(new ResourceLocation(id))) game.run("select " + slot);
    }
}
