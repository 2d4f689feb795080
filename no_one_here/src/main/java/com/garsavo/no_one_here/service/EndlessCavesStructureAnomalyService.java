/*
 * For a player in the endless caves dimension, this code now and then searches for a cave spot the
 * player can walk to and places a random, rotated vanilla plains village house there, distorting
 * its blocks as they go in. tickPlayer limits how often this runs through per-player persistent
 * tags. findReachableStructureSpot then flood-fills walkable positions out from a start point near
 * the player and tries the farthest candidates first. For each candidate, findStructureSpotAt
 * draws templates until one fits and canPlaceStructure finds no protected block around it.
 * buildStructure places the chosen spot, and a per-search SearchDebug gathers counters that are
 * logged when nothing is found.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class EndlessCavesStructureAnomalyService
{
    /**
     * Persistent-data keys on the player: how many houses have been placed, and the game tick
     * before which no new search runs.
     */
    private static final String COUNT_TAG = "no_one_here.endless_caves_structure_anomaly_count";
    private static final String NEXT_CHECK_TAG = "no_one_here.endless_caves_structure_anomaly_next_check";
    /**
     * Waits in game ticks: 200 after any search, 2400 after a successful placement.
     */
    private static final int CHECK_INTERVAL_TICKS = 200;
    private static final int PLACEMENT_COOLDOWN_TICKS = 2400;
    /**
     * MAX_Y_OFFSET and MAX_REACHABLE_DISTANCE bound the flood fill as a per-axis box around its
     * start. MIN/MAX_REACHABLE_DISTANCE are also straight-line limits on candidates, measured from
     * the player's position.
     */
    private static final int MAX_Y_OFFSET = 18;
    private static final int MIN_REACHABLE_DISTANCE = 20;
    private static final int MAX_REACHABLE_DISTANCE = 160;
    /**
     * Caps the visited set, not the result list, so fewer than 7000 positions are ever returned.
     */
    private static final int MAX_REACHABLE_SCAN = 7000;
    private static final int MAX_CANDIDATES = 360;
    private static final int MAX_TEMPLATE_ATTEMPTS = 10;
    private static final int PLACEMENT_MARGIN = 1;
    /**
     * One entry is drawn uniformly per attempt; ids the template manager cannot supply are counted
     * as missingTemplate and skipped.
     */
    private static final ResourceLocation[] PLAINS_HOUSE_TEMPLATES = {
            vanilla("village/plains/houses/plains_small_house_1"),
            vanilla("village/plains/houses/plains_small_house_2"),
            vanilla("village/plains/houses/plains_small_house_3"),
            vanilla("village/plains/houses/plains_small_house_4"),
            vanilla("village/plains/houses/plains_small_house_5"),
            vanilla("village/plains/houses/plains_small_house_6"),
            vanilla("village/plains/houses/plains_small_house_7"),
            vanilla("village/plains/houses/plains_small_house_8"),
            vanilla("village/plains/houses/plains_armorer_house_1"),
            vanilla("village/plains/houses/plains_butcher_shop_1"),
            vanilla("village/plains/houses/plains_butcher_shop_2"),
            vanilla("village/plains/houses/plains_cartographer_1"),
            vanilla("village/plains/houses/plains_fisher_cottage_1"),
            vanilla("village/plains/houses/plains_fletcher_house_1"),
            vanilla("village/plains/houses/plains_library_1"),
            vanilla("village/plains/houses/plains_masons_house_1"),
            vanilla("village/plains/houses/plains_medium_house_1"),
            vanilla("village/plains/houses/plains_medium_house_2"),
            vanilla("village/plains/houses/plains_shepherds_house_1"),
            vanilla("village/plains/houses/plains_tannery_1"),
            vanilla("village/plains/houses/plains_temple_3"),
            vanilla("village/plains/houses/plains_weaponsmith_1")
    };

    /**
     * The next-check tag is written before searching, so a failed search or placement waits 200
     * ticks. Success overwrites it: at tick 1000 a failure sets 1200, while a success sets 3400.
     */
    public void tickPlayer(ServerPlayer player)
    {
        if (player.f_19853_.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL)
        {
            return;
        }

        long gameTime = player.f_19853_.m_46467_();
        long nextCheck = player.getPersistentData().m_128454_(NEXT_CHECK_TAG);
        if (gameTime < nextCheck)
        {
            return;
        }
        player.getPersistentData().m_128356_(NEXT_CHECK_TAG, gameTime + CHECK_INTERVAL_TICKS);

        ServerLevel level = (ServerLevel) player.f_19853_;
        SearchDebug debug = new SearchDebug(player.m_20183_(), player.m_5833_());
        StructureSpot spot = findReachableStructureSpot(level, player, debug);
        if (spot == null)
        {
            logSearchFailure(player, debug);
            return;
        }

        // The template is fetched again by id here, so placement can still fail after the spot was
        // accepted.
        if (!buildStructure(level, spot))
        {
            No_one_here.LOGGER.info("Endless caves plains village anomaly selected {} at [{} {} {}], but template placement returned false",
                    spot.templateId(),
                    spot.origin().m_123341_(),
                    spot.origin().m_123342_(),
                    spot.origin().m_123343_());
            return;
        }

        // The count only grows after a successful build, so it reflects houses placed, not
        // searches run.
        int count = player.getPersistentData().m_128451_(COUNT_TAG) + 1;
        player.getPersistentData().m_128405_(COUNT_TAG, count);
        player.getPersistentData().m_128356_(NEXT_CHECK_TAG, gameTime + PLACEMENT_COOLDOWN_TICKS);

        No_one_here.LOGGER.info("Placed endless caves plains village anomaly {} using {} at [{} {} {}], origin [{} {} {}]",
                count,
                spot.templateId(),
                spot.feetCenter().m_123341_(),
                spot.feetCenter().m_123342_(),
                spot.feetCenter().m_123343_(),
                spot.origin().m_123341_(),
                spot.origin().m_123342_(),
                spot.origin().m_123343_());
    }

    /**
     * Distances are squared and measured from the player's own position, not from the walkable
     * start. For example, 400 (20²) and 25600 (160²) are both in range. Because the list is sorted
     * farthest first, positions beyond 160 come first and are skipped without counting.
     */
    private StructureSpot findReachableStructureSpot(ServerLevel level, ServerPlayer player, SearchDebug debug)
    {
        BlockPos origin = player.m_20183_();
        BlockPos start = findNearbyWalkable(level, origin, player.m_5833_());
        if (start == null)
        {
            debug.reason = "no nearby walkable cave floor";
            return null;
        }
        debug.start = start;

        List<BlockPos> reachable = collectReachableCavePositions(level, start);
        debug.reachable = reachable.size();
        // Farthest positions first
        reachable.sort(Comparator.comparingDouble(pos -> -pos.m_123331_(origin)));

        int checked = 0;
        RandomSource random = level.m_213780_();
        for (BlockPos pos : reachable)
        {
            double distanceSq = pos.m_123331_(origin);
            if (distanceSq < MIN_REACHABLE_DISTANCE * MIN_REACHABLE_DISTANCE
                    || distanceSq > MAX_REACHABLE_DISTANCE * MAX_REACHABLE_DISTANCE)
            {
                continue;
            }
            // Only in-range positions count. The 361st triggers the break, so at most 360
            // candidates are tried, while debug.checked records 361.
            if (++checked > MAX_CANDIDATES)
            {
                debug.reason = "candidate limit reached";
                break;
            }

            StructureSpot spot = findStructureSpotAt(level, pos, random, debug);
            if (spot != null)
            {
                debug.checked = checked;
                return spot;
            }
        }

        debug.checked = checked;
        if (debug.reason == null)
        {
            // A reason set earlier, such as the candidate limit, is kept.
            debug.reason = checked == 0 ? "no reachable positions in distance range" : "no fitting plains house template";
        }
        return null;
    }

    /**
     * Searches rings of growing Chebyshev radius, and at each ring column scans from the lowest y
     * upward, so closer rings win and lower positions win within a column. Spectators get a
     * 14-block radius and 48 blocks vertically instead of 5 and 3.
     */
    private BlockPos findNearbyWalkable(ServerLevel level, BlockPos origin, boolean spectator)
    {
        int horizontalRadius = spectator ? 14 : 5;
        int verticalRadius = spectator ? 48 : 3;
        for (int radius = 0; radius <= horizontalRadius; ++radius)
        {
            for (int dx = -radius; dx <= radius; ++dx)
            {
                for (int dz = -radius; dz <= radius; ++dz)
                {
                    // Skips the interior cells already covered by smaller radii; radius 0 tests
                    // one column, radius 1 adds 8.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius)
                    {
                        continue;
                    }
                    for (int dy = -verticalRadius; dy <= verticalRadius; ++dy)
                    {
                        BlockPos pos = origin.m_7918_(dx, dy, dz);
                        if (isWalkableCavePosition(level, pos))
                        {
                            return pos;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Breadth-first search, so the list is in order of step count from start. A step goes to one
     * of the four horizontal neighbours, one block up, level or one block down, and needs a
     * walkable target.
     */
    private List<BlockPos> collectReachableCavePositions(ServerLevel level, BlockPos start)
    {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> reachable = new ArrayList<>();

        queue.add(start);
        // Positions are marked visited when queued rather than when dequeued, so none is queued
        // twice.
        visited.add(start);
        // Once the cap stops the loop, positions still in the queue never reach the result.
        while (!queue.isEmpty() && visited.size() < MAX_REACHABLE_SCAN)
        {
            BlockPos current = queue.removeFirst();
            reachable.add(current);

            for (Direction direction : Direction.Plane.HORIZONTAL)
            {
                for (int yOffset = -1; yOffset <= 1; ++yOffset)
                {
                    BlockPos next = current.m_121945_(direction).m_7918_(0, yOffset, 0);
                    // The chunk test at x >> 4, z >> 4 is done before reading the block, so
                    // positions whose chunk column fails it are never inspected.
                    if (Math.abs(next.m_123341_() - start.m_123341_()) > MAX_REACHABLE_DISTANCE
                            || Math.abs(next.m_123342_() - start.m_123342_()) > MAX_Y_OFFSET
                            || Math.abs(next.m_123343_() - start.m_123343_()) > MAX_REACHABLE_DISTANCE
                            || !level.m_7726_().m_5563_(next.m_123341_() >> 4, next.m_123343_() >> 4)
                            || visited.contains(next)
                            || !isWalkableCavePosition(level, next))
                    {
                        continue;
                    }
                    visited.add(next);
                    queue.addLast(next);
                }
            }
        }
        return reachable;
    }

    /**
     * Returns null when none of the up to 10 template attempts fits. A single candidate can add up
     * to 10 to missingTemplate, tooLarge or blocked.
     */
    private StructureSpot findStructureSpotAt(ServerLevel level, BlockPos center, RandomSource random, SearchDebug debug)
    {
        if (!isWalkableCavePosition(level, center))
        {
            return null;
        }

        BlockPos floor = findFloor(level, center);
        if (floor == null)
        {
            debug.noFloor++;
            return null;
        }

        // The house is placed on the first open block above the floor findFloor chose, which may
        // sit up to two blocks above or five below the candidate.
        BlockPos feet = floor.m_7494_();
        StructureTemplateManager manager = level.m_215082_();
        for (int attempt = 0; attempt < MAX_TEMPLATE_ATTEMPTS; ++attempt)
        {
            // Draws are independent, so the same template may be tried more than once at one spot.
            ResourceLocation templateId = PLAINS_HOUSE_TEMPLATES[random.m_188503_(PLAINS_HOUSE_TEMPLATES.length)];
            Optional<StructureTemplate> optional = manager.m_230407_(templateId);
            if (optional.isEmpty())
            {
                debug.missingTemplate++;
                continue;
            }

            StructureTemplate template = optional.get();
            Rotation rotation = Rotation.m_221990_(random);
            Vec3i rotatedSize = template.m_163808_(rotation);
            // Footprints over 18 by 18 or taller than 12 are rejected after rotation, since
            // rotation swaps the x and z extents.
            if (rotatedSize.m_123341_() > 18 || rotatedSize.m_123343_() > 18 || rotatedSize.m_123342_() > 12)
            {
                debug.tooLarge++;
                continue;
            }

            // Centres the footprint on the feet by integer halving. A 9 by 7 footprint gives an
            // origin at feet minus (4, 0, 3).
            BlockPos origin = feet.m_7918_(-rotatedSize.m_123341_() / 2, 0, -rotatedSize.m_123343_() / 2);
            // The distortion seed combines a level-wide long with the packed origin, so the same
            // origin in the same level always gives the same distortion.
            StructureSpot spot = new StructureSpot(feet, origin, templateId, rotatedSize, rotation, level.m_7328_() ^ origin.m_121878_());
            if (canPlaceStructure(level, spot))
            {
                return spot;
            }
            debug.blocked++;
        }

        return null;
    }

    private void logSearchFailure(ServerPlayer player, SearchDebug debug)
    {
        // The start is written as "none" when no walkable start was found near the player.
        No_one_here.LOGGER.info("Endless caves plains village anomaly scan failed for {} at [{} {} {}] spectator={} reason='{}', start={}, reachable={}, checked={}, openRooms={}, notOpenRoom={}, noFloor={}, missingTemplate={}, tooLarge={}, blocked={}",
                player.m_36316_().getName(),
                debug.origin.m_123341_(),
                debug.origin.m_123342_(),
                debug.origin.m_123343_(),
                debug.spectator,
                debug.reason,
                debug.start == null ? "none" : "[" + debug.start.m_123341_() + " " + debug.start.m_123342_() + " " + debug.start.m_123343_() + "]",
                debug.reachable,
                debug.checked,
                debug.openRooms,
                debug.notOpenRoom,
                debug.noFloor,
                debug.missingTemplate,
                debug.tooLarge,
                debug.blocked);
    }

    /**
     * Looks at a 15 by 15 area around center. It needs at least 520 of the 1125 cells in five
     * layers to be open, at least 60 of the 225 cells just below to have a floor, and at least two
     * blocks from the isMineshaftBlock set.
     */
    private boolean looksLikeOpenMineshaftRoom(ServerLevel level, BlockPos center)
    {
        int openBlocks = 0;
        int floorBlocks = 0;
        int mineshaftBlocks = 0;
        for (int x = -7; x <= 7; ++x)
        {
            for (int z = -7; z <= 7; ++z)
            {
                BlockPos floor = new BlockPos(center.m_123341_() + x, center.m_123342_() - 1, center.m_123343_() + z);
                if (hasSolidFloor(level, floor))
                {
                    floorBlocks++;
                }
                for (int y = 0; y <= 4; ++y)
                {
                    BlockPos pos = new BlockPos(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                    BlockState state = level.m_8055_(pos);
                    if (isReplaceableSpace(level, pos))
                    {
                        openBlocks++;
                    }
                    if (isMineshaftBlock(state))
                    {
                        mineshaftBlocks++;
                    }
                }
            }
        }
        return openBlocks >= 520 && floorBlocks >= 60 && mineshaftBlocks >= 2;
    }

    /**
     * Scans top-down from two above to five below center, eight heights, and returns the first
     * solid block that has open space directly above it.
     */
    private BlockPos findFloor(ServerLevel level, BlockPos center)
    {
        for (int y = center.m_123342_() + 2; y >= center.m_123342_() - 5; --y)
        {
            BlockPos pos = new BlockPos(center.m_123341_(), y, center.m_123343_());
            if (isReplaceableSpace(level, pos.m_7494_()) && hasSolidFloor(level, pos))
            {
                return pos;
            }
        }
        return null;
    }

    /**
     * Checks the footprint widened by 6 on each horizontal side and 3 below and above, and stops
     * at the first protected block. A 9 by 6 by 7 house reads 21 × 12 × 19 = 4788 positions.
     */
    private boolean canPlaceStructure(ServerLevel level, StructureSpot spot)
    {
        BlockPos origin = spot.origin();
        Vec3i size = spot.size();
        for (int dx = -6; dx < size.m_123341_() + 6; ++dx)
        {
            for (int dz = -6; dz < size.m_123343_() + 6; ++dz)
            {
                for (int dy = -3; dy < size.m_123342_() + 3; ++dy)
                {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    if (isProtectedBlock(level.m_8055_(pos)))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean buildStructure(ServerLevel level, StructureSpot spot)
    {
        Optional<StructureTemplate> optional = level.m_215082_().m_230407_(spot.templateId());
        if (optional.isEmpty())
        {
            return false;
        }

        // The processors are added in order, so the distortion processor handles each template
        // block after the ignore processor.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74379_(spot.rotation())
                .m_74392_(true)
                .m_74383_(BlockIgnoreProcessor.f_74046_)
                .m_74383_(new DistortedVillageHouseProcessor(spot.distortionSeed()));
        // The template turns about the position it is placed at, so that position is moved to the
        // corner the rotation brings onto the footprint's lowest corner, spot.origin().
        Vec3i size = spot.size();
        // Example: with CLOCKWISE_180 and a rotated size of 7 by 5 by 9, the placement position is
        // origin plus (6, 0, 8).
        BlockPos position = spot.origin().m_7918_(
                spot.rotation() == Rotation.CLOCKWISE_90 || spot.rotation() == Rotation.CLOCKWISE_180 ? size.m_123341_() - 1 : 0, 0,
                spot.rotation() == Rotation.CLOCKWISE_180 || spot.rotation() == Rotation.COUNTERCLOCKWISE_90 ? size.m_123343_() - 1 : 0);
        // The same position is passed twice, so the template turns about the point where it is
        // placed. Flag 3 is the usual block-update flags.
        return optional.get().m_230328_(level, position, position, settings, level.m_213780_(), 3);
    }

    private boolean isReplaceableSpace(ServerLevel level, BlockPos pos)
    {
        BlockState state = level.m_8055_(pos);
        // Used for head-room above a floor and for counting open cells.
        return state.m_60795_() || state.m_60767_().m_76336_();
    }

    private boolean isPassableForPlayer(ServerLevel level, BlockPos pos)
    {
        BlockState state = level.m_8055_(pos);
        // A block is passable only without fluid and when it is open space or has an empty
        // collision shape. This is the same shape test that hasSolidFloor negates.
        return state.m_60819_().m_76178_()
                && (state.m_60795_()
                || state.m_60767_().m_76336_()
                || state.m_60812_(level, pos).m_83281_());
    }

    private boolean isWalkableCavePosition(ServerLevel level, BlockPos pos)
    {
        // Needs two passable blocks stacked, for feet and head, above a solid floor.
        return isPassableForPlayer(level, pos)
                && isPassableForPlayer(level, pos.m_7494_())
                && hasSolidFloor(level, pos.m_7495_());
    }

    private boolean hasSolidFloor(ServerLevel level, BlockPos pos)
    {
        // Any non-empty collision shape counts as floor, including partial blocks.
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private boolean isProtectedBlock(BlockState state)
    {
        // Blocks near which no house may be placed: two of the mod's own blocks and five vanilla
        // ones.
        return state.m_60713_(No_one_here.ENDLESS_CAVE_PORTAL.get())
                || state.m_60713_(No_one_here.RUSTY_IRON_BLOCK.get())
                || state.m_60713_(Blocks.f_50075_)
                || state.m_60713_(Blocks.f_50087_)
                || state.m_60713_(Blocks.f_50624_)
                || state.m_60713_(Blocks.f_50078_)
                || state.m_60713_(Blocks.f_50752_);
    }

    private boolean isMineshaftBlock(BlockState state)
    {
        // Blocks that count toward the mineshaft threshold in looksLikeOpenMineshaftRoom.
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
     * Builds an id in the "minecraft" namespace, where the village templates are looked up.
     */
    private static ResourceLocation vanilla(String path)
    {
        return new ResourceLocation("minecraft", path);
    }

    /**
     * feetCenter is the first open block above the floor. origin is the lowest corner of the
     * rotated footprint. distortionSeed feeds DistortedVillageHouseProcessor.
     */
    private record StructureSpot(
            BlockPos feetCenter,
            BlockPos origin,
            ResourceLocation templateId,
            Vec3i size,
            Rotation rotation,
            long distortionSeed
    )
    {
    }

    /**
     * Mutable counters for a single search. A new instance is made on each tickPlayer call that
     * runs a search, so nothing carries over.
     */
    private static final class SearchDebug
    {
        private final BlockPos origin;
        private final boolean spectator;
        private BlockPos start;
        private String reason;
        private int reachable;
        private int checked;
        private int openRooms;
        private int notOpenRoom;
        private int noFloor;
        private int missingTemplate;
        private int tooLarge;
        private int blocked;

        private SearchDebug(BlockPos origin, boolean spectator)
        {
            this.origin = origin;
            this.spectator = spectator;
        }
    }

    /**
     * Runs once per template block during placement. Its result depends only on the seed and the
     * block's position, so reruns with the same seed give the same house.
     */
    private static final class DistortedVillageHouseProcessor extends StructureProcessor
    {
        private final long seed;

        private DistortedVillageHouseProcessor(long seed)
        {
            this.seed = seed;
        }

        // Drops, shifts or swaps template blocks based on a per-position hash
        @Nullable
        public StructureTemplate.StructureBlockInfo process(LevelReader level,
                                                            BlockPos seedPos,
                                                            BlockPos pivot,
                                                            StructureTemplate.StructureBlockInfo original,
                                                            StructureTemplate.StructureBlockInfo current,
                                                            StructurePlaceSettings settings,
                                                            @Nullable StructureTemplate template)
        {
            BlockState state = current.f_74676_;
            // Air and three other blocks are always dropped, so at those template cells the world
            // keeps whatever it already had.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50454_) || state.m_60713_(Blocks.f_50677_) || state.m_60713_(Blocks.f_50678_))
            {
                return null;
            }

            long hash = mix(seed, current.f_74675_);
            // Non-important blocks are dropped when the low five hash bits are below 5, which is 5
            // of 32 cases.
            if (!isImportantBlock(state) && (hash & 31L) < 5L)
            {
                return null;
            }

            BlockPos pos = current.f_74675_;
            // Bits 5 to 9 below 4, 4 of 32 cases, shift a non-important block by −1 to 1 on each
            // axis. The three offsets read overlapping windows of the same hash.
            if (!isImportantBlock(state) && ((hash >>> 5) & 31L) < 4L)
            {
                pos = pos.m_7918_(offsetFromHash(hash >>> 10), offsetFromHash(hash >>> 12), offsetFromHash(hash >>> 14));
            }

            // distortState tests the low four bits against 2. For non-important blocks the values
            // 0 to 2 were already dropped, so only low-five-bit values 16 to 18 survive to be
            // swapped, 3 of 32. Important blocks get 3 of 16.
            BlockState distorted = distortState(state, hash);
            // The block's stored data from current is carried over unchanged, even when the state
            // is swapped.
            return new StructureTemplate.StructureBlockInfo(pos, distorted, current.f_74677_);
        }

        @Override
        protected StructureProcessorType<?> m_6953_()
        {
            return StructureProcessorType.f_74456_;
        }

        private static boolean isImportantBlock(BlockState state)
        {
            // These blocks are never dropped or moved, though distortState may still swap them.
            return state.m_60713_(Blocks.f_50087_)
                    || state.m_60713_(Blocks.f_50618_)
                    || state.m_60713_(Blocks.f_50091_)
                    || state.m_60713_(Blocks.f_50094_)
                    || state.m_60713_(Blocks.f_50620_)
                    || state.m_60713_(Blocks.f_50619_)
                    || state.m_60713_(Blocks.f_50624_)
                    || state.m_60713_(Blocks.f_50621_)
                    || state.m_60713_(Blocks.f_50623_)
                    || state.m_60713_(Blocks.f_50679_);
        }

        private static int offsetFromHash(long hash)
        {
            // floorMod keeps the remainder in 0..2 for any sign, so the offset is −1, 0 or 1. For
            // example, 7 gives 1, then 0.
            return (int) Math.floorMod(hash, 3L) - 1;
        }

        private static BlockState distortState(BlockState state, long hash)
        {
            // Each swap returns the replacement block's default state, so properties such as
            // facing are not carried over. Bit 5 picks between the two options where there are
            // two.
            Block block = state.m_60734_();
            if ((hash & 15L) > 2L)
            {
                return state;
            }

            if (block == Blocks.f_50652_)
            {
                return Blocks.f_50079_.m_49966_();
            }
            if (block == Blocks.f_50222_)
            {
                return Blocks.f_50224_.m_49966_();
            }
            if (block == Blocks.f_50705_)
            {
                return ((hash >>> 5) & 1L) == 0L ? Blocks.f_50010_.m_49966_() : Blocks.f_50741_.m_49966_();
            }
            if (block == Blocks.f_49999_ || block == Blocks.f_50010_)
            {
                return Blocks.f_50000_.m_49966_();
            }
            if (block == Blocks.f_50440_ || block == Blocks.f_152481_)
            {
                return ((hash >>> 5) & 1L) == 0L ? Blocks.f_50546_.m_49966_() : Blocks.f_49994_.m_49966_();
            }
            if (block == Blocks.f_50185_ || block == Blocks.f_50058_)
            {
                return Blocks.f_50016_.m_49966_();
            }
            return state;
        }

        // 64-bit mixing of the seed with the packed block position
        private static long mix(long seed, BlockPos pos)
        {
            // The multiplications wrap modulo 2^64. The xor-shifts spread high bits into low ones,
            // so nearby positions get unrelated low bits for the checks above.
            long hash = seed;
            hash ^= pos.m_121878_() * -7046029254386353131L;
            hash ^= hash >>> 33;
            hash *= -4417276706812531889L;
            hash ^= hash >>> 29;
            hash *= 1609587929392839161L;
            hash ^= hash >>> 32;
            return hash;
        }
    }
}
