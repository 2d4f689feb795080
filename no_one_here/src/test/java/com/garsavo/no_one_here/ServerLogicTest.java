/*
 * Tests server-side rules in one debug session: the caves admitting one player at a time, caves
 * and wheat field kept or made afresh between players, the bridge watcher and clone placement, the
 * unknown cave screamer, a crossign catch and the caves' distorted houses. home puts Dev back in
 * the overworld at 0 4 0 before each test. Tests that log in Bob or Eve log them out at the end;
 * the crossign test's catch disconnects Cat instead. drop leaves an item that tests later check,
 * and player finds a logged-in player by name.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.command.GotoCavesCommand;
import com.garsavo.no_one_here.command.GotoWheatFieldCommand;
import com.garsavo.no_one_here.entity.CrossignEntity;
import com.garsavo.no_one_here.entity.DoppelgangerEntity;
import com.garsavo.no_one_here.entity.HimEntity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.worldgen.RoomsGenerator;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.Session;

// One game for all tests: each starts with Dev in the overworld and logs out the players it logs in.
class ServerLogicTest {
    private static Session game;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @BeforeEach
    void home() {
        // Runs before every test, so a test that ends somewhere else does not change where the
        // next one starts.
        game.run("/tp minecraft:overworld 0 4 0");
    }

    @Test
    void gotocavesInTheCavesGoesBackToTheOverworld() {
        ServerPlayer dev = game.getPlayer();
        game.run("/gotocaves");
        // The first /gotocaves enters the caves; the second, given inside them, returns to the
        // overworld.
        assertTrue(game.run("/gotocaves").contains("[chat] Sent to overworld"));
        assertEquals(Level.f_46428_, dev.f_19853_.m_46472_());
    }

    @Test
    void anOccupiedExclusiveDimensionRefusesASecondPlayerWhoStaysWhereTheyAre() {
        game.run("/gotocaves");
        game.run("login Bob");
        ServerPlayer bob = player("Bob");
        Vec3 before = bob.m_20182_();
        // A null result is the refusal, and Bob's position must not have moved at all, to the
        // exact double.
        assertNull(GotoCavesCommand.enterCaves(bob));
        assertEquals(Level.f_46428_, bob.f_19853_.m_46472_());
        assertEquals(0.0, bob.m_20238_(before));

        // Once Dev is out, Bob gets in; now Dev's /gotocaves is refused without a word.
        game.run("/gotocaves");
        assertNotNull(GotoCavesCommand.enterCaves(bob));
        // Dev is refused without a single chat line and stays in the overworld.
        assertFalse(game.run("/gotocaves").contains("[chat]"));
        assertEquals(Level.f_46428_, game.getPlayer().f_19853_.m_46472_());
        game.run("logout Bob");
    }

    @Test
    void theSamePlayerComingBackFindsTheCavesAsTheyLeftThem() {
        game.run("/gotocaves");
        // An item is left in the caves, then Dev goes out and back in; m_213877_ on it must stay
        // false, so the caves were kept for the same player.
        ItemEntity left = drop(game.getPlayer().m_9236_());
        game.run("/gotocaves");
        game.run("/gotocaves");
        assertFalse(left.m_213877_());
    }

    @Test
    void aPendingResetRunsOnceForTheNextPlayerAndNotAgainWhileTheirEntryIsQueued() {
        ServerLevel wheat = game.getServer().m_129880_(ModDimensions.WHEAT_FIELD_LEVEL);
        game.run("login Eve");
        ServerPlayer eve = player("Eve");
        // Eve is moved straight into the field, without the command, to leave an item and set a
        // block at 2 5 2, and then straight back to the overworld level.
        eve.m_8999_(wheat, 0.5, 4, 0.5, 0, 0);
        ItemEntity left = drop(wheat);
        game.run("as Eve /setblock 2 5 2 minecraft:oak_planks");
        eve.m_8999_(game.getServer().m_129783_(), 0.5, 4, 0.5, 0, 0);
        game.run("tick 2"); // the field's chunks unload into its folder

        // Dev's /gotowheatfield brings the preparing message. m_213877_ on Eve's item must then be
        // true, and the block at 2 5 2 must no longer match the one Eve set.
        assertTrue(game.run("/gotowheatfield").contains("The field is being prepared."));
        assertTrue(left.m_213877_());
        assertFalse(wheat.m_8055_(new BlockPos(2, 5, 2)).m_60713_(Blocks.f_50705_), "the field comes back as it was made");
        // The entry (queued, the gate asked again every tick) finds what came after the reset still there.
        ItemEntity brought = drop(wheat);
        // An item dropped after the reset must survive 5 ticks of the queued entry, with the
        // waiting still planned before and after, so the reset does not run again.
        assertTrue(WorldAnomalyState.get(wheat).isWheatWaitingPlanned());
        game.run("tick 5");
        assertFalse(brought.m_213877_());
        assertTrue(WorldAnomalyState.get(wheat).isWheatWaitingPlanned());
        // Ends Dev's queued entry directly through finishWheatFieldTransition before Eve logs out.
        GotoWheatFieldCommand.finishWheatFieldTransition(game.getPlayer());
        game.run("logout Eve");
    }

    @Test
    void cavesMadeAfreshForTheNextPlayerGetTheirBedrockShellAgain() {
        ServerLevel caves = game.getServer().m_129880_(ModDimensions.ENDLESS_CAVES_LEVEL);
        BlockPos shell = new BlockPos(0, caves.m_141937_() + 4, 0); // the shell's full layer
        game.run("/gotocaves");
        // 40 ticks after entry the shell block is there. Dev then leaves and 2 ticks pass, and
        // Eve's entry makes the caves afresh: the block is gone at once and is back 40 ticks
        // later.
        game.run("tick 40");
        assertTrue(caves.m_8055_(shell).m_60713_(Blocks.f_50752_));
        game.run("/gotocaves");
        game.run("tick 2"); // the caves' chunks unload into their folder
        game.run("login Eve");
        ServerPlayer eve = player("Eve");
        assertNotNull(GotoCavesCommand.enterCaves(eve));
        assertFalse(caves.m_8055_(shell).m_60713_(Blocks.f_50752_), "made afresh");
        game.run("tick 40");
        assertTrue(caves.m_8055_(shell).m_60713_(Blocks.f_50752_));
        game.run("logout Eve");
    }

    @Test
    void roomsbridgewatcherPutsHimOnABridgeInRangeAndFailsOutsideTheRooms() {
        // Given in the overworld, the command finds no place for the watcher.
        assertTrue(game.run("/roomsbridgewatcher").contains("[chat] No place for the watcher."));

        long seed = game.getServer().m_129880_(ModDimensions.ROOMS_LEVEL).m_7328_();
        BlockPos bridge = null;
        // Scans feet heights floor by floor, from floor 0 up to CEILING_Y, and x and z from -64 to
        // 64. It stops at the first bridge spawn the generator reports for this seed, and the
        // labelled break leaves all three loops.
        search:
        for (int y = RoomsGenerator.feetYForFloor(0); y < RoomsGenerator.CEILING_Y; y += RoomsGenerator.FLOOR_STEP)
            for (int x = -64; x <= 64; x++)
                for (int z = -64; z <= 64; z++)
                    if (RoomsGenerator.isBridgeSpawn(seed, x, y, z)) {
                        bridge = new BlockPos(x, y, z);
                        break search;
                    }
        assertNotNull(bridge);
        // Dev stands 25 blocks east of that spot, and the watcher's horizontal distance is then
        // checked to lie from 19 to 31.
        game.run("/tp no_one_here:rooms " + (bridge.m_123341_() + 25) + " " + bridge.m_123342_() + " " + bridge.m_123343_());
        assertTrue(game.run("/roomsbridgewatcher").contains("[chat] The watcher is on the bridge."));
        ServerPlayer dev = game.getPlayer();
        // get(0) takes the first HimEntity within 32 blocks; an empty list throws here.
        HimEntity him = dev.f_19853_.m_45976_(HimEntity.class, new AABB(dev.m_20183_()).m_82400_(32)).get(0);
        double distance = Math.hypot(him.m_20185_() - dev.m_20185_(), him.m_20189_() - dev.m_20189_());
        assertTrue(distance >= 19 && distance <= 31, "distance " + distance);
        // The watcher's own block must be a bridge spawn, not necessarily the one found above.
        assertTrue(RoomsGenerator.isBridgeSpawn(seed, him.m_20183_().m_123341_(), him.m_20183_().m_123342_(), him.m_20183_().m_123343_()));
        him.m_146870_();
    }

    @Test
    void cavescreamerUnknownRunsItsSequenceThenSendsThePlayerToAnUnvisitedDimension() {
        ServerPlayer dev = game.getPlayer();
        // Only the library is left unvisited.
        for (String seen : List.of("rooms", "structure", "wheat_field"))
            dev.getPersistentData().m_128379_("no_one_here.visited_dimension.no_one_here:" + seen, true);
        game.run("/gotocaves");
        game.run("/setblock 2 4 2 minecraft:torch");
        assertTrue(game.run("/cavescreamer unknown").contains("Unknown cave screamer triggered."));
        game.run("tick 1");
        // The torch set at 2 4 2 must be air one tick after the trigger.
        assertTrue(game.run("block 2 4 2").contains("minecraft:air"));
        String sounds = game.run("tick 60");
        // Counts the sound lines for SoundEvents.f_11993_ by splitting on them: 10 lines give 11
        // pieces, minus one. Pattern.quote keeps the brackets and dots literal.
        assertEquals(10, sounds.split(Pattern.quote("[sound] " + SoundEvents.f_11993_.m_11660_() + " "), -1).length - 1, sounds);
        assertTrue(sounds.contains("[sound] no_one_here:portal_broken"), sounds);
        // After 1 + 60 + 179 = 240 ticks Dev is still in the caves; 3 more ticks, 243 in all, put
        // Dev in the library.
        game.run("tick 179");
        assertEquals(ModDimensions.ENDLESS_CAVES_LEVEL, dev.f_19853_.m_46472_());
        game.run("tick 3");
        assertEquals(ModDimensions.ENDLESS_LIBRARY_LEVEL, dev.f_19853_.m_46472_());
    }

    @Test
    void aCrossignCatchEndsTheWheatRunAndRoutesTheCaughtPlayerOut() {
        ServerLevel wheat = game.getServer().m_129880_(ModDimensions.WHEAT_FIELD_LEVEL);
        game.run("login Cat");
        ServerPlayer cat = player("Cat");
        cat.m_8999_(wheat, 40.5, 4, 40.5, 0, 0);
        WorldAnomalyState state = WorldAnomalyState.get(wheat);
        state.setVisitedWheatField(true);
        // The waiting and house targets are set 250 blocks to either side, so both are planned
        // before the catch and the asserts below can tell which one is cleared.
        state.setWheatWaitingTarget(250, 0);
        state.setWheatHouseTarget(-250, 0);
        CrossignEntity crossign = ModEntities.CROSSIGN.get().m_20615_(wheat);
        // The crossign starts 2 blocks east of Cat at the same height. The loop allows up to 40
        // single ticks and stops at the first [disconnect] line.
        crossign.m_7678_(42.5, 4, 40.5, 0, 0);
        wheat.m_7967_(crossign);

        String out = "";
        for (int i = 0; i < 40 && !out.contains("[disconnect]"); i++) out = game.run("tick 1");
        assertTrue(out.contains("[disconnect] Cat: It caught you."), out);
        // After the catch Cat is in some other level, the visit flag and the waiting plan are
        // cleared, and the house plan is kept.
        assertNotEquals(ModDimensions.WHEAT_FIELD_LEVEL, cat.f_19853_.m_46472_());
        assertFalse(state.hasVisitedWheatField());
        assertFalse(state.isWheatWaitingPlanned());
        assertTrue(state.isWheatHousePlanned(), "the wheat house stays where it is");
    }

    @Test
    void createcloneStandsTwoBlocksBehindThePlayerAtNegativeCoordinatesToo() {
        // A /tp with no dimension keeps Dev in the overworld, at x 0.5 and z 0.5.
        game.run("/tp 0.5 4 0.5");
        ServerPlayer dev = game.getPlayer();
        dev.m_146922_(0); // looking south: behind is toward -z
        assertTrue(game.run("/createclone").contains("[chat] Spawning a clone."));
        List<DoppelgangerEntity> clones = List.of();
        // Looks every 20 ticks, up to 600 ticks in all, for a DoppelgangerEntity within 16 blocks.
        for (int i = 0; i < 30 && clones.isEmpty(); i++) {
            game.run("tick 20");
            clones = dev.m_9236_().m_45976_(DoppelgangerEntity.class, new AABB(dev.m_20183_()).m_82400_(16));
        }
        assertEquals(1, clones.size());
        // Exactly two blocks away, to within 0.001. Behind lies toward -z, so the clone stands at
        // z 0.5 - 2 = -1.5, a negative coordinate.
        assertEquals(2.0, dev.m_20270_(clones.get(0)), 0.001);
        game.run("tick 60");
        assertFalse(clones.get(0).m_213877_(), "still there, not caught at once");
        clones.get(0).m_146870_();
    }

    @Test
    void aDelayedSpawnhimFiresOnlyInTheOverworld() {
        // 2 seconds is 40 ticks. Dev is in the caves by then, and after 41 ticks there must be no
        // "Him appeared" line and no HimEntity within 64 blocks of Dev.
        assertTrue(game.run("/spawnhim 2").contains("Him will appear in 2 seconds"));
        game.run("/gotocaves");
        String out = game.run("tick 41");
        ServerPlayer dev = game.getPlayer();
        assertFalse(out.contains("Him appeared"), out);
        assertTrue(dev.m_9236_().m_45976_(HimEntity.class, new AABB(dev.m_20183_()).m_82400_(64)).isEmpty());
        game.run("/gotocaves");
    }

    @Test
    void aDistortedHouseLandsCentredOnTheSpotCheckedForItWhateverItsTurn() {
        game.run("/gotocaves");
        // Stone at y 49 from x 0 to 20 makes a one-block-wide walk under y 50.
        for (int x = 0; x <= 20; x++) game.run("/setblock " + x + " 49 0 minecraft:stone");
        game.run("/tp 0.5 50 0.5");
        ServerPlayer dev = game.getPlayer();
        // A bridge in the air: its far end, 20 50 0, is the only standing spot 20 or more blocks away.
        for (int house = 0; house < 3; house++) {
            List<BlockPos> placed = new ArrayList<>();
            for (int check = 0; check < 60 && placed.isEmpty(); check++) {
                // A next-check time of 0 makes a check due on every tick, for up to 60 ticks per
                // house.
                dev.getPersistentData().m_128356_("no_one_here.endless_caves_structure_anomaly_next_check", 0L);
                game.run("tick 1");
                // Any non-air block in x 8 to 32, y 50 to 62 and z -12 to 12 counts as placed. The
                // walk at y 49 lies below this box.
                for (int x = 8; x <= 32; x++) for (int y = 50; y <= 62; y++) for (int z = -12; z <= 12; z++)
                    if (!dev.f_19853_.m_8055_(new BlockPos(x, y, z)).m_60795_()) placed.add(new BlockPos(x, y, z));
            }
            assertFalse(placed.isEmpty());
            IntSummaryStatistics xs = placed.stream().mapToInt(BlockPos::m_123341_).summaryStatistics();
            IntSummaryStatistics zs = placed.stream().mapToInt(BlockPos::m_123343_).summaryStatistics();
            // The midpoint of the placed blocks' extents must lie within 1.5 of the far end, 20
            // and 0. For example, x from 16 to 24 gives a midpoint of 20.
            assertEquals(20.0, (xs.getMin() + xs.getMax()) / 2.0, 1.5, "x " + placed);
            assertEquals(0.0, (zs.getMin() + zs.getMax()) / 2.0, 1.5, "z " + placed);
            // Clearing each house back to air makes the far end the only standing spot again for
            // the next of the three houses.
            for (BlockPos p : placed) game.run("/setblock " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_() + " minecraft:air");
        }
        game.run("/gotocaves");
    }

    private static ServerPlayer player(String name) {
        return game.getServer().m_6846_().m_11314_().stream().filter(p -> p.m_36316_().getName().equals(name)).findFirst().orElseThrow();
    }

    private static ItemEntity drop(ServerLevel level) {
        // An item at 3.5 4 3.5 in the given level. Tests then check m_213877_ on it to tell a kept
        // level from a reset one.
        ItemEntity item = new ItemEntity(level, 3.5, 4, 3.5, new ItemStack(Items.f_42416_));
        level.m_7967_(item);
        return item;
    }
}
