/*
 * Plays out three multiplayer cases in one debug session: a crossign lock and a one-time item
 * lasting across logout and login, the caves holding only one player at a time, and the library's
 * answer to sprinting and then to hunger. Each test first moves Dev to its own spot or dimension
 * and logs out the players it logs in, so no test sees another's players.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.entity.CrossignEntity;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

/** A second player, a player's saved data across logout/login, sprinting and hunger. */
class PlayersTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    void aReloggedPlayerKeepsTheCrossignLockAndIsNotGivenTheGuideBookAgain() {
        game.run("/tp minecraft:overworld 200 4 200");
        game.run("login Carol");
        game.run("as Carol /summon minecraft:boat 10 4 10");
        game.run("as Carol /summon no_one_here:crossign 10 4 10");
        // 40 ticks let the boat and the crossign act; the lock packet must then go to Carol. (?s)
        // lets the pattern span the output's many lines.
        assertTrue(game.run("tick 40").matches("(?s).*CrossignLockPacket \\d+B to Carol.*"));
        // Removes every CrossignEntity within 64 blocks of Carol before logout, so the packet seen
        // on the next login cannot come from a crossign still nearby.
        player("Carol").f_19853_.m_45976_(CrossignEntity.class, new AABB(player("Carol").m_20183_()).m_82400_(64)).forEach(Entity::m_146870_);
        game.run("logout Carol");
        String back = game.run("login Carol");
        assertTrue(back.contains("CrossignLockPacket"), back);
        // Exactly one matching stack; a relog that handed the item out again would make this 2.
        assertEquals(1, player("Carol").m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42615_)).count());
        game.run("logout Carol");
    }

    @Test
    void aSecondPlayerEntersTheCavesAndTheFirstIsThenRefusedThere() {
        game.run("/tp minecraft:overworld 0.5 4 0.5");
        game.run("login Bob");
        assertTrue(game.run("as Bob /gotocaves").contains("[chat] to Bob: Sent to endless_caves at"));
        // While Bob holds the caves, Dev's /gotocaves gets no "Sent to" reply and Dev stays in the
        // overworld.
        assertFalse(game.run("/gotocaves").contains("Sent to"));
        assertEquals(Level.f_46428_, game.getPlayer().f_19853_.m_46472_());
        // Bob's second /gotocaves takes him back out, which frees the caves for later tests.
        assertTrue(game.run("as Bob /gotocaves").contains("[chat] to Bob: Sent to overworld"));
        game.run("logout Bob");
    }

    @Test
    void sprintingInTheLibraryRaisesALiveShelfThatHungerEnrages() {
        assertTrue(game.run("/gotolibrary").contains("Sent to endless_library"));
        // Left control is held down for 2500 ticks inside the library, and both warnings must show
        // in that output.
        game.run("press left.control");
        String calm = game.run("tick 2500");
        assertTrue(calm.contains("[actionbar] No running in the library.") && calm.contains("[actionbar] You want to run?"), calm);
        game.run("release left.control");
        // Hunger at amplifier 255 for 10 seconds must bring the angry line within 100 ticks and
        // leave status reporting food 0.
        game.run("/effect give @s minecraft:hunger 10 255");
        String angry = game.run("tick 100");
        assertTrue(angry.contains("[actionbar] You made it angry."), angry);
        assertTrue(game.run("status").contains("food 0,"));
        // Back to the overworld, so the library test leaves no state for the others.
        game.run("/tp minecraft:overworld 0.5 4 0.5");
    }

    private static ServerPlayer player(String name) {
        // A linear search by name; an AssertionError names a player who is not logged in.
        for (ServerPlayer p : game.getServer().m_6846_().m_11314_()) if (p.m_36316_().getName().equals(name)) return p;
        throw new AssertionError("no player " + name);
    }
}
