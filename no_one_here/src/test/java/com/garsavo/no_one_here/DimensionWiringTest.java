/*
 * Runs one shared game and checks how the commands, the structure dimension, its starter and
 * village chests, the reactor core and the library's book burning fit together, judged by output
 * lines and by block and entity state. Dimension commands toggle between the overworld and their
 * own dimension, so the enter helper first brings the player home from wherever the last test left
 * him, then sends him to the level he needs. villageChests, holdsPaper, near and dropBooks scan
 * the world or set it up for the checks. Tests that wait for villages or spawns run long tick
 * counts in bounded retry loops.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.entity.HimEntity;
import com.garsavo.no_one_here.entity.StillLifeEntity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModItems;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

/** The commands, the structure dimension, the reactor and the library exit as the event handler joins them, in one shared game. */
class DimensionWiringTest {
    /**
     * Shared by every test. The player's dimension and position carry over between tests, which is
     * why each test begins with enter.
     */
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    void ambientsoundAndGotostructureAnswer() {
        // Starting from the overworld, the first /gotostructure sends the player to the structure
        // and the second sends him back.
        enter(Level.f_46428_, null);
        assertTrue(game.run("/ambientsound").contains("[chat] Played ambient sound random."));
        // An unknown name is answered in chat and plays nothing.
        assertTrue(game.run("/ambientsound nosuch").contains("[chat] Unknown ambient sound: nosuch"));
        assertTrue(game.run("/gotostructure").contains("[chat] Sent to structure at"));
        assertEquals(ModDimensions.STRUCTURE_LEVEL, game.getPlayer().f_19853_.m_46472_());
        assertTrue(game.run("/gotostructure").contains("[chat] Sent to overworld at"), "again goes home");
        assertEquals(Level.f_46428_, game.getPlayer().f_19853_.m_46472_());
    }

    @Test
    void aStarterChestWithTheVillageMapWaitsNearANewcomerToTheStructureDimension() {
        ServerLevel structure = enter(ModDimensions.STRUCTURE_LEVEL, "/gotostructure");
        BlockPos feet = game.getPlayer().m_20183_(), chest = null;
        // Placed on the first tick there, or retried each second when no village could be placed yet.
        for (int second = 0; second < 10 && chest == null; second++) {
            // Each second, the box around the starting feet is searched: x and z from -12 to 12
            // and y from -4 to 6. The outer loop stops once a chest is found, or after ten
            // seconds.
            game.run("tick 20");
            for (int x = -12; x <= 12; x++) for (int y = -4; y <= 6; y++) for (int z = -12; z <= 12; z++)
                if (structure.m_7702_(feet.m_7918_(x, y, z)) instanceof ChestBlockEntity) chest = feet.m_7918_(x, y, z);
        }
        assertNotNull(chest);
        String seen = game.run("block " + chest.m_123341_() + " " + chest.m_123342_() + " " + chest.m_123343_());
        // The block command's output must list the map, the book and the bread among the chest's
        // contents.
        assertTrue(seen.contains("minecraft:filled_map") && seen.contains("minecraft:written_book") && seen.contains("minecraft:bread"), seen);
    }

    @Test
    void theStillLifeComesOnlyForWhatIsTakenFromTheFirstVillagesChest() {
        ServerLevel structure = enter(ModDimensions.STRUCTURE_LEVEL, "/gotostructure");
        List<BlockPos> villages = List.of();
        // Up to eight waits of 1600 ticks each, 12800 in all, until villageChests sees at least
        // two village chests within 200 blocks of the origin.
        for (int i = 0; i < 8 && villages.size() < 2; i++) {
            game.run("tick 1600");
            villages = villageChests(structure);
        }
        assertTrue(villages.size() >= 2, "two villages: " + villages);
        // The first village near the player got the paper; any other is the second.
        BlockPos first = villages.stream().filter(v -> holdsPaper(structure, v)).findFirst().orElse(villages.get(0));
        BlockPos second = villages.stream().filter(v -> !v.equals(first)).findFirst().orElseThrow();
        // The player stands one block above the first chest for a tick, and its paper must still
        // be there.
        game.run("/tp " + first.m_123341_() + " " + (first.m_123342_() + 1) + " " + first.m_123343_());
        game.run("tick 1");
        assertTrue(holdsPaper(structure, first));
        game.run("/tp " + second.m_123341_() + " " + (second.m_123342_() + 1) + " " + second.m_123343_());
        // After 1400 ticks by the second village, no still life may be within 128 blocks.
        game.run("tick 1400");
        assertTrue(near(StillLifeEntity.class).isEmpty(), "the second village's chest never held the items");

        ChestBlockEntity chest = (ChestBlockEntity) structure.m_7702_(first);
        // Emptying every slot of the first chest directly takes its items without any player
        // action. The still life must then come within 1400 ticks of returning there.
        for (int slot = 0; slot < chest.m_6643_(); slot++) chest.m_6836_(slot, ItemStack.f_41583_);
        game.run("/tp " + first.m_123341_() + " " + (first.m_123342_() + 1) + " " + first.m_123343_());
        game.run("tick 1400");
        assertEquals(1, near(StillLifeEntity.class).size(), "taken from the first");
    }

    @Test
    void aReactorCoreStartsOnRightClickAndThenWaitsForItsCrystal() {
        ServerLevel structure = enter(ModDimensions.STRUCTURE_LEVEL, "/gotostructure");
        // The core goes two blocks along x from the player's feet, and the same coordinate string
        // serves both place and use.
        BlockPos core = game.getPlayer().m_20183_().m_7918_(2, 0, 0);
        String at = core.m_123341_() + " " + core.m_123342_() + " " + core.m_123343_();
        game.run("place " + at + " no_one_here:reactor_core");
        assertTrue(game.run("use " + at).contains("[chat] The reactor is starting."));
        // The right click must turn the block into reactor_initialized, checked by its registry
        // id.
        assertEquals("no_one_here:reactor_initialized", net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(structure.m_8055_(core).m_60734_()).toString());
        // No waiting message may appear in the first 190 ticks and one must appear in the next 20,
        // so it comes between 191 and 210 ticks after the click.
        assertFalse(game.run("tick 190").contains("waiting for a crystal"));
        assertTrue(game.run("tick 20").contains("[chat] The reactor is waiting for a crystal."));
    }

    @Test
    void burningThreeStacksOfBooksInTheLibraryOpensADoorHome() {
        ServerLevel library = enter(ModDimensions.ENDLESS_LIBRARY_LEVEL, "/gotolibrary");
        game.run("tick 1");
        ServerPlayer player = game.getPlayer();
        player.m_146922_(0); // looking south
        BlockPos feet = player.m_20183_(), fire = feet.m_122029_();
        String place = "place " + fire.m_123341_() + " " + fire.m_123342_() + " " + fire.m_123343_() + " minecraft:fire";
        // One stack of 64 books is too few, so the first place command only answers in the action
        // bar. Two more stacks make three, and the same command then starts the burn.
        dropBooks(library, fire, 1);
        assertTrue(game.run(place).contains("[actionbar] Not enough. Three stacks."));
        dropBooks(library, fire, 2);
        assertTrue(game.run(place).contains("[actionbar] The books are burning."));
        // The 240 ticks must cover the burn's end, giving both the anger message and the door
        // message.
        String out = game.run("tick 240");
        assertTrue(out.contains("[actionbar] The library is angry.") && out.contains("[actionbar] A door opens somewhere."), out);
        // The door is looked for five blocks south of the feet, the way the player faces. The sign
        // is two blocks above the door and one step back north.
        BlockPos door = feet.m_5484_(Direction.SOUTH, 5), sign = door.m_6630_(2).m_121945_(Direction.NORTH);
        assertTrue(library.m_8055_(door).m_60713_(Blocks.f_50154_));
        assertEquals(Direction.NORTH, library.m_8055_(sign).m_61143_(WallSignBlock.f_58064_), "the sign faces the player");
        assertTrue(library.m_8055_(sign.m_121945_(Direction.SOUTH)).m_60713_(Blocks.f_50470_), "and hangs on the frame");
        out = game.run("use " + door.m_123341_() + " " + door.m_123342_() + " " + door.m_123343_());
        // Using the door must teleport to the overworld and report the click as cancelled.
        assertTrue(out.contains("[teleport] minecraft:overworld") && out.contains("cancelled"), "the click ends with the exit: " + out);
    }

    @Test
    void aBurningShelfIsTakenDownWhenThePlayerLeavesTheLibraryBeforeTheDoorOpens() {
        ServerLevel library = enter(ModDimensions.ENDLESS_LIBRARY_LEVEL, "/gotolibrary");
        game.run("tick 1");
        BlockPos feet = game.getPlayer().m_20183_(), fire = feet.m_122029_();
        List<BlockPos> open = new ArrayList<>();
        // Before the burn, records every air block in the 11 by 5 by 11 box around the feet, so
        // blocks that appear there afterwards can be told apart from the library's own.
        for (int x = -5; x <= 5; x++) for (int y = -1; y <= 3; y++) for (int z = -5; z <= 5; z++) {
            if (library.m_8055_(feet.m_7918_(x, y, z)).m_60795_()) open.add(feet.m_7918_(x, y, z));
        }
        dropBooks(library, fire, 3);
        assertTrue(game.run("place " + fire.m_123341_() + " " + fire.m_123342_() + " " + fire.m_123343_() + " minecraft:fire").contains("[actionbar] The books are burning."));
        // Exactly three of those former air spots must now hold the shelf block.
        List<BlockPos> shelf = open.stream().filter(pos -> library.m_8055_(pos).m_60713_(Blocks.f_50078_)).toList();
        assertEquals(3, shelf.size(), shelf.toString());
        // The player leaves for the overworld before the door's 240 ticks are up; one tick later
        // every shelf spot must be air again.
        enter(Level.f_46428_, null);
        game.run("tick 1");
        assertTrue(shelf.stream().allMatch(pos -> library.m_8055_(pos).m_60795_()), "the shelf column is gone from the library");
    }

    @Test
    void aFarBoomIsHeard() {
        enter(Level.f_46428_, null);
        // The boom sound must be heard from the overworld.
        assertTrue(game.run("/ambientsound caves_boom").contains("[sound] no_one_here:ambient_boom"));
    }

    // In the given level: commands toggle between the overworld and their dimension, so go home first when elsewhere.
    private static ServerLevel enter(ResourceKey<Level> target, String command) {
        ResourceKey<Level> here = game.getPlayer().f_19853_.m_46472_();
        // When the player is in another dimension, that dimension's command toggles him home
        // first. Any level that is neither rooms nor structure is taken to be the library.
        if (here != target && here != Level.f_46428_) {
            String back = here == ModDimensions.ROOMS_LEVEL ? "/gotorooms" : here == ModDimensions.STRUCTURE_LEVEL ? "/gotostructure" : "/gotolibrary";
            assertTrue(game.run(back).contains("[chat] Sent to overworld"));
        }
        // The target's command runs only when he is not there yet. A null command is used when the
        // target is the overworld, which the step above already reaches.
        if (command != null && game.getPlayer().f_19853_.m_46472_() != target) assertTrue(game.run(command).contains("[chat] Sent to"));
        assertEquals(target, game.getPlayer().f_19853_.m_46472_());
        return game.getPlayer().m_9236_();
    }

    // Chests the structure dimension filled for its villages: not empty, and without the starter chest's map.
    private static List<BlockPos> villageChests(ServerLevel level) {
        List<BlockPos> found = new ArrayList<>();
        // Checks 401 by 401 by 60 positions for chest block entities: x and z from -200 to 200
        // around the origin, and y from 40 to 99.
        for (int x = -200; x <= 200; x++) for (int z = -200; z <= 200; z++) for (int y = 40; y < 100; y++) {
            if (!(level.m_7702_(new BlockPos(x, y, z)) instanceof ChestBlockEntity chest)) continue;
            List<ItemStack> items = new ArrayList<>();
            for (int slot = 0; slot < chest.m_6643_(); slot++) if (!chest.m_8020_(slot).m_41619_()) items.add(chest.m_8020_(slot));
            // An empty chest is skipped, and so is any chest holding that item.
            if (!items.isEmpty() && items.stream().noneMatch(i -> i.m_150930_(Items.f_42573_))) found.add(new BlockPos(x, y, z));
        }
        return found;
    }

    private static boolean holdsPaper(ServerLevel level, BlockPos chest) {
        // The cast needs a container at the position, or this throws. Returns true as soon as any
        // slot holds PAPER0.
        Container c = (Container) level.m_7702_(chest);
        for (int slot = 0; slot < c.m_6643_(); slot++) if (c.m_8020_(slot).m_150930_(ModItems.PAPER0.get())) return true;
        return false;
    }

    private static <T extends Entity> List<T> near(Class<T> type) {
        ServerPlayer p = game.getPlayer();
        // Returns entities of the given type within 128 blocks of the player's block on every
        // axis, with no further filter.
        return p.m_9236_().m_6443_(type, new AABB(p.m_20183_()).m_82400_(128), e -> true);
    }

    private static void dropBooks(ServerLevel level, BlockPos at, int stacks) {
        // Each stack is one item entity of 64 books, centred on the block in x and z, at the
        // block's bottom y.
        for (int i = 0; i < stacks; i++) level.m_7967_(new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, new ItemStack(Items.f_42517_, 64)));
    }
}
