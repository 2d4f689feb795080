package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.entity.CrossignEntity;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

/** A second player, a player's saved data across logout/login, sprinting and hunger, /tp's rotation. */
class PlayersTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    void aReloggedPlayerKeepsTheCrossignLockAndIsNotGivenTheGuideBookAgain() {
        game.run("login Carol");
        ServerPlayer carol = player("Carol");
        carol.getPersistentData().m_128379_(CrossignEntity.LOCKED_PLAYER_KEY, true); // as a boat punishment catch leaves it
        game.run("logout Carol");
        String back = game.run("login Carol");
        assertTrue(back.contains("CrossignLockPacket"), back);
        assertEquals(1, player("Carol").m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42615_)).count());
        game.run("logout Carol");
    }

    @Test
    void aSecondPlayerEntersTheCavesAndTheFirstIsThenRefusedThere() {
        game.run("/tp minecraft:overworld 0.5 4 0.5");
        game.run("login Bob");
        assertTrue(game.run("as Bob /gotocaves").contains("[chat] to Bob: Sent to endless_caves at"));
        assertFalse(game.run("/gotocaves").contains("Sent to"));
        assertEquals(Level.f_46428_, game.getPlayer().f_19853_.m_46472_());
        assertTrue(game.run("as Bob /gotocaves").contains("[chat] to Bob: Sent to overworld"));
        game.run("logout Bob");
    }

    @Test
    void sprintingInTheLibraryRaisesALiveShelfThatHungerEnrages() {
        assertTrue(game.run("/gotolibrary").contains("Sent to endless_library"));
        game.getPlayer().m_6858_(true); // what the client's sprint key sends
        String calm = game.run("tick 2500");
        assertTrue(calm.contains("[actionbar] No running in the library.") && calm.contains("[actionbar] You want to run?"), calm);
        game.getPlayer().m_6858_(false);
        game.run("/effect give @s minecraft:hunger 10 255");
        String angry = game.run("tick 100");
        assertTrue(angry.contains("[actionbar] You made it angry."), angry);
        assertTrue(game.run("status").contains("food 0,"));
        game.run("/tp minecraft:overworld 0.5 4 0.5");
    }

    @Test
    void tpTakesYawAndPitch() {
        game.run("/tp 3 4 3 90 -30");
        assertEquals(90.0F, game.getPlayer().m_146908_());
        assertEquals(-30.0F, game.getPlayer().m_146909_());
    }

    private static ServerPlayer player(String name) {
        for (ServerPlayer p : game.getServer().m_6846_().m_11314_()) if (p.m_36316_().getName().equals(name)) return p;
        throw new AssertionError("no player " + name);
    }
}
