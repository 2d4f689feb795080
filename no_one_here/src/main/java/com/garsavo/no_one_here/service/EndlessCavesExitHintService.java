/*
 * Places a one-time exit hint for each player in the endless caves dimension: a stone-and-iron
 * style portal frame with a book dropped beside it, plus a repeating warning once the player
 * strays far from the world origin. tickPlayer drives everything: the warning check runs first,
 * then the search is skipped if the player's persistent flag is set or if this is not the player's
 * tick slot. A spot is sought by a walk over cave floor reachable from the player, falling back to
 * a coarse grid scan that ignores reachability. A found spot gets its frame built and book
 * spawned, and only then is the flag set. All state lives in player persistent data and the world.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no fields of its own, so one instance can serve every player; progress per player is kept
 * only in that player's persistent data under PLACED_TAG.
 */
public class EndlessCavesExitHintService {

    /**
     * Boolean key in player persistent data; once true, tickPlayer stops searching for that player
     * but still runs the distance warning.
     */
    private static final String PLACED_TAG = "no_one_here.endless_caves_exit_hint_placed";
    /**
     * Period of the search: each player searches on one tick in 120, so a failed search is retried
     * six seconds later at 20 ticks per second.
     */
    private static final int CHECK_INTERVAL_TICKS = 120;
    /**
     * Largest ring radius of the fallback grid, stepped by 4, giving 17 rings (0, 4, ..., 64).
     */
    private static final int SEARCH_RADIUS = 64;
    /**
     * Vertical limit, used both as the walk's box height around its start and as the fallback's dy
     * range of -18..18 in steps of 3 (13 layers).
     */
    private static final int MAX_Y_OFFSET = 18;
    /**
     * Candidates must lie between 28 and 128 blocks from the player; the checks compare squared
     * values, 784 and 16384.
     */
    private static final int MIN_REACHABLE_DISTANCE = 28;
    private static final int MAX_REACHABLE_DISTANCE = 128;
    /**
     * Cap on the walk's visited set, which bounds the work of one search.
     */
    private static final int MAX_REACHABLE_SCAN = 7000;
    /**
     * Cap on in-band candidates given the full room test; out-of-band positions are skipped
     * without counting.
     */
    private static final int MAX_ROOM_CANDIDATES = 360;
    /**
     * Chebyshev distance from x=0, z=0; a player at (600, y, -20) gives max(600, 20) = 600 > 512
     * and is warned.
     */
    private static final int MISSED_EXIT_DISTANCE = 512;
    private static final int MISSED_EXIT_MESSAGE_INTERVAL = 40;
    private static final String NOTE_TEXT_KEY = "book.no_one_here.endless_caves_exit_hint.text";

    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) {
            return;
        }

        // Runs before the flag check so the warning keeps working after the hint has been placed.
        tickMissedExitWarning(player);

        if (player.getPersistentData().m_128471_(PLACED_TAG)) {
            return;
        }

        // Spread the search over different ticks per player
        if (player.f_19853_.m_46467_() % CHECK_INTERVAL_TICKS != Math.floorMod(player.m_20148_().hashCode(), CHECK_INTERVAL_TICKS)) {
            return;
        }

        ServerLevel level = (ServerLevel) player.f_19853_;
        // The reachable search is preferred; the grid fallback may pick a room the player cannot
        // walk to.
        PortalSpot spot = findReachableRoomSpot(level, player.m_20183_());
        if (spot == null) {
            spot = findNearestRoomSpot(level, player.m_20183_());
        }
        if (spot == null) {
            return;
        }

        buildHintPortal(level, spot);
        spawnNote(level, spot.notePos());
        // The flag is set only after a successful build, so a failed search leaves the player
        // eligible on their next slot.
        player.getPersistentData().m_128379_(PLACED_TAG, true);
        No_one_here.LOGGER.info(
                "Placed endless caves exit hint at [{} {} {}]",
                spot.interiorBottom().m_123341_(),
                spot.interiorBottom().m_123342_(),
                spot.interiorBottom().m_123343_()
        );
    }

    /**
     * Uses the same per-player slot trick as the search, but with period 40, so a far-away player
     * gets the message once every 40 ticks.
     */
    private void tickMissedExitWarning(ServerPlayer player) {
        BlockPos pos = player.m_20183_();
        int distance = Math.max(Math.abs(pos.m_123341_()), Math.abs(pos.m_123343_()));
        if (distance <= MISSED_EXIT_DISTANCE
                || player.f_19853_.m_46467_() % MISSED_EXIT_MESSAGE_INTERVAL != Math.floorMod(player.m_20148_().hashCode(), MISSED_EXIT_MESSAGE_INTERVAL)) {
            return;
        }

        player.m_5661_(Component.m_237115_("message.no_one_here.endless_caves.missed_exit"), true);
    }

    /**
     * Snaps the player to a nearby walkable cell, walks the cave from there, then tries positions
     * farthest first so the hint lands as far away as the 28..128 band allows; returns null after
     * 360 failed in-band tries.
     */
    private PortalSpot findReachableRoomSpot(ServerLevel level, BlockPos origin) {
        BlockPos start = findNearbyWalkable(level, origin);
        if (start == null) {
            return null;
        }

        List<BlockPos> reachable = collectReachableCavePositions(level, start);
        // Farthest positions first
        reachable.sort(Comparator.comparingDouble(pos -> -pos.m_123331_(origin)));

        int checked = 0;
        for (BlockPos pos : reachable) {
            double distanceSqr = pos.m_123331_(origin);
            if (distanceSqr < MIN_REACHABLE_DISTANCE * MIN_REACHABLE_DISTANCE
                    || distanceSqr > MAX_REACHABLE_DISTANCE * MAX_REACHABLE_DISTANCE) {
                continue;
            }

            PortalSpot spot = findPortalSpotAt(level, pos);
            checked++;
            if (spot != null) {
                return spot;
            }
            if (checked >= MAX_ROOM_CANDIDATES) {
                break;
            }
        }
        return null;
    }

    /**
     * Searches rings of Chebyshev radius 0 to 5 outward, trying dy -3..3 in each column; the first
     * hit wins, so horizontal closeness beats vertical closeness.
     */
    private BlockPos findNearbyWalkable(ServerLevel level, BlockPos origin) {
        for (int radius = 0; radius <= 5; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only the ring's border: at radius 2 that is 16 of the 25 cells, since
                    // inner cells were tried on earlier rings.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    for (int dy = -3; dy <= 3; dy++) {
                        BlockPos pos = origin.m_7918_(dx, dy, dz);
                        if (isWalkableCavePosition(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Breadth-first walk over walkable cells, stepping to the four horizontal neighbours with up
     * to one block of rise or drop. A cell is marked visited when queued, so each is queued once.
     * The result lists cells in walk order; the caller re-sorts it.
     */
    private List<BlockPos> collectReachableCavePositions(ServerLevel level, BlockPos start) {
        java.util.ArrayDeque<BlockPos> queue = new java.util.ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> reachable = new ArrayList<>();
        queue.add(start);
        visited.add(start);

        // Stops once 7000 cells are visited, so the returned list can be shorter than the visited
        // set.
        while (!queue.isEmpty() && visited.size() < MAX_REACHABLE_SCAN) {
            BlockPos current = queue.removeFirst();
            reachable.add(current);

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                for (int yOffset = -1; yOffset <= 1; yOffset++) {
                    BlockPos next = current.m_121945_(direction).m_7918_(0, yOffset, 0);
                    // Bounds the walk to ±128 blocks on x and z and ±18 on y around the start.
                    // Chunks are addressed by coordinates shifted right by 4, and unloaded chunks
                    // are never entered.
                    if (Math.abs(next.m_123341_() - start.m_123341_()) > MAX_REACHABLE_DISTANCE
                            || Math.abs(next.m_123342_() - start.m_123342_()) > MAX_Y_OFFSET
                            || Math.abs(next.m_123343_() - start.m_123343_()) > MAX_REACHABLE_DISTANCE
                            || !level.m_7726_().m_5563_(next.m_123341_() >> 4, next.m_123343_() >> 4)
                            || visited.contains(next)) {
                        continue;
                    }

                    if (isWalkableCavePosition(level, next)) {
                        visited.add(next);
                        queue.addLast(next);
                    }
                }
            }
        }
        return reachable;
    }

    /**
     * Scans ring borders at radius 0, 4, ..., 64 on a 4-block grid, and 13 heights per column,
     * returning the first room found in ring order. Columns in unloaded chunks are skipped.
     */
    private PortalSpot findNearestRoomSpot(ServerLevel level, BlockPos origin) {
        for (int radius = 0; radius <= SEARCH_RADIUS; radius += 4) {
            for (int dx = -radius; dx <= radius; dx += 4) {
                for (int dz = -radius; dz <= radius; dz += 4) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    for (int dy = -MAX_Y_OFFSET; dy <= MAX_Y_OFFSET; dy += 3) {
                        BlockPos center = origin.m_7918_(dx, dy, dz);
                        if (!level.m_7726_().m_5563_(center.m_123341_() >> 4, center.m_123343_() >> 4)) {
                            continue;
                        }

                        PortalSpot spot = findPortalSpotAt(level, center);
                        if (spot != null) {
                            return spot;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks for a room, then finds its floor; `inside` is the open cell on that floor. The
     * frame's bottom row sits at inside level with interiorBottom one above it. The book goes 3
     * cells along the width axis, leaving one gap cell past the frame's far column. The X
     * orientation is tried before Z.
     */
    private PortalSpot findPortalSpotAt(ServerLevel level, BlockPos center) {
        if (!looksLikeMineshaftRoom(level, center)) {
            return null;
        }

        BlockPos floor = findFloor(level, center);
        if (floor == null) {
            return null;
        }

        BlockPos inside = floor.m_7494_();
        PortalSpot xAxis = new PortalSpot(inside.m_7918_(-1, 1, 0), Direction.Axis.X, inside.m_7918_(3, 0, 0));
        if (canBuildPortal(level, xAxis)) {
            return xAxis;
        }

        PortalSpot zAxis = new PortalSpot(inside.m_7918_(0, 1, -1), Direction.Axis.Z, inside.m_7918_(0, 0, 3));
        return canBuildPortal(level, zAxis) ? zAxis : null;
    }

    /**
     * Scans the column from 2 above center down to 5 below (8 cells) and returns the highest solid
     * cell with replaceable space above it.
     */
    private BlockPos findFloor(ServerLevel level, BlockPos center) {
        for (int y = center.m_123342_() + 2; y >= center.m_123342_() - 5; y--) {
            BlockPos pos = new BlockPos(center.m_123341_(), y, center.m_123343_());
            if (isReplaceableSpace(level, pos.m_7494_()) && hasSolidFloor(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Samples a 9x9 area: 81 floor cells one below center and 324 cells in four layers from center
     * up. A room needs at least 210 open cells (about 65%), 30 solid floor cells and 2 listed
     * blocks.
     */
    private boolean looksLikeMineshaftRoom(ServerLevel level, BlockPos center) {
        int openBlocks = 0;
        int floorBlocks = 0;
        int mineshaftBlocks = 0;

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                BlockPos floor = new BlockPos(center.m_123341_() + x, center.m_123342_() - 1, center.m_123343_() + z);
                if (hasSolidFloor(level, floor)) {
                    floorBlocks++;
                }

                for (int y = 0; y <= 3; y++) {
                    BlockPos pos = new BlockPos(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                    BlockState state = level.m_8055_(pos);
                    if (isReplaceableSpace(level, pos)) {
                        openBlocks++;
                    }
                    if (isMineshaftBlock(state)) {
                        mineshaftBlocks++;
                    }
                }
            }
        }

        return openBlocks >= 210 && floorBlocks >= 30 && mineshaftBlocks >= 2;
    }

    /**
     * Every one of the 20 cells of the 4x5 footprint, frame and interior alike, must be
     * replaceable, so building never replaces a solid block. The book cell must be replaceable and
     * have a solid block under it.
     */
    private boolean canBuildPortal(ServerLevel level, PortalSpot spot) {
        for (int x = -1; x <= 2; x++) {
            for (int y = -1; y <= 3; y++) {
                BlockPos pos = portalPos(spot.interiorBottom(), spot.axis(), x, y);
                if (!isReplaceableSpace(level, pos)) {
                    return false;
                }
            }
        }

        BlockPos note = spot.notePos();
        return isReplaceableSpace(level, note) && hasSolidFloor(level, note.m_7495_());
    }

    /**
     * The 14 edge cells of the 4x5 grid become frame, each drawn separately with an 80% chance of
     * the rusty block, so the mix differs per build. The 6 interior cells are set to one fixed
     * block state.
     */
    private void buildHintPortal(ServerLevel level, PortalSpot spot) {
        RandomSource random = level.m_213780_();

        for (int x = -1; x <= 2; x++) {
            for (int y = -1; y <= 3; y++) {
                boolean frame = x == -1 || x == 2 || y == -1 || y == 3;
                BlockPos pos = portalPos(spot.interiorBottom(), spot.axis(), x, y);
                if (frame) {
                    BlockState state = random.m_188501_() < 0.80F
                            ? No_one_here.RUSTY_IRON_BLOCK.get().m_49966_()
                            : Blocks.f_50075_.m_49966_();
                    level.m_7731_(pos, state, 3);
                } else {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * Title and author are resolved to plain strings when the book is built, while the page is
     * stored as a serialized translatable component. The item is spawned at the cell's centre, 0.1
     * above its base, with motion zeroed so it stays by the frame.
     */
    private void spawnNote(ServerLevel level, BlockPos pos) {
        ItemStack book = new ItemStack(Items.f_42615_);
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("title", Component.m_237115_("book.no_one_here.endless_caves_exit_hint.title").getString());
        tag.m_128359_("author", Component.m_237115_("book.no_one_here.endless_caves_exit_hint.author").getString());

        net.minecraft.nbt.ListTag pages = new net.minecraft.nbt.ListTag();
        pages.add(net.minecraft.nbt.StringTag.m_129297_(Component.Serializer.m_130703_(Component.m_237115_(NOTE_TEXT_KEY))));
        tag.m_128365_("pages", pages);

        ItemEntity entity = new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.1D, pos.m_123343_() + 0.5D, book);
        entity.m_149678_();
        entity.m_20334_(0.0D, 0.0D, 0.0D);
        level.m_7967_(entity);
    }

    /**
     * Maps frame-local coordinates (x along the width, y up) to the world; on the Z axis the width
     * runs along z.
     */
    private BlockPos portalPos(BlockPos interiorBottom, Direction.Axis axis, int x, int y) {
        return axis == Direction.Axis.X
                ? interiorBottom.m_7918_(x, y, 0)
                : interiorBottom.m_7918_(0, y, x);
    }

    private boolean isReplaceableSpace(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || state.m_60767_().m_76336_();
    }

    /**
     * A cell holding any fluid is never passable; otherwise it must be air, replaceable, or have
     * an empty collision shape.
     */
    private boolean isPassableForPlayer(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60819_().m_76178_()
                && (state.m_60795_() || state.m_60767_().m_76336_() || state.m_60812_(level, pos).m_83281_());
    }

    /**
     * Needs two stacked passable cells for a player's height and a solid cell underneath.
     */
    private boolean isWalkableCavePosition(ServerLevel level, BlockPos pos) {
        return isPassableForPlayer(level, pos)
                && isPassableForPlayer(level, pos.m_7494_())
                && hasSolidFloor(level, pos.m_7495_());
    }

    /**
     * Any non-empty collision shape counts, so partial blocks also serve as floor.
     */
    private boolean hasSolidFloor(ServerLevel level, BlockPos pos) {
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private boolean isMineshaftBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50156_)
                || state.m_60713_(Blocks.f_50033_)
                || state.m_60713_(Blocks.f_50705_)
                || state.m_60713_(Blocks.f_50132_)
                || state.m_60713_(Blocks.f_49999_)
                || state.m_60713_(Blocks.f_50184_)
                || state.m_60713_(Blocks.f_50087_)
                || state.m_60713_(Blocks.f_50081_);
    }

    /**
     * interiorBottom is the low corner of the 2x3 interior, axis is the width direction, and
     * notePos is where the book is dropped.
     */
    private record PortalSpot(BlockPos interiorBottom, Direction.Axis axis, BlockPos notePos) {
    }
}
