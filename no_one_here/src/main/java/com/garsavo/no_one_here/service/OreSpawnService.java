/*
 * Seeds Endless Caves chunks with ore in two phases. onChunkLoad queues each chunk of that level
 * not yet marked seeded in the world state, and a key set keeps the queue free of duplicates.
 * onLevelTick later drains the queue a few chunks at a time, scatters ore through spawnOresInChunk
 * and marks each finished chunk as seeded. Across reloads, the persisted seeded flag is what stops
 * a second pass, not the queue.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.No_one_here;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.state.WorldAnomalyState;
import com.garsavo.no_one_here.util.DebugLogger;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Spawns coal and iron ore in Endless Caves (Y 0 to 39).
 * Queues chunks and processes them during level tick.
 */
public class OreSpawnService {

    private static final float COAL_SPAWN_CHANCE = 0.8f;
    private static final float IRON_SPAWN_CHANCE = 0.5f;
    private static final BlockState COAL_ORE = Blocks.f_49997_.m_49966_();
    private static final BlockState IRON_ORE = Blocks.f_49996_.m_49966_();

    /**
     * This is the number of random positions tried per chunk, not a limit on placements; only
     * positions that pass canSpawnOre get ore.
     */
    private static final int MAX_ORES_PER_CHUNK = 300;
    private static final int MIN_Y = 0;
    private static final int MAX_Y = 40;

    /**
     * Only chunks that were actually seeded count against this budget, so null or failing chunks
     * let the loop poll more.
     */
    private static final int MAX_CHUNKS_PER_TICK = 3;

    private final Set<Long> queuedChunks = ConcurrentHashMap.newKeySet();
    private final Queue<ChunkPos> pendingChunks = new ConcurrentLinkedQueue<>();

    public void onChunkLoad(ServerLevel level, ChunkAccess chunk) {
        if (level.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) return;

        ChunkPos chunkPos = chunk.m_7697_();
        long chunkKey = chunkPos.m_45588_();

        // The world keeps the seeded chunks, so a chunk that loads again is never seeded a second
        // time.
        if (WorldAnomalyState.get(level).isCaveChunkSeeded(chunkKey)) return;

        // add returns false when the key is already waiting, so a chunk that loads twice before
        // the next tick is queued once.
        if (queuedChunks.add(chunkKey)) {
            pendingChunks.offer(chunkPos);
            DebugLogger.debug("[OreSpawn] Queued chunk [{}, {}], pending: {}", chunkPos.f_45578_, chunkPos.f_45579_, pendingChunks.size());
            No_one_here.LOGGER.info("[OreSpawn] Queued chunk [{}, {}]", chunkPos.f_45578_, chunkPos.f_45579_);
        }
    }

    public void onLevelTick(ServerLevel level) {
        if (level.m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) return;

        if (!pendingChunks.isEmpty()) {
            DebugLogger.debug("[OreSpawn] Level tick, pending chunks: {}", pendingChunks.size());
        }

        int processed = 0;
        while (processed < MAX_CHUNKS_PER_TICK && !pendingChunks.isEmpty()) {
            ChunkPos chunkPos = pendingChunks.poll();
            long chunkKey = chunkPos.m_45588_();
            // The key leaves the set as soon as it is polled, so a chunk that fails below can be
            // queued again on its next load, because it was never marked seeded.
            queuedChunks.remove(chunkKey);

            try {
                ChunkAccess chunk = level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
                if (chunk != null) {
                    spawnOresInChunk(level, chunk);
                    // Marking comes only after placement finishes; an exception in
                    // spawnOresInChunk skips it and leaves the chunk eligible next time.
                    WorldAnomalyState.get(level).markCaveChunkSeeded(chunkKey);
                    processed++;
                    DebugLogger.debug("[OreSpawn] Processed chunk [{}, {}]", chunkPos.f_45578_, chunkPos.f_45579_);
                    No_one_here.LOGGER.info("[OreSpawn] Processed chunk [{}, {}]", chunkPos.f_45578_, chunkPos.f_45579_);
                } else {
                    No_one_here.LOGGER.warn("[OreSpawn] Chunk [{}, {}] is null!", chunkPos.f_45578_, chunkPos.f_45579_);
                }
            } catch (Exception e) {
                No_one_here.LOGGER.warn("[OreSpawn] Error processing chunk [{}, {}]: {}", chunkPos.f_45578_, chunkPos.f_45579_, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void spawnOresInChunk(ServerLevel level, ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        int minX = chunkPos.m_45604_();
        int minZ = chunkPos.m_45605_();

        int oresPlaced = 0;
        int totalChecked = 0;

        // Each pass picks one random block. With bound 16 the x and z offsets stay inside the
        // chunk, so a chunk at chunk x 2 has minX 32 and x falls in 32 to 47. y starts at MIN_Y
        // with MAX_Y as the bound.
        for (int i = 0; i < MAX_ORES_PER_CHUNK; i++) {
            int x = minX + level.f_46441_.m_188503_(16);
            int z = minZ + level.f_46441_.m_188503_(16);
            int y = MIN_Y + level.f_46441_.m_188503_(MAX_Y);

            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);

            totalChecked++;

            // One roll chooses the ore type. A position drawn again later in the loop already
            // holds ore, so it fails the type test and is never overwritten.
            if (canSpawnOre(level, pos, state)) {
                float random = level.f_46441_.m_188501_();
                if (random < COAL_SPAWN_CHANCE) {
                    level.m_7731_(pos, COAL_ORE, 18);
                    oresPlaced++;
                } else if (random < COAL_SPAWN_CHANCE + IRON_SPAWN_CHANCE) {
                    level.m_7731_(pos, IRON_ORE, 18);
                    oresPlaced++;
                }
            }
        }

        if (oresPlaced > 0 || totalChecked > 0) {
            DebugLogger.info("[OreSpawn] Chunk [{}, {}]: checked {}, placed {} ores", 
                chunkPos.f_45578_, chunkPos.f_45579_, totalChecked, oresPlaced);
        }
    }

    /**
     * Accepts a candidate only when both block tests below pass, so ore replaces the exposed floor
     * of open cave space rather than buried rock.
     */
    private boolean canSpawnOre(ServerLevel level, BlockPos pos, BlockState state) {
        // Check above for air/cave space
        BlockPos above = pos.m_7494_();
        BlockState stateAbove = level.m_8055_(above);

        // Must be stone or deepslate
        if (state.m_60734_() != Blocks.f_50069_ && state.m_60734_() != Blocks.f_152550_) {
            return false;
        }

        // Require air above
        return stateAbove.m_60795_();
    }
}
