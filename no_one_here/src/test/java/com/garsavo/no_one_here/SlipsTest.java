/*
 * Checks fixes in a single debug-mode game shared by all tests: spawning a lick, boarding the
 * train, the station friend appearing, and a rescued pet surviving mob clearing. The debug
 * property is set before launch, because commands such as `/spawnlick`, `/gotocaves` and
 * `/despawn` are otherwise unknown. `around` gathers entities of one type near the player. Since
 * the world persists between tests, each test removes its own entities and items so other tests
 * start from a known state.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garsavo.no_one_here.entity.LickEntity;
import com.garsavo.no_one_here.entity.WheatFriendEntity;
import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.state.WorldAnomalyState;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

class SlipsTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    private static <T extends Entity> List<T> around(Class<T> type) {
        ServerPlayer player = game.getPlayer();
        return player.f_19853_.m_45976_(type, new AABB(player.m_20183_()).m_82400_(40));
    }

    @Test
    void spawnlickShowsALickThatOutlivesItsFirstTicks() {
        game.run("/tp minecraft:overworld 0 4 0");
        // Removes licks left from earlier runs so the count below reflects only this spawn.
        around(LickEntity.class).forEach(Entity::m_146870_);
        game.run("/spawnlick");
        game.run("tick 5");
        assertEquals(1, around(LickEntity.class).size());
    }

    @Test
    void boardingTheTrainTakesOneTicketOnly() {
        game.run("/time set 1000");
        game.run("/tp no_one_here:wheat_field 24 5 -10");
        ServerPlayer player = game.getPlayer();
        game.run("/give no_one_here:ticket 3");
        // Sets the train-placed flag directly so the single tick that follows can board the
        // player.
        WorldAnomalyState.get((ServerLevel) player.f_19853_).setWheatTrainPlaced(true);
        game.run("tick 1");
        assertEquals(Level.f_46428_, player.f_19853_.m_46472_());
        // Three tickets were given and boarding takes one, so 2 must remain across all stacks.
        assertEquals(2, player.m_150109_().f_35974_.stream()
                .filter(stack -> stack.m_150930_(ModItems.TICKET.get())).mapToInt(stack -> stack.m_41613_()).sum());
    }

    @Test
    void theStationFriendFindsGroundToStandOnBehindAPlayerWithATicket() {
        game.run("/time set 1000");
        game.run("/tp no_one_here:wheat_field 12.5 4 8.5");
        ServerPlayer player = game.getPlayer();
        player.m_146922_(0); // looking south, out of the station
        game.run("/give no_one_here:ticket");
        game.run("tick 1010");
        List<WheatFriendEntity> friends = around(WheatFriendEntity.class);
        // Cleanup comes before the assertion, so a failed count still leaves no friend, ticket or
        // wheat-field position for later tests.
        friends.forEach(Entity::m_146870_);
        player.m_150109_().f_35974_.replaceAll(stack -> ItemStack.f_41583_);
        game.run("/tp minecraft:overworld 0 4 0");
        assertEquals(1, friends.size());
    }

    @Test
    void aRescuedPetIsKeptOutOfTheMobWaves() {
        game.run("/gotocaves");
        ServerPlayer player = game.getPlayer();
        ServerLevel caves = (ServerLevel) player.f_19853_;
        game.run("/summon minecraft:wolf 2 4 2");
        Wolf wolf = around(Wolf.class).get(0);
        CompoundTag pet = new CompoundTag();
        // The wolf's data is saved to a tag and given the player's UUID as `Owner`. The wolf
        // itself is then removed, so any wolf found later can only be the one restored from the
        // saved pet.
        wolf.m_20223_(pet);
        pet.m_128362_("Owner", player.m_20148_());
        wolf.m_146870_();
        WorldAnomalyState.get(caves).addSavedPet(pet);
        game.run("tick 100");
        assertEquals(1, around(Wolf.class).size());

        // After `/despawn all` the restored pet must still be there.
        game.run("/despawn all");
        assertFalse(around(Wolf.class).isEmpty());
    }
}
