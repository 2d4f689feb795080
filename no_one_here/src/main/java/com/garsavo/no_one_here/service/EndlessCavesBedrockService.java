/*
 * Queues each chunk of the endless caves dimension when it loads, then on level ticks processes
 * queued chunks: it places a ragged shell block layer at the bottom and top of the build height
 * and clears fluids through the whole chunk. Finished chunk keys are stored in WorldAnomalyState,
 * checked both when queuing and again when polling, so a chunk is shelled once. queuedChunks
 * mirrors the queue so the same chunk cannot wait in it twice.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.state.WorldAnomalyState;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Each caves chunk gets the shell and the fluid drain once. The world keeps which chunks are done,
 * so a chunk that loads again after a restart is left as is.
 */
public class EndlessCavesBedrockService {
    /**
     * Counts only chunks actually shelled, so one tick may poll extra entries that are skipped.
     */
    private static final int MAX_CHUNKS_PER_TICK = 2;

    /**
     * Holds the keys of chunks currently waiting in pendingChunks; add returns false for a chunk
     * already waiting, which blocks duplicates.
     */
    private final Set<Long> queuedChunks = ConcurrentHashMap.newKeySet();
    private final Queue<ChunkPos> pendingChunks = new ConcurrentLinkedQueue<>();

    public void onChunkLoad(ServerLevel level, ChunkAccess chunk) {
        if (level.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) {
            return;
        }

        ChunkPos pos = chunk.m_7697_();
        long key = pos.m_45588_();
        if (WorldAnomalyState.get(level).isCaveChunkShelled(key)) {
            return;
        }

        if (queuedChunks.add(key)) {
            pendingChunks.offer(pos);
        }
    }

    public void onLevelTick(ServerLevel level) {
        if (level.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) {
            return;
        }

        int processed = 0;
        while (processed < MAX_CHUNKS_PER_TICK) {
            ChunkPos pos = pendingChunks.poll();
            if (pos == null) {
                return;
            }

            long key = pos.m_45588_();
            // The key is freed before the checks, so a chunk skipped here can be queued again on
            // its next load.
            queuedChunks.remove(key);
            if (WorldAnomalyState.get(level).isCaveChunkShelled(key)) {
                continue;
            }

            // A chunk that is no longer loaded is dropped, not re-queued; it returns only through
            // onChunkLoad.
            if (!level.m_7726_().m_5563_(pos.f_45578_, pos.f_45579_)) {
                continue;
            }

            applyBedrockShell(level, pos);
            drainFluids(level, pos);
            // Marking happens only after both passes, so the state never records a half-processed
            // chunk.
            WorldAnomalyState.get(level).markCaveChunkShelled(key);
            processed++;
        }
    }

    private void applyBedrockShell(ServerLevel level, ChunkPos pos) {
        int minY = level.m_141937_();
        int maxY = level.m_151558_() - 1;
        int startX = pos.m_45604_();
        int startZ = pos.m_45605_();

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = startX + dx;
                int z = startZ + dz;
                for (int layer = 0; layer < 5; layer++) {
                    // A layer gets the block when a roll of 0 to 4 is at most the layer index,
                    // giving odds of (layer + 1) in 5: layer 0 gets 1/5, layer 2 gets 3/5, and
                    // layer 4 is always set. Top layers roll separately.
                    if (level.f_46441_.m_188503_(5) <= layer) {
                        level.m_7731_(new BlockPos(x, minY + layer, z), Blocks.f_50752_.m_49966_(), 18);
                    }
                    if (level.f_46441_.m_188503_(5) <= layer) {
                        level.m_7731_(new BlockPos(x, maxY - layer, z), Blocks.f_50752_.m_49966_(), 18);
                    }
                }
            }
        }

        No_one_here.LOGGER.info(
            "Applied endless caves bedrock shell for chunk [{} {}]",
            pos.f_45578_,
            pos.f_45579_
        );
    }

    private void drainFluids(ServerLevel level, ChunkPos pos) {
        int minY = level.m_141937_();
        int maxDrainY = level.m_151558_() - 1;
        int startX = pos.m_45604_();
        int startZ = pos.m_45605_();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // Visits every block of the chunk from the lowest to the highest build Y. Liquid blocks
        // are replaced outright, while other blocks only have that boolean property turned off, so
        // they keep their other state.
        for (int y = minY; y <= maxDrainY; y++) {
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    mutable.m_122178_(startX + dx, y, startZ + dz);
                    BlockState bs = level.m_8055_(mutable);

                    if (bs.m_60734_() instanceof LiquidBlock) {
                        level.m_7731_(mutable, Blocks.f_50016_.m_49966_(), 18);
                    } else if (bs.m_61138_(BlockStateProperties.f_61362_) && bs.m_61143_(BlockStateProperties.f_61362_)) {
                        level.m_7731_(mutable, bs.m_61124_(BlockStateProperties.f_61362_, false), 18);
                    }
                }
            }
        }
    }
}
