/*
 * Runs three tests in a fixed order on one shared game, because each leaves world state that the
 * next relies on. The first checks night spawning before and after the first wave. The second
 * checks the /despawn waves for each animal kind and a tamed wolf that reaches its owner in the
 * caves. The third sets a boat that takes a wolf beside one a Crossign refuses. around() finds
 * entities of a type in a cube around the player, and is() compares an entity's registry name.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.entity.CrossignEntity;
import com.garsavo.no_one_here.registry.ModDimensions;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Launcher;
import standin.Session;

/**
 * Vanilla mobs as the mod meets them: natural spawning and the mob waves, a tamed pet's rescue, boats. The natural
 * waves come first: the forced ones end the sequence for good.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MobMeansTest {
    /**
     * Shared by all tests; the order annotations keep their changes to the world in sequence.
     */
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    @Order(1)
    void monstersSpawnAtNightUntilTheFirstWaveTakesThemAndStopsTheirSpawning() {
        game.run("/tp minecraft:overworld 0 4 0");
        // Time 14000 is night on the first day, so monsters appear within 200 ticks.
        game.run("/time set 14000");
        game.run("tick 200");
        assertFalse(around(Monster.class, 64).isEmpty());
        game.run("/time set 37000"); // the night of day 2
        game.run("tick 200");
        // No monsters on the second night: the first wave has taken them and stopped their
        // spawning.
        assertTrue(around(Monster.class, 64).isEmpty());
    }

    @Test
    @Order(2)
    void eachWaveTakesItsKindButATamedWolfIsSavedAndFindsItsOwnerInTheCaves() {
        game.run("/tp minecraft:overworld 0 4 0");
        // All five stand three blocks from the player, inside the radius-4 searches below.
        for (String kind : List.of("wolf", "cow", "sheep", "pig", "chicken")) game.run("/summon minecraft:" + kind + " 3 4 3");
        Wolf wolf = around(Wolf.class, 4).get(0);
        game.run("/give minecraft:bone 64");
        game.run("select 2");
        // One bone in three tames it; forty failing in a row is a chance of about 1 in 10 million.
        for (int i = 0; i < 40 && !wolf.m_21824_(); i++) game.run("useon " + wolf.m_19879_());
        assertTrue(wolf.m_21824_());
        // Each row pairs the /despawn argument with the entity id it should remove; the check
        // before the command makes sure a target was there to remove.
        for (String[] wave : new String[][] {{"cows", "cow"}, {"sheep", "sheep"}, {"pigs", "pig"}, {"chickens", "chicken"}}) {
            assertFalse(around(Entity.class, 4).stream().noneMatch(e -> is(e, wave[1])), wave[1]);
            game.run("/despawn " + wave[0]);
            assertTrue(around(Entity.class, 4).stream().noneMatch(e -> is(e, wave[1])), wave[0]);
        }
        game.run("/despawn all");
        // Even after the full wave no wolf is left here, yet the caves check below finds the tamed
        // one again.
        assertTrue(around(Wolf.class, 4).isEmpty());

        game.run("/gotocaves");
        game.run("tick 100");
        assertEquals(ModDimensions.ENDLESS_CAVES_LEVEL, game.getPlayer().f_19853_.m_46472_());
        // The first wolf within 16 blocks in the caves must carry the same id as the wolf tamed
        // above.
        assertEquals(wolf.m_20148_(), around(Wolf.class, 16).get(0).m_20148_());
        game.run("/gotocaves");
    }

    @Test
    @Order(3)
    void aBoatTakesInAWolfWhileACrossignRefusesItAndPunishesThePlayer() {
        game.run("/tp minecraft:overworld 0 4 0");
        game.run("/summon minecraft:boat -4 4 6"); // off the Crossign's way to the player
        game.run("/summon minecraft:wolf -4 4 6");
        // One tick lets the wolf summoned at the first boat's spot board it.
        game.run("tick 1");
        Boat boat = around(Boat.class, 8).get(0);
        assertEquals(boat, around(Wolf.class, 8).get(0).m_20202_());
        game.run("/summon minecraft:boat 10 4 10");
        // Told apart from the first boat by identity, since both are boats.
        Boat refused = around(Boat.class, 20).stream().filter(b -> b != boat).findFirst().orElseThrow();
        game.run("/summon no_one_here:crossign 10 4 10");
        // Forty ticks give the Crossign time to remove the second boat and send its lock packet to
        // the player.
        String out = game.run("tick 40");
        assertTrue(refused.m_213877_() && !boat.m_213877_());
        assertTrue(out.contains("CrossignLockPacket"), out);
        around(CrossignEntity.class, 64).forEach(Entity::m_146870_);
    }

    private static <T extends Entity> List<T> around(Class<T> type, double r) {
        ServerPlayer p = game.getPlayer();
        // A cube built on the player's block and widened by r on each side.
        return p.f_19853_.m_45976_(type, new AABB(p.m_20183_()).m_82400_(r));
    }

    private static boolean is(Entity e, String kind) {
        // A bare kind such as "cow" becomes the minecraft namespace id, so only vanilla types
        // match.
        return ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).equals(new ResourceLocation(kind));
    }
}
