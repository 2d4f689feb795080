/*
 * Runs a per-player scripted encounter inside the rooms dimension, driven once per tick for each
 * player through tickPlayer. Each player has one Scene in a map keyed by UUID. The scene moves
 * through the phases: waiting, spawning a WheatFriendEntity behind the player, watching until it
 * is seen, timed chat lines, then pursuit. Pointing twice in one direction, reported from the
 * client through the static onClientPoint, makes the ghost flee toward that direction and then
 * sets a new random wait. Blocks players place in the dimension are tracked so that a blocked
 * ghost can destroy one of them.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.entity.WheatFriendEntity;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModEntities;
import com.garsavo.no_one_here.worldgen.RoomsGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class RoomsScreamerService {
    /**
     * Delays are in ticks at 20 per second: 3600 ticks is three minutes, MAX_DELAY is 9600 (eight
     * minutes), and RESCHEDULE_DELAY is 400 (twenty seconds).
     */
    private static final int MIN_DELAY = 20 * 60 * 3;
    private static final int MAX_DELAY = 20 * 60 * 8;
    private static final int RESCHEDULE_DELAY = 20 * 20;
    private static final double SEEN_DOT = 0.72D;
    private static final double SPAWN_DISTANCE = 7.0D;
    private static final double FLEE_NAVIGATION_SPEED = 1.25D;
    private static final double FLEE_MOVEMENT_SPEED = 0.30D;
    private static final double PURSUIT_NAVIGATION_SPEED = 0.72D;
    private static final double PURSUIT_MOVEMENT_SPEED = 0.18D;
    private static final double PURSUIT_WALK_NAVIGATION_SPEED = 1.0D;
    private static final double PURSUIT_WALK_MOVEMENT_SPEED = 0.24D;
    private static final double PURSUIT_SPRINT_NAVIGATION_SPEED = 1.35D;
    private static final double PURSUIT_SPRINT_MOVEMENT_SPEED = 0.32D;
    private static final double PURSUIT_DISTANCE = 3.0D;
    private static final double AFK_BACK_DISTANCE = 0.85D;
    /**
     * Dialog timings are counted from when the player first sees the ghost: lines at ticks 60,
     * 160, 300 and 480.
     */
    private static final int FIRST_LINE_TICK = 3 * 20;
    private static final int SECOND_LINE_TICK = 8 * 20;
    private static final int THIRD_LINE_TICK = 15 * 20;
    private static final int FOURTH_LINE_TICK = 24 * 20;
    /**
     * Set by the constructor, so the static onClientPoint forwards to whichever instance was built
     * last; it stays null until one is built.
     */
    private static RoomsScreamerService activeInstance;

    /**
     * At most one scene per player UUID; a finished or broken scene is replaced, not reset field
     * by field.
     */
    private final Map<UUID, Scene> scenes = new HashMap<>();
    /**
     * Per-player positions of blocks placed in the rooms dimension. Empty entries are pruned
     * lazily by breakNearbyPlayerBlocks.
     */
    private final Map<UUID, Set<BlockPos>> playerPlacedBlocks = new HashMap<>();

    public RoomsScreamerService() {
        activeInstance = this;
    }

    public void tickPlayer(ServerPlayer player) {
        // Leaving the dimension ends the scene and discards its ghost, so a later return starts a
        // fresh random wait.
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            removeScene(player);
            return;
        }

        Scene scene = scenes.computeIfAbsent(player.m_20148_(), uuid -> new Scene(nextDelay(player)));
        // A scene only has a ghostId once its ghost has been spawned. If that entity can no longer
        // be found in this level, the scene restarts as a waiting scene with the short 400-tick
        // delay.
        WheatFriendEntity ghost = scene.ghostId != null ? findGhost(level, scene.ghostId) : null;
        if (scene.ghostId != null && ghost == null) {
            scenes.put(player.m_20148_(), new Scene(RESCHEDULE_DELAY));
            return;
        }

        if (scene.phase == Phase.WAITING) {
            tickWaiting(player, level, scene);
            return;
        }

        if (scene.phase == Phase.WATCHING) {
            tickWatching(player, scene, ghost);
            return;
        }

        if (scene.phase == Phase.DIALOG) {
            tickDialog(player, scene, ghost);
            return;
        }

        if (scene.phase == Phase.FLEEING) {
            tickFleeing(player, level, scene, ghost);
            return;
        }

        if (scene.phase == Phase.PURSUING) {
            tickPursuing(player, level, scene, ghost);
        }
    }

    /**
     * Drops all per-player state on logout, including the placed-block history, and discards any
     * live ghost.
     */
    public void onPlayerLoggedOut(ServerPlayer player) {
        removeScene(player);
        playerPlacedBlocks.remove(player.m_20148_());
    }

    public void onBlockPlace(ServerPlayer player, BlockPos pos) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL) {
            return;
        }

        // Only placements inside the rooms dimension are recorded, so destruction by the ghost is
        // limited to blocks placed there.
        playerPlacedBlocks.computeIfAbsent(player.m_20148_(), uuid -> new HashSet<>()).add(pos.m_7949_());
    }

    /**
     * Skips the wait: clears any current scene and its ghost, spawns immediately and starts in
     * WATCHING. Returns false outside the dimension or when spawnBehindPlayer finds no spot.
     */
    public boolean forceTrigger(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ROOMS_LEVEL || !(player.f_19853_ instanceof ServerLevel level)) {
            return false;
        }

        removeScene(player);
        WheatFriendEntity ghost = spawnBehindPlayer(player, level);
        if (ghost == null) {
            return false;
        }

        Scene scene = new Scene(0);
        scene.phase = Phase.WATCHING;
        scene.ghostId = ghost.m_20148_();
        scenes.put(player.m_20148_(), scene);
        return true;
    }

    /**
     * The boolean from handlePoint is dropped here; a point with no instance, or outside the
     * listening window, is ignored.
     */
    public static void onClientPoint(ServerPlayer player, Vec3 direction) {
        if (activeInstance != null) {
            activeInstance.handlePoint(player, direction);
        }
    }

    /**
     * Counts consecutive points in roughly the same direction. Example: the first point sets
     * pointCount to 1. A second point within about 37 degrees (dot at least 0.80) makes it 2 and
     * triggers fleeing. A second point further off restarts the count at 1 with the new direction.
     */
    private boolean handlePoint(ServerPlayer player, Vec3 direction) {
        Scene scene = scenes.get(player.m_20148_());
        // Points only count once the first dialog line has set listeningForPoint, and only during
        // DIALOG or PURSUING.
        if (scene == null || (scene.phase != Phase.DIALOG && scene.phase != Phase.PURSUING) || !scene.listeningForPoint) {
            return false;
        }

        Vec3 normalized = direction.m_82541_();
        // A zero input vector stays zero after normalizing and is rejected here.
        if (normalized.m_82556_() < 0.01D) {
            return false;
        }

        if (scene.pointDirection != null && scene.pointDirection.m_82526_(normalized) < 0.80D) {
            scene.pointDirection = normalized;
            scene.pointCount = 1;
            return true;
        }

        scene.pointDirection = normalized;
        scene.pointCount++;
        if (scene.pointCount >= 2) {
            player.m_213846_(Component.m_237115_("message.no_one_here.rooms_screamer.thanks"));
            // Clearing pathStarted and fleeStart makes tickFleeing plan a new path on its next
            // tick. The stored pointDirection becomes the flee heading.
            scene.phase = Phase.FLEEING;
            scene.fleeTicks = 0;
            scene.pathStarted = false;
            scene.fleeStart = null;
            scene.fleeTarget = null;
        }

        return true;
    }

    private void tickWaiting(ServerPlayer player, ServerLevel level, Scene scene) {
        // The countdown is paused, and raised to at least 400, while the player stands outside
        // walkable rooms air, so a spawn never happens right after the player steps back in.
        if (!isValidExitNpcPlayerArea(level, player.m_20183_())) {
            scene.delayTicks = Math.max(scene.delayTicks, RESCHEDULE_DELAY);
            return;
        }
        scene.delayTicks--;
        if (scene.delayTicks > 0) {
            return;
        }

        WheatFriendEntity ghost = spawnBehindPlayer(player, level);
        if (ghost == null) {
            scene.delayTicks = RESCHEDULE_DELAY;
            return;
        }

        scene.ghostId = ghost.m_20148_();
        scene.phase = Phase.WATCHING;
    }

    private void tickWatching(ServerPlayer player, Scene scene, WheatFriendEntity ghost) {
        // Standing more than 40 blocks away (squared distance 1600) abandons the scene before the
        // ghost is ever noticed.
        if (ghost == null || player.m_20280_(ghost) > 40 * 40) {
            removeScene(player);
            return;
        }

        if (canPlayerSee(player, ghost)) {
            scene.phase = Phase.DIALOG;
            scene.dialogTicks = 0;
            lookAt(ghost, player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D));
            return;
        }

        // Sway the ghost's head around while it waits to be noticed.
        scene.lookAroundTicks++;
        // Yaw swings up to 55 degrees either side of the player's own yaw, with a sine period of
        // about 140 ticks. Pitch swings 12 degrees with a period of about 203 ticks.
        float yaw = player.m_146908_() + Mth.m_14031_(scene.lookAroundTicks * 0.045F) * 55.0F;
        ghost.m_146922_(yaw);
        ghost.m_5616_(yaw);
        ghost.m_146926_(Mth.m_14031_(scene.lookAroundTicks * 0.031F) * 12.0F);
    }

    private void tickDialog(ServerPlayer player, Scene scene, WheatFriendEntity ghost) {
        if (ghost == null) {
            removeScene(player);
            return;
        }

        lookAt(ghost, player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D));
        scene.dialogTicks++;

        // Each line fires on exactly one tick count, so this method must run once per tick for the
        // schedule to hold.
        if (scene.dialogTicks == FIRST_LINE_TICK) {
            sendGhostLine(player, "message.no_one_here.rooms_screamer.line1");
            scene.listeningForPoint = true;
        } else if (scene.dialogTicks == SECOND_LINE_TICK) {
            sendGhostLine(player, "message.no_one_here.rooms_screamer.line2");
        } else if (scene.dialogTicks == THIRD_LINE_TICK) {
            sendGhostLine(player, "message.no_one_here.rooms_screamer.line3");
        } else if (scene.dialogTicks == FOURTH_LINE_TICK) {
            sendGhostLine(player, "message.no_one_here.rooms_screamer.line4");
            // After the fourth line the ghost starts pursuing. The AFK baseline is seeded with the
            // player's current pose so that standing still is measured from this moment.
            scene.phase = Phase.PURSUING;
            scene.listeningForPoint = true;
            scene.pathStarted = false;
            scene.lastPlayerPos = player.m_20182_();
            scene.lastPlayerYaw = player.m_146908_();
            scene.lastPlayerPitch = player.m_146909_();
            scene.afkTicks = 0;
            scene.pursuitTicks = 0;
        }
    }

    private void tickFleeing(ServerPlayer player, ServerLevel level, Scene scene, WheatFriendEntity ghost) {
        if (ghost == null) {
            removeScene(player);
            return;
        }

        if (!scene.pathStarted) {
            scene.pathStarted = true;
            startFleePath(level, player, ghost, scene);
        }

        scene.fleeTicks++;
        // While the m_26572_ check on the navigation is false, the ghost tries every 40 ticks to
        // break a placed block toward the flee heading, then plans again. That also moves
        // fleeStart to its current spot.
        if (!ghost.m_21573_().m_26572_() && scene.fleeTicks % 40 == 0) {
            breakNearbyPlayerBlocks(level, player, ghost, scene.pointDirection);
            startFleePath(level, player, ghost, scene);
        }

        assistLadderMovement(level, ghost);

        // The ghost is removed after more than 80 ticks once it is over 4 blocks (squared 16) from
        // its latest flee start, and is either unseen or beyond 28 blocks. A new random wait
        // follows.
        if (scene.fleeTicks > 80
                && hasFledFarEnough(scene, ghost)
                && (!canPlayerSee(player, ghost) || player.m_20280_(ghost) > 28 * 28)) {
            ghost.m_146870_();
            scenes.put(player.m_20148_(), new Scene(nextDelay(player)));
            return;
        }

        // Hard limit of 600 ticks (thirty seconds) of fleeing, or the level border check on the
        // ghost's block position failing, also ends the scene.
        if (scene.fleeTicks > 600 || !level.m_6857_().m_61937_(ghost.m_20183_())) {
            ghost.m_146870_();
            scenes.put(player.m_20148_(), new Scene(nextDelay(player)));
        }
    }

    /**
     * Heading is the pointed direction or the player's look, flattened to the horizontal plane. A
     * near-vertical heading falls back to the horizontal part of the player's look.
     */
    private void startFleePath(ServerLevel level, ServerPlayer player, WheatFriendEntity ghost, Scene scene) {
        Vec3 direction = scene.pointDirection == null ? player.m_20154_().m_82541_() : scene.pointDirection.m_82541_();
        Vec3 horizontalDirection = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        if (horizontalDirection.m_82556_() < 0.01D) {
            horizontalDirection = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        }
        horizontalDirection = horizontalDirection.m_82541_();

        BlockPos target = findReachableFleeTarget(level, ghost, horizontalDirection);
        scene.fleeStart = ghost.m_20182_();
        scene.fleeTarget = target;
        ghost.m_21557_(false);
        if (ghost.m_21051_(Attributes.f_22279_) != null) {
            ghost.m_21051_(Attributes.f_22279_).m_22100_(FLEE_MOVEMENT_SPEED);
        }
        if (target != null) {
            Path path = ghost.m_21573_().m_7864_(target, 0);
            if (path != null) {
                ghost.m_21573_().m_26536_(path, FLEE_NAVIGATION_SPEED);
                return;
            }
        }

        // When no reachable target exists, the ghost moves straight 10 blocks along the heading at
        // its current height.
        Vec3 fallback = ghost.m_20182_().m_82520_(horizontalDirection.f_82479_ * 10.0D, 0.0D, horizontalDirection.f_82481_ * 10.0D);
        ghost.m_21573_().m_26519_(fallback.f_82479_, ghost.m_20186_(), fallback.f_82481_, FLEE_NAVIGATION_SPEED);
    }

    /**
     * Searches from farthest to nearest: distances 34 down to 8 in steps of 2, and at each
     * distance lateral offsets 0, +1, -1 up to +7, -7 along the perpendicular side vector. The
     * first walkable cell with a path wins, so a far target is preferred over a straight one.
     */
    private BlockPos findReachableFleeTarget(ServerLevel level, WheatFriendEntity ghost, Vec3 direction) {
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        BlockPos origin = ghost.m_20183_();

        for (int distance = 34; distance >= 8; distance -= 2) {
            for (int lateral = 0; lateral <= 7; lateral++) {
                BlockPos candidate = candidateFleeTarget(level, ghost, origin, direction, side, distance, lateral);
                if (candidate != null) {
                    return candidate;
                }
                if (lateral > 0) {
                    candidate = candidateFleeTarget(level, ghost, origin, direction, side, distance, -lateral);
                    if (candidate != null) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    private BlockPos candidateFleeTarget(ServerLevel level, WheatFriendEntity ghost, BlockPos origin, Vec3 direction, Vec3 side, int distance, int lateral) {
        // Candidate is origin + direction*distance + side*lateral, floored; the height is the
        // ghost's own block Y.
        int x = Mth.m_14107_(origin.m_123341_() + direction.f_82479_ * distance + side.f_82479_ * lateral);
        int z = Mth.m_14107_(origin.m_123343_() + direction.f_82481_ * distance + side.f_82481_ * lateral);
        int y = origin.m_123342_();
        if (!RoomsGenerator.isWalkableRoomsAir(level.m_7328_(), x, y, z)) {
            return null;
        }

        BlockPos candidate = new BlockPos(x, y, z);
        Path path = ghost.m_21573_().m_7864_(candidate, 0);
        return path == null ? null : candidate;
    }

    private boolean hasFledFarEnough(Scene scene, WheatFriendEntity ghost) {
        return scene.fleeStart != null && ghost.m_20182_().m_82557_(scene.fleeStart) > 16.0D;
    }

    /**
     * The speed attribute is reapplied every tick because it changes with pursuit time and the
     * player's state.
     */
    private void tickPursuing(ServerPlayer player, ServerLevel level, Scene scene, WheatFriendEntity ghost) {
        if (ghost == null) {
            removeScene(player);
            return;
        }

        updateAfkTicks(player, scene);
        scene.pursuitTicks++;
        double movementSpeed = pursuitMovementSpeed(player, scene);
        double navigationSpeed = pursuitNavigationSpeed(player, scene);
        ghost.m_21557_(false);
        if (ghost.m_21051_(Attributes.f_22279_) != null) {
            ghost.m_21051_(Attributes.f_22279_).m_22100_(movementSpeed);
        }

        // The ghost freezes and stares while the player looks at it, and only moves when unseen.
        if (canPlayerSee(player, ghost)) {
            ghost.m_21573_().m_26573_();
            lookAt(ghost, player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D));
            return;
        }

        // After 60 ticks (three seconds) without the player moving or turning, the ghost closes to
        // 0.85 blocks instead of 3.
        double desiredDistance = scene.afkTicks >= 60 ? AFK_BACK_DISTANCE : PURSUIT_DISTANCE;
        if (player.m_20280_(ghost) <= desiredDistance * desiredDistance) {
            ghost.m_21573_().m_26573_();
            lookAt(ghost, player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D));
            return;
        }

        // Short-circuit matters: the retarget timer only counts down while the m_26572_ check is
        // true. It replans at once when that check is false, and every 20 ticks otherwise. A
        // failed path makes the ghost break a placed block lying toward the player.
        if (!ghost.m_21573_().m_26572_() || scene.pursuitRetargetTicks-- <= 0) {
            scene.pursuitRetargetTicks = 20;
            BlockPos target = pursuitTarget(player, desiredDistance);
            Path path = ghost.m_21573_().m_7864_(target, 0);
            if (path != null) {
                ghost.m_21573_().m_26536_(path, navigationSpeed);
            } else {
                breakNearbyPlayerBlocks(level, player, ghost, player.m_20182_().m_82546_(ghost.m_20182_()));
            }
        }

        assistLadderMovement(level, ghost);
    }

    /**
     * For the first 60 pursuit ticks the ghost uses the slow pair. After that it uses the walk or
     * sprint pair, chosen by the player's m_20142_ state.
     */
    private double pursuitMovementSpeed(ServerPlayer player, Scene scene) {
        if (scene.pursuitTicks < 60) {
            return PURSUIT_MOVEMENT_SPEED;
        }
        return player.m_20142_() ? PURSUIT_SPRINT_MOVEMENT_SPEED : PURSUIT_WALK_MOVEMENT_SPEED;
    }

    private double pursuitNavigationSpeed(ServerPlayer player, Scene scene) {
        if (scene.pursuitTicks < 60) {
            return PURSUIT_NAVIGATION_SPEED;
        }
        return player.m_20142_() ? PURSUIT_SPRINT_NAVIGATION_SPEED : PURSUIT_WALK_NAVIGATION_SPEED;
    }

    private void updateAfkTicks(ServerPlayer player, Scene scene) {
        Vec3 pos = player.m_20182_();
        // Moving means more than 0.05 blocks (squared 0.0025), or more than 1 degree of wrapped
        // yaw or of pitch. The baseline only updates on movement, so slow drift adds up until it
        // passes these limits.
        boolean moved = scene.lastPlayerPos == null
                || pos.m_82557_(scene.lastPlayerPos) > 0.0025D
                || Math.abs(Mth.m_14177_(player.m_146908_() - scene.lastPlayerYaw)) > 1.0F
                || Math.abs(player.m_146909_() - scene.lastPlayerPitch) > 1.0F;

        if (moved) {
            scene.afkTicks = 0;
            scene.lastPlayerPos = pos;
            scene.lastPlayerYaw = player.m_146908_();
            scene.lastPlayerPitch = player.m_146909_();
        } else {
            scene.afkTicks++;
        }
    }

    /**
     * Target is desiredDistance blocks opposite the player's horizontal look, at the player's
     * block Y. Example: looking toward +Z with distance 3 puts it 3 blocks on the -Z side.
     */
    private BlockPos pursuitTarget(ServerPlayer player, double desiredDistance) {
        Vec3 look = player.m_20154_();
        Vec3 target = player.m_20182_().m_82492_(look.f_82479_ * desiredDistance, 0.0D, look.f_82481_ * desiredDistance);
        return new BlockPos(Mth.m_14107_(target.f_82479_), player.m_20183_().m_123342_(), Mth.m_14107_(target.f_82481_));
    }

    /**
     * Destroys at most one tracked block per call. It must be within 3.6 blocks (squared 12.96) of
     * the ghost's mid-height and within about 69 degrees (dot 0.35) of the direction. A null or
     * tiny direction falls back to the ghost-to-player vector.
     */
    private void breakNearbyPlayerBlocks(ServerLevel level, ServerPlayer player, WheatFriendEntity ghost, Vec3 direction) {
        Set<BlockPos> placed = playerPlacedBlocks.get(player.m_20148_());
        if (placed == null || placed.isEmpty()) {
            return;
        }

        Vec3 normalized = direction == null || direction.m_82556_() < 0.01D
                ? player.m_20182_().m_82546_(ghost.m_20182_()).m_82541_()
                : direction.m_82541_();
        Vec3 origin = ghost.m_20182_().m_82520_(0.0D, ghost.m_20192_() * 0.5D, 0.0D);
        Iterator<BlockPos> iterator = placed.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            // Entries whose block is already empty are removed while iterating, which keeps the
            // set from growing with stale positions.
            if (level.m_8055_(pos).m_60795_()) {
                iterator.remove();
                continue;
            }

            Vec3 toBlock = Vec3.m_82512_(pos).m_82546_(origin);
            if (toBlock.m_82556_() > 12.96D || toBlock.m_82541_().m_82526_(normalized) < 0.35D) {
                continue;
            }

            level.m_46953_(pos, false, ghost);
            iterator.remove();
            return;
        }
    }

    /**
     * When the ghost's block or the one above is Blocks.f_50155_, its motion keeps the horizontal
     * part and gets an upward 0.12 so it can climb.
     */
    private void assistLadderMovement(ServerLevel level, WheatFriendEntity ghost) {
        if (level.m_8055_(ghost.m_20183_()).m_60713_(Blocks.f_50155_)
                || level.m_8055_(ghost.m_20183_().m_7494_()).m_60713_(Blocks.f_50155_)) {
            ghost.m_20334_(ghost.m_20184_().f_82479_, 0.12D, ghost.m_20184_().f_82481_);
        }
    }

    /**
     * Scans distances 7 to 14 behind the player and offsets 0 to 5 to each side. Vertical offsets
     * are 0 then ±1, and each step is tried as (+o,+v), (-o,+v), (+o,-v), (-o,-v). The first valid
     * spot is spawned and returned, or null if none is valid.
     */
    private WheatFriendEntity spawnBehindPlayer(ServerPlayer player, ServerLevel level) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        BlockPos playerPos = player.m_20183_();
        for (int distance = 7; distance <= 14; distance++) {
            for (int offset = 0; offset <= 5; offset++) {
                for (int verticalOffset = 0; verticalOffset <= 1; verticalOffset++) {
                    BlockPos candidate = exitNpcSpawnCandidate(level, player, playerPos, look, side, distance, offset, verticalOffset);
                    if (candidate != null) {
                        return createExitNpc(level, player, candidate);
                    }

                    if (offset > 0) {
                        candidate = exitNpcSpawnCandidate(level, player, playerPos, look, side, distance, -offset, verticalOffset);
                        if (candidate != null) {
                            return createExitNpc(level, player, candidate);
                        }
                    }

                    if (verticalOffset > 0) {
                        candidate = exitNpcSpawnCandidate(level, player, playerPos, look, side, distance, offset, -verticalOffset);
                        if (candidate != null) {
                            return createExitNpc(level, player, candidate);
                        }

                        if (offset > 0) {
                            candidate = exitNpcSpawnCandidate(level, player, playerPos, look, side, distance, -offset, -verticalOffset);
                            if (candidate != null) {
                                return createExitNpc(level, player, candidate);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * A candidate must be at least 5 blocks away (squared 25) and have two empty walkable blocks.
     * Its direction from the eyes must also be more than about 93 degrees from the look (dot above
     * -0.05 rejects it).
     */
    private BlockPos exitNpcSpawnCandidate(ServerLevel level, ServerPlayer player, BlockPos playerPos, Vec3 look, Vec3 side, int distance, int offset, int verticalOffset) {
        int x = Mth.m_14107_(player.m_20185_() - look.f_82479_ * distance + side.f_82479_ * offset);
        int y = playerPos.m_123342_() + verticalOffset;
        int z = Mth.m_14107_(player.m_20189_() - look.f_82481_ * distance + side.f_82481_ * offset);
        BlockPos pos = new BlockPos(x, y, z);
        if (player.m_20238_(Vec3.m_82512_(pos)) < 5 * 5
                || !isValidExitNpcSpawnSpace(level, pos)) {
            return null;
        }

        Vec3 toCandidate = Vec3.m_82512_(pos).m_82546_(player.m_146892_()).m_82541_();
        if (player.m_20154_().m_82541_().m_82526_(toCandidate) > -0.05D) {
            return null;
        }

        return pos;
    }

    /**
     * Uses the generator's layout from the level seed, not the live blocks, to decide whether the
     * player stands in walkable rooms space.
     */
    private boolean isValidExitNpcPlayerArea(ServerLevel level, BlockPos pos) {
        return RoomsGenerator.isWalkableRoomsAir(level.m_7328_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    private boolean isValidExitNpcSpawnSpace(ServerLevel level, BlockPos pos) {
        if (!RoomsGenerator.isWalkableRoomsAir(level.m_7328_(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
            return false;
        }

        return level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    /**
     * Returns null if the entity type cannot create an instance. The ghost is placed at the block
     * centre and turned toward the player before it is added to the level.
     */
    private WheatFriendEntity createExitNpc(ServerLevel level, ServerPlayer player, BlockPos pos) {
        WheatFriendEntity ghost = ModEntities.WHEAT_FRIEND.get().m_20615_(level);
        if (ghost == null) {
            return null;
        }

        ghost.initSilentGhost();
        ghost.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        lookAt(ghost, player.m_20182_().m_82520_(0.0D, player.m_20192_(), 0.0D));
        level.m_7967_(ghost);
        return ghost;
    }

    /**
     * Seen means within about 44 degrees of the look (dot 0.72) of a point at 85% of the ghost's
     * m_20192_ height. The ray from the eyes must miss, or hit within about 0.87 blocks (squared
     * 0.75) of that point.
     */
    private boolean canPlayerSee(ServerPlayer player, WheatFriendEntity ghost) {
        Vec3 eyes = player.m_146892_();
        Vec3 target = ghost.m_20182_().m_82520_(0.0D, ghost.m_20192_() * 0.85D, 0.0D);
        Vec3 toGhost = target.m_82546_(eyes).m_82541_();
        if (player.m_20154_().m_82541_().m_82526_(toGhost) < SEEN_DOT) {
            return false;
        }

        HitResult result = player.f_19853_.m_45547_(new ClipContext(eyes, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return result.m_6662_() == HitResult.Type.MISS || result.m_82450_().m_82557_(target) < 0.75D;
    }

    private WheatFriendEntity findGhost(ServerLevel level, UUID id) {
        return level.m_8791_(id) instanceof WheatFriendEntity ghost ? ghost : null;
    }

    /**
     * Resolves the rooms level from the server rather than the player's current level, so the
     * ghost is discarded even after the player has left the dimension.
     */
    private void removeScene(ServerPlayer player) {
        Scene scene = scenes.remove(player.m_20148_());
        ServerLevel level = player.f_8924_.m_129880_(ModDimensions.ROOMS_LEVEL);
        if (scene != null && scene.ghostId != null && level != null) {
            WheatFriendEntity ghost = findGhost(level, scene.ghostId);
            if (ghost != null) {
                ghost.m_146870_();
            }
        }
    }

    private int nextDelay(ServerPlayer player) {
        // Adds a random value with bound 6001 to 3600, so waits span from three to eight minutes.
        return MIN_DELAY + player.m_217043_().m_188503_(MAX_DELAY - MIN_DELAY + 1);
    }

    private void sendGhostLine(ServerPlayer player, String key) {
        player.m_213846_(Component.m_237115_(key));
    }

    /**
     * Yaw is the arctangent of dz over dx in degrees minus 90, and pitch is the negated elevation
     * angle. Example: a target straight toward +Z at eye level gives yaw 0 and pitch 0.
     */
    private void lookAt(WheatFriendEntity entity, Vec3 target) {
        Vec3 delta = target.m_82546_(entity.m_20182_().m_82520_(0.0D, entity.m_20192_(), 0.0D));
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0F / (float) Math.PI)) - 90.0F;
        float pitch = (float) (-(Mth.m_14136_(delta.f_82480_, horizontal) * (180.0F / (float) Math.PI)));
        entity.m_146922_(yaw);
        entity.m_5616_(yaw);
        entity.m_146926_(pitch);
    }

    /**
     * WAITING leads to WATCHING on spawn, then DIALOG when seen, then PURSUING after the fourth
     * line. DIALOG or PURSUING lead to FLEEING on a double point, and FLEEING ends by installing a
     * new WAITING scene.
     */
    private enum Phase {
        WAITING,
        WATCHING,
        DIALOG,
        FLEEING,
        PURSUING
    }

    /**
     * Mutable per-player state touched only from the tick and point handlers. Counters are reused
     * between phases, so each phase change resets the ones it relies on.
     */
    private static final class Scene {
        private Phase phase = Phase.WAITING;
        private int delayTicks;
        private int lookAroundTicks;
        private int dialogTicks;
        private int fleeTicks;
        private int pursuitRetargetTicks;
        private int pursuitTicks;
        private int afkTicks;
        private boolean listeningForPoint;
        private boolean pathStarted;
        private int pointCount;
        /**
         * Last accepted normalized point direction, later the flee heading. Null until the first
         * point.
         */
        private Vec3 pointDirection;
        /**
         * Ghost position when the latest flee path was planned, used for the 4-block distance
         * test.
         */
        private Vec3 fleeStart;
        private BlockPos fleeTarget;
        private Vec3 lastPlayerPos;
        private float lastPlayerYaw;
        private float lastPlayerPitch;
        private UUID ghostId;

        private Scene(int delayTicks) {
            this.delayTicks = delayTicks;
        }
    }
}
