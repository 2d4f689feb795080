/*
 * Plays timed ambient sounds to players who are in either the endless caves dimension or the rooms
 * dimension. tickPlayer keeps, per player, the game time of the next sound and the name of the
 * last event played. When that time arrives, it draws a weighted random event name for the current
 * dimension, trying not to repeat the last one, and schedules the next sound 3 to 8 minutes later.
 * Each name maps in DEBUG_EVENTS to a method that picks a sound, volume, pitch and world position.
 * The position often comes from a short breadth-first walk through open cells, so the sound seems
 * to come from around a corner.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CaveAmbienceService {
    /**
     * At 20 ticks per second this is 3600 ticks, and MAX_INTERVAL_TICKS is 9600 ticks; nextDelay
     * draws uniformly between them, both ends included.
     */
    private static final int MIN_INTERVAL_TICKS = 20 * 60 * 3;
    private static final int MAX_INTERVAL_TICKS = 20 * 60 * 8;
    /**
     * Duplicate entries act as weights. Of 16 entries, caves_close has 6 (37.5%), caves_wall_boom
     * has 1 (6.25%), and the other three have 3 each. Every name must be registered in the static
     * block, or playNamedRandom plays nothing for it.
     */
    private static final String[] CAVES_RANDOM_EVENTS = {
            "caves_wall_boom",
            "caves_close", "caves_close", "caves_close", "caves_close", "caves_close", "caves_close",
            "caves_far_creature", "caves_far_creature", "caves_far_creature",
            "caves_step", "caves_step", "caves_step",
            "caves_boom", "caves_boom", "caves_boom"
    };
    /**
     * Ten entries, weighted rooms_close 5/10, rooms_whoisit 3/10 and rooms_boom 2/10.
     */
    private static final String[] ROOMS_RANDOM_EVENTS = {
            "rooms_close", "rooms_close", "rooms_close", "rooms_close", "rooms_close",
            "rooms_whoisit", "rooms_whoisit", "rooms_whoisit",
            "rooms_boom", "rooms_boom"
    };
    /**
     * Shared by the random picks and by forceTrigger. Keys are all lowercase to match the
     * lowercasing in forceTrigger.
     */
    private static final Map<String, AmbientEvent> DEBUG_EVENTS = new HashMap<>();

    static {
        register("caves_close", CaveAmbienceService::playCavesClose);
        register("caves_boom", CaveAmbienceService::playFarBoom);
        register("caves_wall_boom", CaveAmbienceService::playSideWallBoom);
        register("caves_far_creature", CaveAmbienceService::playCavesFarCreature);
        register("caves_step", CaveAmbienceService::playTunnelStep);
        register("rooms_close", CaveAmbienceService::playRoomsClose);
        register("rooms_whoisit", CaveAmbienceService::playRoomsWhoIsIt);
        register("rooms_boom", CaveAmbienceService::playFarBoom);
        // random plays whatever the player's current dimension table draws, with no repeat check,
        // and plays nothing outside the two dimensions.
        register("random", CaveAmbienceService::playDimensionRandom);
    }

    /**
     * Cleared when the player is outside both dimensions, so coming back starts a fresh full delay
     * instead of reusing an old time.
     */
    private final Map<UUID, Long> nextSoundTicks = new HashMap<>();
    private final Map<UUID, String> lastRandomEvents = new HashMap<>();

    /**
     * On the first call inside a target dimension, computeIfAbsent sets the first sound a full
     * random delay ahead, so nothing plays on entry.
     */
    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL
                && player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            nextSoundTicks.remove(player.m_20148_());
            lastRandomEvents.remove(player.m_20148_());
            return;
        }

        long gameTime = player.f_19853_.m_46467_();
        long nextTick = nextSoundTicks.computeIfAbsent(player.m_20148_(), id -> gameTime + nextDelay(player.m_217043_()));
        if (gameTime < nextTick) {
            return;
        }

        String played = playDimensionRandom(player, lastRandomEvents.get(player.m_20148_()));
        if (played != null) {
            lastRandomEvents.put(player.m_20148_(), played);
        }
        // Rescheduling from the current game time rather than the old target means a late tick
        // does not trigger catch-up sounds.
        nextSoundTicks.put(player.m_20148_(), gameTime + nextDelay(player.m_217043_()));
    }

    public boolean forceTrigger(ServerPlayer player, String eventName) {
        // Lowercased with Locale.ROOT, so CAVES_BOOM matches caves_boom. Named events play
        // whatever dimension the player is in; unknown names return false and play nothing.
        AmbientEvent event = DEBUG_EVENTS.get(eventName.toLowerCase(Locale.ROOT));
        if (event == null) {
            return false;
        }
        event.play(player);
        return true;
    }

    /**
     * HashMap.keySet is a live view of the table, not a copy.
     */
    public static Iterable<String> debugEventNames() {
        return DEBUG_EVENTS.keySet();
    }

    private static void register(String name, AmbientEvent event) {
        DEBUG_EVENTS.put(name, event);
    }

    /**
     * Single-argument overload that fits AmbientEvent, so it can be registered as random.
     */
    private static void playDimensionRandom(ServerPlayer player) {
        playDimensionRandom(player, null);
    }

    private static String playDimensionRandom(ServerPlayer player, String previousEvent) {
        if (player.f_19853_.m_46472_() == ModDimensions.ENDLESS_CAVES_LEVEL) {
            return playNamedRandom(player, CAVES_RANDOM_EVENTS, previousEvent);
        } else if (player.f_19853_.m_46472_() == ModDimensions.ROOMS_LEVEL) {
            return playNamedRandom(player, ROOMS_RANDOM_EVENTS, previousEvent);
        }
        return null;
    }

    private static String playNamedRandom(ServerPlayer player, String[] events, String previousEvent) {
        // Redraws up to 8 times while the pick equals previousEvent, then accepts a repeat. For
        // caves_close, a repeat survives all nine draws with odds 0.375^9 ≈ 0.00015. With a null
        // previousEvent the loop never runs.
        String eventName = events[player.m_217043_().m_188503_(events.length)];
        for (int attempt = 0; attempt < 8 && eventName.equals(previousEvent); attempt++) {
            eventName = events[player.m_217043_().m_188503_(events.length)];
        }
        AmbientEvent event = DEBUG_EVENTS.get(eventName);
        if (event != null) {
            event.play(player);
        }
        // Returns the drawn name even when no event is registered for it, so tickPlayer still
        // records it as the last event.
        return eventName;
    }

    private static void playCavesClose(ServerPlayer player) {
        RandomSource random = player.m_217043_();
        // One time in three it plays the metal sound 4–9 path steps away. Otherwise it plays horn
        // or speech, with equal odds, 3–7 steps away.
        int pick = random.m_188503_(3);
        if (pick == 0) {
            playAt(player, findNearbyPathPosition(player, 4, 9), ModSounds.AMBIENT_METAL.get(), 0.82F, randomPitch(random, 0.82F, 1.02F));
            return;
        }
        SoundEvent sound = pick(random, ModSounds.AMBIENT_HORN, ModSounds.AMBIENT_SPEECH_0);
        playAt(player, findNearbyPathPosition(player, 3, 7), sound, 0.72F, randomPitch(random, 0.86F, 1.08F));
    }

    private static void playRoomsClose(ServerPlayer player) {
        // Uses near rather than a path search, so the sound can come from any direction 2–5 blocks
        // away, whether walls are in the way or not.
        playAt(player, near(player, 2.0D, 5.0D), ModSounds.AMBIENT_WWWE.get(), 0.70F, randomPitch(player.m_217043_(), 0.90F, 1.08F));
    }

    private static void playRoomsWhoIsIt(ServerPlayer player) {
        playAt(player, findNearbyPathPosition(player, 7, 14), ModSounds.AMBIENT_WHOISIT.get(), 0.95F, randomPitch(player.m_217043_(), 1.05F, 1.28F));
    }

    /**
     * Horizontal distance of 56–104 plus a vertical offset of at most 3 stays under that 112 reach
     * (√(104² + 3²) ≈ 104.04).
     */
    private static void playFarBoom(ServerPlayer player) {
        // The game sends a sound to players within 16 x volume blocks, so volume 7 reaches 112.
        playAt(player, sideOrBehind(player, 56.0D, 104.0D), ModSounds.AMBIENT_BOOM.get(), 7.0F, randomPitch(player.m_217043_(), 0.72F, 0.92F));
    }

    private static void playSideWallBoom(ServerPlayer player) {
        // A boom at normal volume 5–8 blocks to one side, preferring a spot where a block lies
        // between it and the player.
        playAt(player, findSideOccludedPosition(player, 5.0D, 8.0D), ModSounds.AMBIENT_BOOM.get(), 1.0F, randomPitch(player.m_217043_(), 0.78F, 0.96F));
    }

    private static void playCavesFarCreature(ServerPlayer player) {
        RandomSource random = player.m_217043_();
        SoundEvent sound = pick(random, ModSounds.AMBIENT_HORN9, ModSounds.AMBIENT_CRAWLER_0, ModSounds.AMBIENT_CRAWLER_1, ModSounds.AMBIENT_CRAWLER_2);
        playAt(player, findNearbyPathPosition(player, 8, 12), sound, 0.9F, randomPitch(random, 0.82F, 1.04F));
    }

    private static void playTunnelStep(ServerPlayer player) {
        playAt(player, findNearbyPathPosition(player, 6, 12), ModSounds.AMBIENT_STEP.get(), 0.62F, randomPitch(player.m_217043_(), 0.80F, 1.15F));
    }

    @SafeVarargs
    private static SoundEvent pick(RandomSource random, Supplier<SoundEvent>... sounds) {
        // Uniform choice; only the chosen Supplier is resolved.
        return sounds[random.m_188503_(sounds.length)].get();
    }

    /**
     * The angle is yaw plus 145–215°, a 70° arc. The x offset is sin(angle) × distance and the z
     * offset is −cos(angle) × distance, and the height is raised by 0–1.6.
     */
    private static Vec3 behind(ServerPlayer player, double minDistance, double maxDistance) {
        RandomSource random = player.m_217043_();
        double yaw = Math.toRadians(player.m_146908_());
        double angle = yaw + Math.toRadians(145.0D + random.m_188500_() * 70.0D);
        double distance = minDistance + random.m_188500_() * (maxDistance - minDistance);
        return new Vec3(
                player.m_20185_() + Math.sin(angle) * distance,
                player.m_20186_() + random.m_188500_() * 1.6D,
                player.m_20189_() - Math.cos(angle) * distance
        );
    }

    private static Vec3 sideOrBehind(ServerPlayer player, double minDistance, double maxDistance) {
        RandomSource random = player.m_217043_();
        double yaw = Math.toRadians(player.m_146908_());
        // The angle is yaw −90° to +90°, a 180° arc measured with the same sin/−cos offsets as
        // behind. The height varies from 1 below to 3 above.
        double angle = yaw + Math.toRadians(-90.0D + random.m_188500_() * 180.0D);
        double distance = minDistance + random.m_188500_() * (maxDistance - minDistance);
        return new Vec3(
                player.m_20185_() + Math.sin(angle) * distance,
                player.m_20186_() + random.m_188500_() * 4.0D - 1.0D,
                player.m_20189_() - Math.cos(angle) * distance
        );
    }

    private static Vec3 near(ServerPlayer player, double minDistance, double maxDistance) {
        RandomSource random = player.m_217043_();
        // Any direction: the angle is uniform over the full circle, and the height is raised by
        // 0–2.
        double angle = random.m_188500_() * Math.PI * 2.0D;
        double distance = minDistance + random.m_188500_() * (maxDistance - minDistance);
        return new Vec3(
                player.m_20185_() + Math.cos(angle) * distance,
                player.m_20186_() + random.m_188500_() * 2.0D,
                player.m_20189_() + Math.sin(angle) * distance
        );
    }

    private static Vec3 side(ServerPlayer player, double minDistance, double maxDistance) {
        RandomSource random = player.m_217043_();
        double yaw = Math.toRadians(player.m_146908_());
        double side = random.m_188499_() ? 90.0D : -90.0D;
        // The angle is yaw ±90°, chosen with even odds, plus up to ±14° of jitter. The height is
        // raised by 0.6–2.0.
        double angle = yaw + Math.toRadians(side + random.m_188500_() * 28.0D - 14.0D);
        double distance = minDistance + random.m_188500_() * (maxDistance - minDistance);
        return new Vec3(
                player.m_20185_() + Math.sin(angle) * distance,
                player.m_20186_() + 0.6D + random.m_188500_() * 1.4D,
                player.m_20189_() - Math.cos(angle) * distance
        );
    }

    private static Vec3 findSideOccludedPosition(ServerPlayer player, double minDistance, double maxDistance) {
        ServerLevel level = (ServerLevel) player.f_19853_;
        // Up to 24 side candidates, taking the first one whose block ray from the player hits a
        // block. If none does, it returns a fresh candidate that is not checked.
        for (int attempt = 0; attempt < 24; attempt++) {
            Vec3 candidate = side(player, minDistance, maxDistance);
            if (level.m_45547_(new ClipContext(player.m_146892_(), candidate, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                    .m_6662_() == HitResult.Type.BLOCK) {
                return candidate;
            }
        }
        return side(player, minDistance, maxDistance);
    }

    // Breadth-first search over walkable open cells, preferring spots hidden from the player's eyes.
    private static Vec3 findNearbyPathPosition(ServerPlayer player, int minSteps, int maxSteps) {
        ServerLevel level = (ServerLevel) player.f_19853_;
        BlockPos start = findNearestSoundPathStart(level, player.m_20183_());
        if (start == null) {
            // No walkable start near the player, so the steps are used as a plain distance. For
            // example, minSteps 4 and maxSteps 9 become near(4, 9), and min 1, max 1 becomes
            // near(2, 2).
            return near(player, Math.max(2.0D, minSteps), Math.max(minSteps + 1.0D, maxSteps));
        }

        ArrayDeque<PathNode> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        BlockPos best = null;
        BlockPos visibleFallback = null;
        queue.add(new PathNode(start, 0));
        visited.add(start);

        // Stops after 420 visited cells, so the cost stays bounded even in large open areas.
        while (!queue.isEmpty() && visited.size() < 420) {
            PathNode node = queue.removeFirst();
            // A cell qualifies only when its step count is within [minSteps, maxSteps] and its
            // m_123331_ value to the player's block is at most 225.0.
            if (node.steps >= minSteps && node.steps <= maxSteps && node.pos.m_123331_(player.m_20183_()) <= 225.0D) {
                Vec3 soundPos = Vec3.m_82512_(node.pos).m_82520_(0.0D, 0.35D, 0.0D);
                if (isOccludedFromPlayer(level, player, soundPos)) {
                    best = node.pos;
                    // On each hidden hit there is a 2-in-3 chance to stop. Otherwise the search
                    // goes on, and a later hidden cell replaces best, which moves the pick further
                    // along the path.
                    if (player.m_217043_().m_188503_(3) != 0) {
                        break;
                    }
                } else if (visibleFallback == null) {
                    // Only the first visible cell in range is kept, and only as a fallback.
                    visibleFallback = node.pos;
                }
            }
            // Cells at maxSteps are still checked above but never expanded, so no node goes beyond
            // maxSteps.
            if (node.steps >= maxSteps) {
                continue;
            }
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                for (int dy = -1; dy <= 1; dy++) {
                    // Twelve neighbours: each of the four horizontal directions at the same level,
                    // one up, or one down, so paths can follow single-block steps.
                    BlockPos next = node.pos.m_121945_(direction).m_7918_(0, dy, 0);
                    // Cells are marked visited when they are queued, so each enters the queue once
                    // with its first, shortest BFS step count.
                    if (!visited.contains(next) && isSoundPathPosition(level, next)) {
                        visited.add(next);
                        queue.addLast(new PathNode(next, node.steps + 1));
                    }
                }
            }
        }

        // A hidden cell wins; a visible cell in range is used only when no hidden one was found.
        BlockPos selected = best != null ? best : visibleFallback;
        if (selected == null) {
            return near(player, Math.max(2.0D, minSteps), Math.max(minSteps + 1.0D, maxSteps));
        }
        // Uses the same 0.35 lift as the occlusion test above, so the sound plays exactly at the
        // point that was checked.
        return Vec3.m_82512_(selected).m_82520_(0.0D, 0.35D, 0.0D);
    }

    private static BlockPos findNearestSoundPathStart(ServerLevel level, BlockPos origin) {
        // Searches square rings of radius 0 to 4 outward, and within each column dy from −2 to 2,
        // returning the first match. The result is the nearest by ring, not by true distance.
        for (int radius = 0; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips inner columns that smaller radii already covered; for example, radius
                    // 2 checks only its 16 outer columns of the 5×5 square.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    for (int dy = -2; dy <= 2; dy++) {
                        BlockPos pos = origin.m_7918_(dx, dy, dz);
                        if (isSoundPathPosition(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The cell and the cell above must both pass isSoundPassable, and the cell below must fail the
     * same shape test, so paths run along a surface.
     */
    private static boolean isSoundPathPosition(ServerLevel level, BlockPos pos) {
        return isSoundPassable(level, pos)
                && isSoundPassable(level, pos.m_7494_())
                && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_();
    }

    private static boolean isSoundPassable(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60819_().m_76178_()
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /**
     * True when the block ray from the player to pos is stopped by a block. Fluids are ignored
     * because of ClipContext.Fluid.NONE.
     */
    private static boolean isOccludedFromPlayer(ServerLevel level, ServerPlayer player, Vec3 pos) {
        return level.m_45547_(new ClipContext(player.m_146892_(), pos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                .m_6662_() == HitResult.Type.BLOCK;
    }

    private static Vec3 findOccludedPosition(ServerPlayer player, int minDistance, int maxDistance) {
        ServerLevel level = (ServerLevel) player.f_19853_;
        RandomSource random = player.m_217043_();
        BlockPos origin = player.m_20183_();

        // Up to 32 sideOrBehind candidates. A candidate is kept only if both its block and the
        // block above pass m_60795_ and the ray to a point 0.8 higher hits a block.
        for (int attempt = 0; attempt < 32; attempt++) {
            Vec3 candidate = sideOrBehind(player, minDistance, maxDistance);
            // Each coordinate is floored to get the block the candidate lies in.
            BlockPos pos = new BlockPos(Mth.m_14107_(candidate.f_82479_), Mth.m_14107_(candidate.f_82480_), Mth.m_14107_(candidate.f_82481_));
            if (!level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_()) {
                continue;
            }

            HitResult hit = level.m_45547_(new ClipContext(player.m_146892_(), candidate.m_82520_(0.0D, 0.8D, 0.0D), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                return candidate;
            }
        }

        // After 32 failures it returns the centre of the player's block, raised by 1.0, plus a
        // fresh sideOrBehind offset that is not checked.
        return new Vec3(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D).m_82549_(sideOrBehind(player, minDistance, maxDistance).m_82546_(player.m_20182_()));
    }

    private static void playAt(ServerPlayer player, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        ((ServerLevel) player.f_19853_).m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.AMBIENT, volume, pitch);
    }

    private static float randomPitch(RandomSource random, float min, float max) {
        // Uniform between min and max; for example, min 0.82, max 1.02 and a draw of 0.5 give
        // 0.92.
        return min + random.m_188501_() * (max - min);
    }

    private int nextDelay(RandomSource random) {
        // The bound is 9600 − 3600 + 1 = 6001, so results run from 3600 to 9600 inclusive.
        return MIN_INTERVAL_TICKS + random.m_188503_(MAX_INTERVAL_TICKS - MIN_INTERVAL_TICKS + 1);
    }

    /**
     * A single-method interface, so the static play methods can be registered as method
     * references.
     */
    private interface AmbientEvent {
        void play(ServerPlayer player);
    }

    /**
     * A walkable cell and its number of steps from the search start.
     */
    private record PathNode(BlockPos pos, int steps) {
    }
}
