/*
 * Chooses where a player lands and respawns in each dimension, and performs the teleport.
 * findSafeRespawn dispatches on the level's key to a per-dimension finder. Most finders walk
 * square rings outward from a reference column and return the first position a safety predicate
 * accepts, then fall back to a fixed or newly built spot. Overworld arrivals use
 * findSafeOverworldReturn, which prefers the player's bed and otherwise a return spawn stored once
 * in WorldAnomalyState. Those arrivals re-enable mob spawning instead of setting a respawn point.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.worldgen.EndlessLibraryGenerator;
import com.garsavo.no_one_here.worldgen.RoomsGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class DimensionSafetyService {
    /**
     * Clear blocks that isSafeRespawn and createSafeSurface require above a spot; the cave,
     * library and rooms checks use only 3.
     */
    private static final int REQUIRED_AIR_HEIGHT = 10;
    /**
     * Ring searches stop after this radius, so they cover at most a 65 by 65 square of columns (2
     * * 32 + 1). The cave search only uses it to space its log lines.
     */
    private static final int SEARCH_RADIUS = 32;

    private DimensionSafetyService() {
    }

    /**
     * Any key not matched, including the wheat field, returns the reference unchanged. The
     * IN_BETWEEN level always gets the fixed point (0, 1, 0) with no check at all.
     */
    public static BlockPos findSafeRespawn(ServerLevel level, BlockPos reference) {
        if (level.m_46472_() == Level.f_46428_) {
            return findOverworldSurface(level, reference);
        }
        if (level.m_46472_() == ModDimensions.ENDLESS_LIBRARY_LEVEL) {
            return findLibrarySpawn(level, reference);
        }
        if (level.m_46472_() == ModDimensions.ENDLESS_CAVES_LEVEL) {
            return findEndlessCavesSpawn(level, reference);
        }
        if (level.m_46472_() == ModDimensions.STRUCTURE_LEVEL) {
            return findOpenSurface(level, reference);
        }
        if (level.m_46472_() == ModDimensions.ROOMS_LEVEL) {
            return findRoomsSpawn(level, reference);
        }
        if (level.m_46472_() == ModDimensions.IN_BETWEEN_LEVEL) {
            return new BlockPos(0, 1, 0);
        }

        return reference;
    }

    /**
     * Only the first call stores the m_220360_ position, so later changes to it do not move the
     * remembered return point. Non-overworld levels are ignored.
     */
    public static void rememberOverworldReturnSpawn(ServerLevel overworld) {
        if (overworld.m_46472_() != Level.f_46428_) {
            return;
        }

        WorldAnomalyState state = WorldAnomalyState.get(overworld);
        if (!state.hasOverworldReturnSpawn()) {
            state.setOverworldReturnSpawn(overworld.m_220360_());
        }
    }

    public static BlockPos findSafeOverworldReturn(ServerPlayer player, ServerLevel overworld) {
        // Called first so the state read below already has a stored value on a player's first
        // return.
        rememberOverworldReturnSpawn(overworld);

        BlockPos bedPos = findPlayerOverworldBed(player, overworld);
        if (bedPos != null) {
            return findOverworldSurface(overworld, bedPos);
        }

        WorldAnomalyState state = WorldAnomalyState.get(overworld);
        BlockPos reference = state.hasOverworldReturnSpawn() ? state.getOverworldReturnSpawn() : overworld.m_220360_();
        return findOverworldSurface(overworld, reference);
    }

    /**
     * For the overworld, reference is ignored and no respawn point is set; mob spawning is
     * restored instead. Elsewhere the found position also becomes the player's respawn point
     * through m_9158_.
     */
    public static void teleportAndSetRespawn(ServerPlayer player, ServerLevel target, BlockPos reference) {
        BlockPos pos = target.m_46472_() == Level.f_46428_
                ? findSafeOverworldReturn(player, target)
                : findSafeRespawn(target, reference);

        // Adding 0.5 centres the player on the block, e.g. pos (10, 64, -3) lands at (10.5, 64,
        // -2.5), and the current yaw and pitch are kept.
        player.m_8999_(target, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());

        if (target.m_46472_() == Level.f_46428_) {
            restoreOverworldMobSpawning(target);
        } else {
            player.m_9158_(target.m_46472_(), pos, player.m_146908_(), true, false);
        }

        No_one_here.LOGGER.info(
                "Set safe respawn point for {} at [{} {} {}] in {}",
                player.m_36316_().getName(),
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_(),
                target.m_46472_().m_135782_()
        );
    }

    /**
     * Unlike teleportAndSetRespawn, this moves nothing. For the overworld it only restores mob
     * spawning, with no search and no log.
     */
    public static void setSafeRespawn(ServerPlayer player, ServerLevel target, BlockPos reference) {
        if (target.m_46472_() == Level.f_46428_) {
            restoreOverworldMobSpawning(target);
            return;
        }

        BlockPos pos = findSafeRespawn(target, reference);
        player.m_9158_(target.m_46472_(), pos, player.m_146908_(), true, false);
        No_one_here.LOGGER.info(
                "Set safe respawn point for {} at [{} {} {}] in {}",
                player.m_36316_().getName(),
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_(),
                target.m_46472_().m_135782_()
        );
    }

    private static BlockPos findPlayerOverworldBed(ServerPlayer player, ServerLevel overworld) {
        BlockPos respawnPos = player.m_8961_();
        if (respawnPos == null || player.m_8963_() != Level.f_46428_) {
            return null;
        }

        // Shifting right by 4 floors the division by 16, so x = -1 gives chunk -1. The chunk is
        // requested before the block is read; the position counts only if the block there is still
        // a BedBlock.
        overworld.m_6325_(respawnPos.m_123341_() >> 4, respawnPos.m_123343_() >> 4);
        return overworld.m_8055_(respawnPos).m_60734_() instanceof BedBlock ? respawnPos : null;
    }

    public static void restoreOverworldMobSpawning(ServerLevel level) {
        // The overworld is looked up through the server, so callers may pass any level.
        ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
        if (overworld == null) {
            return;
        }

        overworld.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(true, overworld.m_7654_());

        WorldAnomalyState state = WorldAnomalyState.get(overworld);
        // The game rule is set to true on every call. The state flag and its log line change only
        // when spawning was recorded as disabled.
        if (state.isMobSpawningDisabled()) {
            state.setSpawningRestored(true);
            No_one_here.LOGGER.info("Mob spawning restored after returning to Overworld");
        }
    }

    private static BlockPos findOverworldSurface(ServerLevel level, BlockPos reference) {
        for (int radius = 0; radius <= SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skipping the inner cells visits only the border of each square. Radius 0
                    // checks the reference column, radius 1 the 8 around it, and radius 2 the next
                    // 16, so nearer rings are always tried first.
                    if (radius > 0 && Math.abs(dx) < radius && Math.abs(dz) < radius) {
                        continue;
                    }

                    int x = reference.m_123341_() + dx;
                    int z = reference.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);

                    // Only the heightmap height is tested in each column, unlike findOpenSurface,
                    // which scans every y.
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    BlockPos pos = new BlockPos(x, y, z);
                    if (isSafeRespawn(level, pos)) {
                        return pos;
                    }
                }
            }
        }

        return createSafeSurface(level, reference);
    }

    private static BlockPos findOpenSurface(ServerLevel level, BlockPos reference) {
        int minY = level.m_141937_() + 2;
        int maxY = level.m_151558_() - REQUIRED_AIR_HEIGHT - 1;

        for (int radius = 0; radius <= SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (radius > 0 && Math.abs(dx) < radius && Math.abs(dz) < radius) {
                        continue;
                    }

                    int x = reference.m_123341_() + dx;
                    int z = reference.m_123343_() + dz;
                    level.m_6325_(x >> 4, z >> 4);

                    // Scanning down from maxY returns the highest valid spot in a column. maxY
                    // sits REQUIRED_AIR_HEIGHT + 1 below m_151558_(), so the ten headroom reads
                    // stay under that value.
                    for (int y = maxY; y >= minY; y--) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (isSafeRespawn(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
        }

        return createSafeSurface(level, reference);
    }

    private static BlockPos findLibrarySpawn(ServerLevel level, BlockPos reference) {
        int baseX = reference.m_123341_();
        int baseZ = reference.m_123343_();
        int minY = 9;
        int maxY = 36;
        long seed = level.m_7328_();

        for (int radius = 0; radius <= SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (radius > 0 && Math.abs(dx) < radius && Math.abs(dz) < radius) {
                        continue;
                    }

                    int x = baseX + dx;
                    int z = baseZ + dz;
                    level.m_6325_(x >> 4, z >> 4);

                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        // A spot must satisfy the generator's predicate for this seed and the
                        // block check on the live world.
                        if (EndlessLibraryGenerator.isWalkableLibraryAir(seed, x, y, z)
                                && isLibrarySafeSpawn(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
        }

        // The fallback is the reference column at the lowest searched height, with nothing checked
        // or built.
        return new BlockPos(baseX, minY, baseZ);
    }

    private static BlockPos findEndlessCavesSpawn(ServerLevel level, BlockPos reference) {
        int baseX = reference.m_123341_();
        int baseZ = reference.m_123343_();
        // The search band is y 4 to 20 where the level allows. It is kept at least one above
        // m_141937_() and at least 4 below m_151558_().
        int minY = Math.max(level.m_141937_() + 1, 4);
        int maxY = Math.min(level.m_151558_() - 4, 20);

        // Keeps widening the search until a spot is found.
        int radius = 0;
        while (true) {
            // Logs once every 32 rings (radius 32, 64, ...) so a long search shows progress.
            if (radius > 0 && radius % SEARCH_RADIUS == 0) {
                No_one_here.LOGGER.info(
                        "Searching endless caves spawn near [{}, {}], radius={}",
                        baseX,
                        baseZ,
                        radius
                );
            }

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (radius > 0 && Math.abs(dx) < radius && Math.abs(dz) < radius) {
                        continue;
                    }

                    int x = baseX + dx;
                    int z = baseZ + dz;
                    level.m_6325_(x >> 4, z >> 4);

                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (isEndlessCavesSafeSpawn(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
            radius++;
        }
    }

    /**
     * The floor must not be air or Blocks.f_50752_, must have an m_76178_ fluid state, and its
     * collision shape must fail m_83281_. The 3 blocks from pos upward must be air without fluid.
     */
    private static boolean isEndlessCavesSafeSpawn(ServerLevel level, BlockPos pos) {
        BlockPos floor = pos.m_7495_();
        BlockState floorState = level.m_8055_(floor);
        if (floorState.m_60795_()
                || floorState.m_60713_(Blocks.f_50752_)
                || !floorState.m_60819_().m_76178_()
                || floorState.m_60812_(level, floor).m_83281_()) {
            return false;
        }

        for (int dy = 0; dy < 3; dy++) {
            BlockState state = level.m_8055_(pos.m_6630_(dy));
            if (!state.m_60795_() || !state.m_60819_().m_76178_()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same as isEndlessCavesSafeSpawn except that the floor's fluid state is not checked;
     * findRoomsSpawn uses it too.
     */
    private static boolean isLibrarySafeSpawn(ServerLevel level, BlockPos pos) {
        BlockPos floor = pos.m_7495_();
        BlockState floorState = level.m_8055_(floor);
        if (floorState.m_60795_()
                || floorState.m_60713_(Blocks.f_50752_)
                || floorState.m_60812_(level, floor).m_83281_()) {
            return false;
        }

        for (int dy = 0; dy < 3; dy++) {
            BlockState state = level.m_8055_(pos.m_6630_(dy));
            if (!state.m_60795_() || !state.m_60819_().m_76178_()) {
                return false;
            }
        }

        return true;
    }

    private static BlockPos findRoomsSpawn(ServerLevel level, BlockPos reference) {
        int baseX = reference.m_123341_();
        int baseZ = reference.m_123343_();
        int minY = 2;
        int maxY = 85;
        // With maxY 85 this gives maxFloor = 84 / 8 = 10, so floors 0 to 10 are tried.
        int maxFloor = Math.max(0, (maxY - 1) / 8);
        int startFloor = level.m_213780_().m_188503_(maxFloor + 1);
        long seed = level.m_7328_();

        for (int radius = 0; radius <= SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (radius > 0 && Math.abs(dx) < radius && Math.abs(dz) < radius) {
                        continue;
                    }

                    int x = baseX + dx;
                    int z = baseZ + dz;
                    level.m_6325_(x >> 4, z >> 4);

                    for (int floorOffset = 0; floorOffset <= maxFloor; floorOffset++) {
                        // The modulo wraps from a random start floor. With start 7 the order is 7,
                        // 8, 9, 10, 0, ..., 6, and floor 7 gives y = 2 + 56 = 58.
                        int floor = (startFloor + floorOffset) % (maxFloor + 1);
                        // Floors are 8 blocks apart; stand one above the floor slab.
                        int y = 1 + floor * 8 + 1;
                        if (y < minY || y > maxY) {
                            continue;
                        }

                        BlockPos pos = new BlockPos(x, y, z);
                        if (RoomsGenerator.isRoomInteriorSpawn(seed, x, y, z) && isLibrarySafeSpawn(level, pos)) {
                            return pos;
                        }
                    }
                }
            }
        }

        return new BlockPos(baseX, minY, baseZ);
    }

    public static boolean isSafeRespawn(ServerLevel level, BlockPos pos) {
        // A position that fails level.m_6857_().m_61937_ is rejected before any block is read.
        if (!level.m_6857_().m_61937_(pos)) {
            return false;
        }

        BlockPos floor = pos.m_7495_();
        BlockState floorState = level.m_8055_(floor);
        if (floorState.m_60795_()
                || floorState.m_60713_(Blocks.f_50752_)
                || !floorState.m_60819_().m_76178_()
                || floorState.m_60812_(level, floor).m_83281_()) {
            return false;
        }

        // Ten blocks from pos upward must be air without fluid, so a spot under a low ceiling is
        // refused.
        for (int dy = 0; dy < REQUIRED_AIR_HEIGHT; dy++) {
            BlockState state = level.m_8055_(pos.m_6630_(dy));
            if (!state.m_60795_() || !state.m_60819_().m_76178_()) {
                return false;
            }
        }

        return true;
    }

    private static BlockPos createSafeSurface(ServerLevel level, BlockPos reference) {
        int x = reference.m_123341_();
        int z = reference.m_123343_();
        level.m_6325_(new ChunkPos(new BlockPos(x, 0, z)).f_45578_, new ChunkPos(new BlockPos(x, 0, z)).f_45579_);

        int y;
        if (level.m_46472_() == Level.f_46428_) {
            // The overworld uses the larger of m_5736_() + 1 and the heightmap. Other levels clamp
            // the reference y: y 300 with m_151558_ 256 and m_141937_ 0 gives max(4, min(300,
            // 244)) = 244.
            y = Math.max(level.m_5736_() + 1, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z));
        } else {
            y = Math.max(level.m_141937_() + 4, Math.min(reference.m_123342_(), level.m_151558_() - REQUIRED_AIR_HEIGHT - 2));
        }

        BlockPos pos = new BlockPos(x, y, z);
        // This changes the world. It places Blocks.f_50069_ under the spot and sets
        // Blocks.f_50016_ through the 10 blocks above with flag 3, replacing whatever was there.
        level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        for (int dy = 0; dy < REQUIRED_AIR_HEIGHT; dy++) {
            level.m_7731_(pos.m_6630_(dy), Blocks.f_50016_.m_49966_(), 3);
        }
        return pos;
    }
}
