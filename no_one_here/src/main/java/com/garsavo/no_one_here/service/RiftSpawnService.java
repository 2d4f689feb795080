/*
 * Places two-block Endless Cave portals in hidden, walled-in spots near players in one dimension,
 * and can clear them again. tickPlayer acts on the check interval unless the world state has rifts
 * disabled. trySpawnRiftNear then makes up to eight random tries, each vetted by isValidRiftSpot.
 * removeAllRifts is static and separate from the spawn path: it scans the chunks around every
 * player for portal blocks and replaces them.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.block.EndlessCavePortalBlock;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Spawns Endless Cave portals in the Overworld.
 */
public class RiftSpawnService {

    private static final int RIFT_CHECK_INTERVAL_TICKS = 120;
    private static final int RIFT_SEARCH_RADIUS_BLOCKS = 56;

    public void tickPlayer(ServerPlayer player) {
        if (player.f_19853_.m_46472_() != Level.f_46428_) return;

        ServerLevel level = (ServerLevel) player.f_19853_;
        WorldAnomalyState state = WorldAnomalyState.get(level);
        if (state.areRiftsDisabled()) return;
        // Level game time is shared, so several players in the dimension each trigger a try on the
        // same tick.
        if (player.f_19853_.m_46467_() % RIFT_CHECK_INTERVAL_TICKS != 0) return;

        trySpawnRiftNear(level, player.m_20183_());
    }

    public static void removeAllRifts(ServerLevel level) {
        int removed = 0;
        List<BlockPos> toRemove = new ArrayList<>();
        
        // Search loaded chunks around all players
        for (ServerPlayer player : level.m_6907_()) {
            int playerChunkX = player.m_20183_().m_123341_() >> 4;
            int playerChunkZ = player.m_20183_().m_123343_() >> 4;
            // The scan covers a square of 2 × viewDistance + 1 chunks per side around each player.
            // At 10 that is 21 × 21 = 441 chunks, each read block by block through the full
            // height.
            int viewDistance = level.m_7654_().m_6846_().m_11312_();
            
            for (int cx = playerChunkX - viewDistance; cx <= playerChunkX + viewDistance; cx++) {
                for (int cz = playerChunkZ - viewDistance; cz <= playerChunkZ + viewDistance; cz++) {
                    // Chunks that fail the level's check are skipped and none of their blocks are
                    // read.
                    if (level.m_7232_(cx, cz)) {
                        int minX = cx << 4;
                        int minZ = cz << 4;
                        int minY = level.m_141937_();
                        int maxY = level.m_151558_();
                        
                        for (int x = minX; x < minX + 16; x++) {
                            for (int z = minZ; z < minZ + 16; z++) {
                                for (int y = minY; y < maxY; y++) {
                                    BlockPos pos = new BlockPos(x, y, z);
                                    if (level.m_8055_(pos).m_60713_(No_one_here.ENDLESS_CAVE_PORTAL.get())) {
                                        toRemove.add(pos);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Remove found portals
        for (BlockPos pos : toRemove) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            removed++;
        }
        
        if (removed > 0) {
            DebugLogger.debug("Removed {} rift blocks from overworld", removed);
        }
    }

    private void trySpawnRiftNear(ServerLevel level, BlockPos origin) {
        RandomSource random = level.m_213780_();

        for (int attempt = 0; attempt < 8; attempt++) {
            // A draw with bound 113, minus 56, gives an offset from -56 to 56 on each horizontal
            // axis.
            int x = origin.m_123341_() + random.m_188503_(RIFT_SEARCH_RADIUS_BLOCKS * 2 + 1) - RIFT_SEARCH_RADIUS_BLOCKS;
            int z = origin.m_123343_() + random.m_188503_(RIFT_SEARCH_RADIUS_BLOCKS * 2 + 1) - RIFT_SEARCH_RADIUS_BLOCKS;
            // y is the player's height lowered by 0 to 19, capped at 42 and kept at least six
            // above the level's minimum. For example, y 70 with a draw of 5 gives min(42, 65) =
            // 42, while y 10 with a draw of 19 gives -9 unless the minimum plus 6 is higher.
            int y = Math.max(level.m_141937_() + 6, Math.min(42, origin.m_123342_() - random.m_188503_(20)));
            BlockPos basePos = new BlockPos(x, y, z);

            if (!level.m_7726_().m_5563_(basePos.m_123341_() >> 4, basePos.m_123343_() >> 4)) continue;
            if (!isValidRiftSpot(level, basePos)) continue;

            BlockState portalState = No_one_here.ENDLESS_CAVE_PORTAL.get().m_49966_();
            // The axis is set only when the portal state has AXIS, and X or Z is picked at random.
            // Both stacked blocks share that state.
            if (portalState.m_61138_(EndlessCavePortalBlock.AXIS)) {
                portalState = portalState.m_61124_(EndlessCavePortalBlock.AXIS, random.m_188499_() ? Direction.Axis.X : Direction.Axis.Z);
            }
            level.m_7731_(basePos, portalState, 3);
            level.m_7731_(basePos.m_7494_(), portalState, 3);

            DebugLogger.debug("Spawned cave rift at [{} {} {}]", x, y, z);
            // The first valid spot ends the call; if all eight tries fail, no rift appears this
            // interval.
            return;
        }
    }

    /**
     * A spot needs air in both blocks, both blocks failing the level position check, at least two
     * of the four horizontal neighbours of the base solid, and a solid block beneath.
     */
    private boolean isValidRiftSpot(ServerLevel level, BlockPos basePos) {
        BlockPos top = basePos.m_7494_();
        if (!level.m_8055_(basePos).m_60795_() || !level.m_8055_(top).m_60795_()) return false;

        if (level.m_45527_(basePos) || level.m_45527_(top)) return false;

        int solidSides = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos sidePos = basePos.m_121945_(direction);
            if (!level.m_8055_(sidePos).m_60812_(level, sidePos).m_83281_()) {
                solidSides++;
            }
        }

        BlockPos below = basePos.m_7495_();
        return solidSides >= 2 && !level.m_8055_(below).m_60812_(level, below).m_83281_();
    }
}
