/*
 * Runs a one-time crawler scene for each player in the rooms dimension. A powered radio block is
 * set to CRAWLER_FREQUENCY, a CrawlerEntity is spawned near it, and the radio sound starts for
 * players within 64 blocks. tickPlayer keeps a Scene per UUID in the instance map scenes. There
 * are two routes to a spawn: a powered GAS_STOVE_FREQUENCY radio out of the player's view, or a
 * random open spot 10–34 blocks away with a radio placed there. Once crawlerId is set, tickActive
 * watches for the crawler to disappear or die, then stops the radio. A persistent DONE_TAG flag,
 * set on each spawn, blocks later automatic spawns, though forceTrigger ignores it.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.block.ExternalRadioBlock;
import com.garsavo.no_one_here.entity.CrawlerEntity;
import com.garsavo.no_one_here.network.ExternalRadioSoundPacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.worldgen.RoomsGenerator;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class RoomsCrawlerEventService {
    private static final String DONE_TAG = "no_one_here.rooms_crawler_event_done";
    private static final int MIN_DELAY_TICKS = 4800;
    private static final int MAX_DELAY_TICKS = 8400;
    private static final int GAS_SCAN_INTERVAL_TICKS = 40;
    private static final double MIN_DISTANCE = 10.0D;
    private static final double MAX_DISTANCE = 34.0D;
    private static final double SOUND_RANGE_SQR = 64.0D * 64.0D;
    private static final double RADIO_MIN_DISTANCE_SQR = 8.0D * 8.0D;
    private static final double PLAYER_FOV_DOT = 0.42D;
    /**
     * Keyed by player UUID. Entries are created lazily by tickPlayer and replaced with new Scene
     * objects rather than reset.
     */
    private final Map<UUID, Scene> scenes = new HashMap<>();

    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            removeScene(player);
            return;
        }

        // A new scene waits nextDelay ticks, between 4800 and 8400, before the random route may
        // fire.
        Scene scene = scenes.computeIfAbsent(player.m_20148_(), ignored -> new Scene(level.m_46467_() + nextDelay(player)));
        // The active check comes before hasCompleted, so a player who is already flagged still has
        // their crawler watched.
        if (scene.crawlerId != null) {
            tickActive(level, player, scene);
            return;
        }
        if (hasCompleted(player)) {
            return;
        }

        // The first call sees the Double.MAX_VALUE sentinel and counts as not moving. The middle
        // coordinate comes from the player, so only the stored X and Z can differ.
        boolean moving = scene.lastX != Double.MAX_VALUE && player.m_20275_(scene.lastX, player.m_20186_(), scene.lastZ) > 0.0125D;
        scene.lastX = player.m_20185_();
        scene.lastZ = player.m_20189_();

        // gasScanTicks starts at 0, so the first eligible call scans. After the reset to 40, the
        // test sees 40 down to 1 and then 0, so scans are 41 calls apart. This route needs neither
        // movement nor the spawn delay.
        if (scene.gasScanTicks-- <= 0) {
            scene.gasScanTicks = GAS_SCAN_INTERVAL_TICKS;
            if (tryTriggerGasRadio(level, player, scene)) {
                return;
            }
        }

        if (!moving || level.m_46467_() < scene.nextSpawnTick) {
            return;
        }
        // The random route fires only when m_188503_(12) returns 0. A failed roll or failed spawn
        // retries 400 ticks later, and this overwrites the 600-tick delay that spawnEvent sets
        // when no spot is found.
        if (level.f_46441_.m_188503_(12) == 0 && spawnEvent(level, player, scene)) {
            return;
        }
        scene.nextSpawnTick = level.m_46467_() + 400L;
    }

    public void onPlayerLoggedOut(ServerPlayer player) {
        removeScene(player);
    }

    /**
     * Skips DONE_TAG, movement and the delay. Any existing scene is removed first, which stops its
     * radio. If no spot is found, the new scene stays in place with its 600-tick retry.
     */
    public boolean forceTrigger(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            return false;
        }
        removeScene(player);
        Scene scene = new Scene(level.m_46467_());
        scenes.put(player.m_20148_(), scene);
        return spawnEvent(level, player, scene);
    }

    /**
     * Places the crawler at the centre of spot.crawlerPos, with its yaw taken from
     * spot.facing.m_122424_(). An existing ExternalRadioBlock keeps its FACING; otherwise a
     * default radio facing spot.facing is placed.
     */
    private boolean spawnEvent(ServerLevel level, ServerPlayer player, Scene scene) {
        SpawnSpot spot = findSpawnSpot(level, player);
        if (spot == null) {
            scene.nextSpawnTick = level.m_46467_() + 600L;
            return false;
        }

        CrawlerEntity crawler = ModEntities.CRAWLER.get().m_20615_(level);
        // This returns false without touching nextSpawnTick, so tickPlayer applies its 400-tick
        // retry.
        if (crawler == null) {
            return false;
        }

        BlockState radio = level.m_8055_(spot.radioPos);
        if (!(radio.m_60734_() instanceof ExternalRadioBlock)) {
            radio = No_one_here.EXTERNAL_RADIO.get().m_49966_()
                    .m_61124_(ExternalRadioBlock.FACING, spot.facing);
        }
        radio = radio.m_61124_(ExternalRadioBlock.POWERED, true)
                .m_61124_(ExternalRadioBlock.FREQUENCY, ExternalRadioBlock.CRAWLER_FREQUENCY);
        level.m_7731_(spot.radioPos, radio, 3);

        crawler.m_7678_(spot.crawlerPos.m_123341_() + 0.5D, spot.crawlerPos.m_123342_(), spot.crawlerPos.m_123343_() + 0.5D, spot.facing.m_122424_().m_122435_(), 0.0F);
        crawler.setDormantUntilSeen(player);
        level.m_7967_(crawler);

        // The scene and DONE_TAG are recorded before the sound starts. From the next tick,
        // tickPlayer goes straight to tickActive.
        scene.crawlerId = crawler.m_20148_();
        scene.radioPos = spot.radioPos;
        markCompleted(player);
        playCrawlerRadio(level, spot.radioPos, true);
        return true;
    }

    private boolean tryTriggerGasRadio(ServerLevel level, ServerPlayer player, Scene scene) {
        BlockPos radioPos = findGasRadioOutOfView(level, player);
        // The full 97 x 13 x 97 scan (122,317 lookups) runs before the one-in-four roll.
        if (radioPos == null || level.f_46441_.m_188503_(4) != 0) {
            return false;
        }
        SpawnSpot spot = findCrawlerSpotForExistingRadio(level, player, radioPos);
        return spot != null && spawnEventAtSpot(level, player, scene, spot);
    }

    /**
     * Unlike spawnEvent, this never places a radio. It returns false if the block at radioPos is
     * no longer an ExternalRadioBlock, and it uses spot.facing directly for the yaw.
     */
    private boolean spawnEventAtSpot(ServerLevel level, ServerPlayer player, Scene scene, SpawnSpot spot) {
        CrawlerEntity crawler = ModEntities.CRAWLER.get().m_20615_(level);
        if (crawler == null) {
            return false;
        }

        BlockState radio = level.m_8055_(spot.radioPos);
        if (!(radio.m_60734_() instanceof ExternalRadioBlock)) {
            return false;
        }
        level.m_7731_(spot.radioPos, radio.m_61124_(ExternalRadioBlock.POWERED, true)
                .m_61124_(ExternalRadioBlock.FREQUENCY, ExternalRadioBlock.CRAWLER_FREQUENCY), 3);

        crawler.m_7678_(spot.crawlerPos.m_123341_() + 0.5D, spot.crawlerPos.m_123342_(), spot.crawlerPos.m_123343_() + 0.5D, spot.facing.m_122435_(), 0.0F);
        crawler.setDormantUntilSeen(player);
        level.m_7967_(crawler);

        scene.crawlerId = crawler.m_20148_();
        scene.radioPos = spot.radioPos;
        markCompleted(player);
        playCrawlerRadio(level, spot.radioPos, true);
        return true;
    }

    private void tickActive(ServerLevel level, ServerPlayer player, Scene scene) {
        CrawlerEntity crawler = findCrawler(level, scene.crawlerId);
        // When the crawler is gone or dead, the radio stops and a fresh Scene with a new delay
        // replaces this one. DONE_TAG stays set, so that replacement makes no further automatic
        // spawns.
        if (crawler == null || crawler.isDeadPose()) {
            if (scene.radioPos != null) {
                playCrawlerRadio(level, scene.radioPos, false);
            }
            scenes.put(player.m_20148_(), new Scene(level.m_46467_() + nextDelay(player)));
        }
    }

    /**
     * Makes up to 240 random attempts on the player's floor. The distance scales m_188500_() from
     * 10 to 34, for example 0.5 gives 10 + 0.5 * 24 = 22 blocks. With the player at x 10.3, angle
     * 0 and distance 22, crawlerX is floor(32.3) = 32.
     */
    private SpawnSpot findSpawnSpot(ServerLevel level, ServerPlayer player) {
        long seed = level.m_7328_();
        int floor = RoomsGenerator.floorIndexForY(player.m_20183_().m_123342_());
        int y = RoomsGenerator.feetYForFloor(floor);
        for (int attempt = 0; attempt < 240; attempt++) {
            double distance = MIN_DISTANCE + level.f_46441_.m_188500_() * (MAX_DISTANCE - MIN_DISTANCE);
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            int crawlerX = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int crawlerZ = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            // The chunk at (x >> 4, z >> 4) is fetched before any block reads at the candidate.
            level.m_6325_(crawlerX >> 4, crawlerZ >> 4);
            if (!RoomsGenerator.isRoomInteriorSpawn(seed, crawlerX, y, crawlerZ)) {
                continue;
            }
            BlockPos crawlerPos = new BlockPos(crawlerX, y, crawlerZ);
            if (!isClearForCrawler(level, crawlerPos)) {
                continue;
            }
            // The radio sits two blocks away from the crawler, which faces it.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                int radioX = crawlerX + direction.m_122429_() * 2;
                int radioZ = crawlerZ + direction.m_122431_() * 2;
                if (!RoomsGenerator.isRoomInteriorSpawn(seed, radioX, y, radioZ)) {
                    continue;
                }
                BlockPos radioPos = new BlockPos(radioX, y, radioZ);
                // The radio cell and the cell above it must pass m_60795_, and so must the cell
                // between crawler and radio. The radio also needs an open path to the player
                // within 44 blocks.
                if (level.m_8055_(radioPos).m_60795_()
                        && level.m_8055_(radioPos.m_7494_()).m_60795_()
                        && level.m_8055_(crawlerPos.m_121945_(direction)).m_60795_()
                        && hasOpenAirPath(level, radioPos, player.m_20183_(), 44)) {
                    return new SpawnSpot(crawlerPos, radioPos, direction.m_122424_());
                }
            }
        }
        return null;
    }

    /**
     * Returns the first match in x, then y, then z loop order, not the nearest one. A match must
     * be powered, on GAS_STOVE_FREQUENCY, at least 8 blocks away (squared distance 64) and outside
     * the view cone.
     */
    private BlockPos findGasRadioOutOfView(ServerLevel level, ServerPlayer player) {
        BlockPos center = player.m_20183_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -48; x <= 48; x++) {
            for (int y = -6; y <= 6; y++) {
                for (int z = -48; z <= 48; z++) {
                    pos.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                    BlockState state = level.m_8055_(pos);
                    if (!(state.m_60734_() instanceof ExternalRadioBlock)
                            || !state.m_61143_(ExternalRadioBlock.POWERED)
                            || state.m_61143_(ExternalRadioBlock.FREQUENCY) != ExternalRadioBlock.GAS_STOVE_FREQUENCY
                            || player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) < RADIO_MIN_DISTANCE_SQR
                            || isInPlayerView(player, Vec3.m_82512_(pos))) {
                        continue;
                    }
                    return pos.m_7949_();
                }
            }
        }
        return null;
    }

    /**
     * The path check runs once, up front, with a wider 56-block limit. Then each direction tries
     * 2, 3 and 4 blocks out on the radio's floor. The returned facing is the opposite of the
     * search direction.
     */
    private SpawnSpot findCrawlerSpotForExistingRadio(ServerLevel level, ServerPlayer player, BlockPos radioPos) {
        long seed = level.m_7328_();
        int floor = RoomsGenerator.floorIndexForY(radioPos.m_123342_());
        int y = RoomsGenerator.feetYForFloor(floor);
        if (!hasOpenAirPath(level, radioPos, player.m_20183_(), 56)) {
            return null;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int distance = 2; distance <= 4; distance++) {
                BlockPos crawlerPos = new BlockPos(radioPos.m_123341_() + direction.m_122429_() * distance, y, radioPos.m_123343_() + direction.m_122431_() * distance);
                if (!RoomsGenerator.isRoomInteriorSpawn(seed, crawlerPos.m_123341_(), y, crawlerPos.m_123343_())) {
                    continue;
                }
                if (isClearForCrawler(level, crawlerPos)) {
                    return new SpawnSpot(crawlerPos, radioPos, direction.m_122424_());
                }
            }
        }
        return null;
    }

    /**
     * Needs the cell and the one above to pass m_60795_, and the cell below to fail it, so the
     * crawler stands on something.
     */
    private boolean isClearForCrawler(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_()
                && !level.m_8055_(pos.m_7495_()).m_60795_();
    }

    // Breadth-first search over two-block-high air on the start's floor, limited in size and distance.
    private boolean hasOpenAirPath(ServerLevel level, BlockPos start, BlockPos target, int maxDistance) {
        // A height gap over 2 fails at once; for example, a radio at y 40 and a player at y 43
        // give false. The search stays at the start's Y, and stops with false once 900 cells are
        // marked or the queue empties.
        if (Math.abs(start.m_123342_() - target.m_123342_()) > 2) {
            return false;
        }
        int floorY = start.m_123342_();
        BlockPos targetFloor = new BlockPos(target.m_123341_(), floorY, target.m_123343_());
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        queue.add(start);
        visited.add(start);
        while (!queue.isEmpty() && visited.size() < 900) {
            BlockPos pos = queue.removeFirst();
            // Success means being within 2 blocks of the target in both X and Z. A start already
            // that close returns true before expanding.
            if (Math.abs(pos.m_123341_() - targetFloor.m_123341_()) <= 2 && Math.abs(pos.m_123343_() - targetFloor.m_123343_()) <= 2) {
                return true;
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.m_121945_(direction);
                // maxDistance limits each axis separately from start, so the search area is a
                // square and not a circle.
                if (visited.contains(next)
                        || Math.abs(next.m_123341_() - start.m_123341_()) > maxDistance
                        || Math.abs(next.m_123343_() - start.m_123343_()) > maxDistance
                        || !isPassableForSound(level, next)) {
                    continue;
                }
                visited.add(next);
                queue.addLast(next);
            }
        }
        return false;
    }

    /**
     * Same two-cell test as isClearForCrawler but without the floor requirement.
     */
    private boolean isPassableForSound(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    private boolean isInPlayerView(ServerPlayer player, Vec3 target) {
        Vec3 toTarget = target.m_82546_(player.m_146892_());
        // A target almost at the eye position counts as in view.
        if (toTarget.m_82556_() < 0.001D) {
            return true;
        }
        // The dot product must be at least 0.42 for the target to count as in view.
        return player.m_20154_().m_82541_().m_82526_(toTarget.m_82541_()) >= PLAYER_FOV_DOT;
    }

    private boolean hasCompleted(ServerPlayer player) {
        // The flag is stored in the player's persistent data, so it outlives the Scene held in
        // memory.
        return player.getPersistentData().m_128471_(DONE_TAG);
    }

    private void markCompleted(ServerPlayer player) {
        player.getPersistentData().m_128379_(DONE_TAG, true);
    }

    private CrawlerEntity findCrawler(ServerLevel level, UUID id) {
        return level.m_8791_(id) instanceof CrawlerEntity crawler ? crawler : null;
    }

    private void removeScene(ServerPlayer player) {
        Scene scene = scenes.remove(player.m_20148_());
        // The radio is in the rooms; a player who has left them hears it until told to stop.
        ServerLevel level = player.f_8924_.m_129880_(ModDimensions.ROOMS_LEVEL);
        if (scene != null && scene.radioPos != null && level != null) {
            playCrawlerRadio(level, scene.radioPos, false);
            // playCrawlerRadio only reaches players listed by the rooms level, so a player who has
            // already left needs this direct stop.
            if (player.f_19853_ != level) ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ExternalRadioSoundPacket(scene.radioPos, false, ExternalRadioBlock.CRAWLER_FREQUENCY));
        }
    }

    private void playCrawlerRadio(ServerLevel level, BlockPos pos, boolean playing) {
        ExternalRadioSoundPacket packet = new ExternalRadioSoundPacket(pos, playing, ExternalRadioBlock.CRAWLER_FREQUENCY);
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= SOUND_RANGE_SQR) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }

    private int nextDelay(ServerPlayer player) {
        // The bound is 3601, so the result runs from 4800 to 8400 inclusive.
        return MIN_DELAY_TICKS + player.m_217043_().m_188503_(MAX_DELAY_TICKS - MIN_DELAY_TICKS + 1);
    }

    private record SpawnSpot(BlockPos crawlerPos, BlockPos radioPos, Direction facing) {
    }

    /**
     * lastX and lastZ start at the sentinel, gasScanTicks starts at 0, and crawlerId is null until
     * a spawn succeeds.
     */
    private static final class Scene {
        private long nextSpawnTick;
        private UUID crawlerId;
        private BlockPos radioPos;
        private double lastX = Double.MAX_VALUE;
        private double lastZ = Double.MAX_VALUE;
        private int gasScanTicks;

        private Scene(long nextSpawnTick) {
            this.nextSpawnTick = nextSpawnTick;
        }
    }
}
