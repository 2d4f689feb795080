/*
 * Exercises the rooms' event wiring in one shared session whose tests run in @Order sequence.
 * atSpot puts the player at a fixed spot facing south. It enters the rooms only when the player is
 * outside, and only then records the entry game time in entered, which the timed tests measure
 * their limits against. tickUntil advances 20 ticks at a time and fails on any [error] output.
 * near gathers entities around the player and cube gathers block positions around a point. The
 * last test leaves and re-enters, so the fresh timers it needs do not disturb the tests before it.
 */
package com.garsavo.no_one_here;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garsavo.no_one_here.block.ExternalRadioBlock;
import com.garsavo.no_one_here.entity.CrawlerEntity;
import com.garsavo.no_one_here.entity.WheatFriendEntity;
import com.garsavo.no_one_here.registry.ModDimensions;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Launcher;
import standin.Session;

/**
 * The rooms' events, lever and broadcaster exit as the event handler joins them, in one shared game.
 * Every test stands at one spot of the seed-0 rooms: a hall on floor 3 (feet y 26), open around,
 * with a wall 5 blocks to the north. The order only saves ticks: the timed events share one stay,
 * and the exit, which leaves the rooms and so restarts their timers, comes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RoomsWiringTest {
    /**
     * X and Z are block centres, so /tp lands mid-block. BlockPos rounds them down to the block at
     * -37, 26, 23.
     */
    private static final double X = -36.5, Y = 26, Z = 23.5;
    private static Session game;
    /**
     * Rooms game time at the last entry made through atSpot. It is kept while the player stays
     * inside, so tests 2 to 6 count their limits from one entry.
     */
    private static long entered;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("no_one_here.debug", "true");
        game = Launcher.start(Files.createTempDirectory("world"));
    }

    @Test
    @Order(1)
    void clickingALeverSetsTheLampsAroundItAndItsRadio() {
        ServerLevel rooms = atSpot();
        BlockPos lever = null;
        // Keeps the last lever that cube lists within radius 16. cube runs x, then y, then z, so
        // with several levers the one furthest along that order wins.
        for (BlockPos p : cube(new BlockPos(X, Y, Z), 16)) if (rooms.m_8055_(p).m_60734_() instanceof LeverBlock) lever = p;
        assertNotNull(lever, "the generated lamp control near the spot");
        // Two clicks switch the lever one way and back. After each click the radio packet must be
        // sent, and every lamp within 20 blocks of the lever must have f_61443_ equal to the
        // lever's f_61448_.
        for (int click = 0; click < 2; click++) {
            String out = game.run("use " + lever.m_123341_() + " " + lever.m_123342_() + " " + lever.m_123343_());
            assertTrue(out.contains("WallRadioSoundPacket"), out);
            boolean on = rooms.m_8055_(lever).m_61143_(BlockStateProperties.f_61448_);
            List<BlockState> lamps = cube(lever, 20).stream().map(rooms::m_8055_).filter(s -> s.m_60713_(Blocks.f_50261_)).toList();
            assertFalse(lamps.isEmpty());
            assertTrue(lamps.stream().allMatch(s -> s.m_61143_(BlockStateProperties.f_61443_) == on), "every lamp follows the lever, powered " + on);
        }
    }

    @Test
    @Order(2)
    void aTraderFallsWithTwoLlamasOnceTheFallIsDueAndThePlayerWalks() {
        atSpot();
        // Due as the service stores it: the game time of the next fall in the player's data.
        game.getPlayer().getPersistentData().m_128356_("no_one_here.rooms_trader_fall_cooldown_until", 1L);
        // The cooldown stored as game time 1 is already past, so the fall is due. Up to 1600
        // walking ticks are allowed for a trader to come within 12 blocks.
        for (int i = 0; i < 1600 && near(WanderingTrader.class, 12, e -> true).isEmpty(); i++) walkATick(i);
        List<WanderingTrader> traders = near(WanderingTrader.class, 12, e -> true);
        assertEquals(1, traders.size());
        assertTrue(traders.get(0).m_20186_() > Y + 3, "it comes out of the ceiling");
        List<TraderLlama> llamas = near(TraderLlama.class, 12, e -> true);
        assertEquals(2, llamas.size());
        // 20 ticks later the trader and both llamas must stand at the player's feet height, Y.
        game.run("tick 20");
        for (Entity fallen : List.of(traders.get(0), llamas.get(0), llamas.get(1))) assertEquals(Y, fallen.m_20186_(), "it lands on the floor");
    }

    @Test
    @Order(3)
    void aCrawlerComesToARadioTunedToTheGasStoveOutOfSight() {
        // Its timed spawn (due 4800-8400 ticks in, then a 1-in-12 roll per 400 walking ticks) is out of
        // a test's reach; its other trigger is a powered radio on the gas stove's frequency 8, out of sight.
        ServerLevel rooms = atSpot();
        // The radio stands 9 blocks north of the spot at z 23. The player is first moved to z
        // 16.5, near it, to place and use it.
        BlockPos radio = new BlockPos(-37, 26, 14);
        game.run("/tp -36.5 26 16.5");
        game.run("place -37 26 14 no_one_here:external_radio");
        assertTrue(game.run("use -37 26 14").contains("[screen] ExternalRadioScreen"));
        // Eight clicks at the ">" position must leave the block's FREQUENCY at 8, as the next
        // assert checks.
        for (int i = 0; i < 8; i++) game.run("click left 253 140"); // its ">"
        game.run("press escape");
        assertEquals(8, rooms.m_8055_(radio).m_61143_(ExternalRadioBlock.FREQUENCY));
        atSpot(); // 9 blocks from the radio, which is behind
        StringBuilder heard = new StringBuilder();
        // Waits up to 2000 game ticks for a crawler within 40 blocks, keeping all output so the
        // radio's sound packet can be looked for in it.
        long until = rooms.m_46467_() + 2000;
        tickUntil(() -> !near(CrawlerEntity.class, 40, e -> true).isEmpty() || rooms.m_46467_() >= until, heard);
        List<CrawlerEntity> crawlers = near(CrawlerEntity.class, 40, e -> true);
        assertEquals(1, crawlers.size());
        // Distance squared against 25, so within 5 blocks of the radio's centre.
        assertTrue(crawlers.get(0).m_20238_(Vec3.m_82512_(radio)) <= 5 * 5, "it lies by the radio");
        // By the time the crawler is there, the radio reads frequency 11, no longer the 8 set
        // above.
        assertEquals(11, rooms.m_8055_(radio).m_61143_(ExternalRadioBlock.FREQUENCY));
        assertTrue(heard.toString().contains("ExternalRadioSoundPacket"), heard.toString());
        // crawlerRadioPlaying reads the sounds the client side of the session is playing, so this
        // checks what the player hears and not only the packet.
        assertTrue(crawlerRadioPlaying());
        // Leaving the rooms, far from where their radio stands, stops it for the player.
        game.run("/tp minecraft:overworld 200 4 200");
        game.run("tick 1");
        assertFalse(crawlerRadioPlaying());
        crawlers.get(0).m_146870_(); // gone before anyone comes back and wakes it
    }

    @Test
    @Order(4)
    void theStillLifePaintingHangsBehindThePlayer() {
        atSpot();
        // The painting must turn up before 12000 ticks after entry; past that the loop ends and
        // the size check fails.
        tickUntil(() -> !near(Painting.class, 12, e -> true).isEmpty() || rooms().m_46467_() - entered >= 12000, null);
        List<Painting> paintings = near(Painting.class, 12, e -> true);
        assertEquals(1, paintings.size());
        // The player faces south, toward +z, so behind means a z smaller than Z.
        assertTrue(paintings.get(0).m_20189_() < Z, "behind, to the north");
        // Its rotation must equal the value Direction.SOUTH gives, the way the player faces.
        assertEquals(Direction.SOUTH.m_122435_(), paintings.get(0).m_146908_(), "facing the player");
    }

    @Test
    @Order(5)
    void aSilentGhostTurnsUpBehindThePlayer() {
        atSpot();
        // The ghost is due within 9700 ticks of the same entry the earlier tests counted from.
        tickUntil(() -> !near(WheatFriendEntity.class, 16, WheatFriendEntity::isGhostAppearance).isEmpty() || rooms().m_46467_() - entered >= 9700, null);
        List<WheatFriendEntity> ghosts = near(WheatFriendEntity.class, 16, WheatFriendEntity::isGhostAppearance);
        assertEquals(1, ghosts.size());
        assertTrue(ghosts.get(0).m_20189_() < Z - 4, "behind, to the north");
    }

    @Test
    @Order(6)
    void theTimeLoopStandInGuardsItsFloorAndSwapsPlacesWhenSeen() {
        atSpot();
        // Matches a WheatFriendEntity that is not the ghost and whose appearance name is Dev, the
        // player's name.
        Predicate<WheatFriendEntity> standIn = e -> !e.isGhostAppearance() && "Dev".equals(e.getAppearanceName());
        tickUntil(() -> !near(WheatFriendEntity.class, 40, standIn).isEmpty() || rooms().m_46467_() - entered >= 12500, null);
        List<WheatFriendEntity> standIns = near(WheatFriendEntity.class, 40, standIn);
        assertEquals(1, standIns.size());
        BlockPos floor = standIns.get(0).m_20183_().m_7495_();
        BlockPos aside = floor.m_7918_(2, 0, 0);
        // Breaking the block under the entity is cancelled, while the block two to the east breaks
        // normally. That block is then put back as stone, so the floor stays whole.
        assertTrue(game.run("break " + floor.m_123341_() + " " + floor.m_123342_() + " " + floor.m_123343_()).contains("cancelled"));
        assertTrue(game.run("break " + aside.m_123341_() + " " + aside.m_123342_() + " " + aside.m_123343_()).contains("removed"));
        game.run("place " + aside.m_123341_() + " " + aside.m_123342_() + " " + aside.m_123343_() + " minecraft:stone");

        ServerPlayer player = game.getPlayer();
        // Turns the player's eye toward a point 1.4 above the entity. Yaw is atan2(-dx, dz) and
        // pitch is -atan2(dy, horizontal distance), both in degrees. An entity due east (dx > 0,
        // dz 0) gives a yaw of -90.
        Vec3 to = standIns.get(0).m_20182_().m_82520_(0, 1.4, 0).m_82546_(player.m_146892_());
        player.m_146922_((float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)));
        player.m_146926_((float) Math.toDegrees(-Math.atan2(to.f_82480_, Math.hypot(to.f_82479_, to.f_82481_))));
        // Each 25-tick wait must carry one cinematic packet, one per swap, with the player slowed
        // during the first. After the second wait, nothing within 40 blocks matches standIn.
        String out = game.run("tick 25");
        assertTrue(out.contains("RoomsTimeLoopCinematicPacket"), out);
        assertNotNull(player.m_21124_(MobEffects.f_19597_), "slowed while it happens");
        out = game.run("tick 25");
        assertTrue(out.contains("RoomsTimeLoopCinematicPacket"), out);
        assertTrue(near(WheatFriendEntity.class, 40, standIn).isEmpty(), "both stand-ins are gone after the second swap");
    }

    @Test
    @Order(7)
    void aMatchingBroadcasterTakesThePlayerThroughTheInBetweenAndBack() {
        atSpot();
        // A 3 by 3 pad of redstone blocks at y 26 around -33, 24, with the broadcaster above it at
        // y 27 and iron bars on top.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) game.run("place " + (-33 + dx) + " 26 " + (24 + dz) + " minecraft:redstone_block");
        game.run("place -33 27 24 no_one_here:rooms_broadcaster");
        game.run("place -33 28 24 minecraft:iron_bars");
        // With three torches around the broadcaster, use gives an action-bar reply but is not
        // cancelled. The fourth torch at -33 27 23 makes the next use cancelled, and that use
        // starts the exit.
        for (String torch : new String[] {"-32 27 24", "-34 27 24", "-33 27 25"}) game.run("place " + torch + " minecraft:redstone_torch");
        String out = game.run("use -33 27 24");
        assertFalse(out.contains("cancelled"), "three torches are not the exit: " + out);
        assertTrue(out.contains("[actionbar]"), out);
        game.run("place -33 27 23 minecraft:redstone_torch");
        assertTrue(game.run("use -33 27 24").contains("cancelled"));

        // 340 ticks cover the two connection messages, the teleport to in_between and the red_sun
        // sound.
        out = game.run("tick 340");
        assertTrue(out.contains("[chat] Connecting...") && out.contains("[chat] Connection established."), out);
        assertTrue(out.contains("[teleport] no_one_here:in_between") && out.contains("[sound] no_one_here:red_sun"), out);
        // An empty reply means the command printed nothing at all while in the in-between.
        assertEquals("", game.run("/gotorooms"), "commands are refused in the in-between");
        assertTrue(game.run("break 0 0 0").contains("cancelled"));
        assertTrue(game.run("place 1 1 1 minecraft:stone").contains("cancelled"));
        assertEquals(ModDimensions.IN_BETWEEN_LEVEL, game.getPlayer().f_19853_.m_46472_());

        // 5600 more ticks run the in-between through to the title overlay, the closing text and
        // the teleport to the overworld.
        out = game.run("tick 5600");
        assertTrue(out.contains("InBetweenTitleOverlayPacket") && out.contains("[text] You left."), out);
        assertTrue(out.contains("[teleport] minecraft:overworld"), out);
        assertTrue(game.run("/gotorooms").contains("[chat] Sent to rooms"), "commands work again");
    }

    @Test
    @Order(8)
    void leavingTheRoomsTakesTheGhostAndTheTimeLoopStandInAlong() {
        game.run("/gotorooms"); // out, to come back in at the spot with the events' timers fresh
        atSpot();
        Predicate<WheatFriendEntity> ghost = WheatFriendEntity::isGhostAppearance, standIn = ghost.negate();
        // Waits for both a ghost and a non-ghost WheatFriendEntity within 40 blocks, or 12500
        // ticks. Because the player came in from outside, atSpot reset entered, so the limit
        // counts from this entry.
        tickUntil(() -> !near(WheatFriendEntity.class, 40, ghost).isEmpty() && !near(WheatFriendEntity.class, 40, standIn).isEmpty()
                || rooms().m_46467_() - entered >= 12500, null);
        assertEquals(2, near(WheatFriendEntity.class, 40, e -> true).size());
        // One /gotorooms leaves and one tick lets the departure act. The rooms level itself, not
        // the player's new one, must then hold no WheatFriendEntity within 64 blocks of the spot.
        game.run("/gotorooms");
        game.run("tick 1");
        assertTrue(rooms().m_6443_(WheatFriendEntity.class, new AABB(new BlockPos(X, Y, Z)).m_82400_(64), e -> true).isEmpty());
    }

    private static boolean crawlerRadioPlaying() {
        // Compares each playing sound's m_7904_ text exactly with
        // no_one_here:external_radio_crawler.
        return game.getMinecraft().m_91106_().playing.stream().anyMatch(s -> s.m_7904_().toString().equals("no_one_here:external_radio_crawler"));
    }

    // At the spot in the rooms, looking south; entering the rooms first when the player is elsewhere.
    private static ServerLevel atSpot() {
        // entered changes only on a real entry, so a call made inside the rooms keeps the earlier
        // time.
        if (game.getPlayer().f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            assertTrue(game.run("/gotorooms").contains("[chat] Sent to rooms"));
            entered = rooms().m_46467_();
        }
        game.run("/tp " + X + " " + Y + " " + Z);
        // The two zero rotations give the south-facing, level view that "behind" and "in front"
        // refer to in the tests.
        game.getPlayer().m_146922_(0);
        game.getPlayer().m_146926_(0);
        return rooms();
    }

    private static ServerLevel rooms() {
        return game.getServer().m_129880_(ModDimensions.ROOMS_LEVEL);
    }

    // Ticks 20 at a time until done; what was printed goes to heard.
    private static void tickUntil(BooleanSupplier done, StringBuilder heard) {
        // The condition is checked before each step, so one that is already true costs no ticks.
        // One that never turns true would loop forever, which is why every caller adds a time
        // limit of its own.
        while (!done.getAsBoolean()) {
            String out = game.run("tick 20");
            assertFalse(out.contains("[error]"), out);
            if (heard != null) heard.append(out);
        }
    }

    // One tick of walking on the spot: 0.2 blocks east or back.
    private static void walkATick(int i) {
        // Even steps move 0.2 east and odd steps move 0.2 back, so the player moves every tick yet
        // ends each pair where they began.
        game.run(i % 2 == 0 ? "/tp ~0.2 ~ ~" : "/tp ~-0.2 ~ ~");
        game.run("tick 1");
    }

    private static <T extends Entity> List<T> near(Class<T> type, double r, Predicate<T> filter) {
        ServerPlayer p = game.getPlayer();
        // The box is built around the player's block and widened by r through m_82400_. filter
        // decides which entities of the given type are kept.
        return p.m_9236_().m_6443_(type, new AABB(p.m_20183_()).m_82400_(r), filter);
    }

    private static List<BlockPos> cube(BlockPos c, int r) {
        List<BlockPos> all = new ArrayList<>();
        // Keeps offsets inside a sphere of radius r. For r 16, the offset (16, 0, 0) is kept but
        // (12, 12, 0) is not, since 144 + 144 = 288 is more than 256.
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++)
            if (x * x + y * y + z * z <= r * r) all.add(c.m_7918_(x, y, z));
        return all;
    }
}
