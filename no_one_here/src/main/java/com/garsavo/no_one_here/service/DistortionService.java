/*
 * Rewrites chunks in the level keyed Level.f_46428_ whose columns lie beyond 1024 blocks on X or
 * Z, when the farLandsEnabled config is on. onChunkLoad queues qualifying chunks per level and
 * deduplicates them through queuedChunks and the distorted-chunk record in WorldAnomalyState.
 * onLevelTick drains up to three chunks per call and defers any chunk whose 3x3 neighbourhood is
 * not loaded. Each column becomes either a tall wall or a flooded gap, chosen by value noise
 * seeded from the level, so the same seed and coordinates always produce the same shape.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.config.ModConfig;
import com.garsavo.no_one_here.state.WorldAnomalyState;

import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class DistortionService {
    /**
     * Cap on chunks rewritten per onLevelTick call; deferred chunks do not count toward it.
     */
    private static final int MAX_CHUNKS_PER_TICK = 3;
    /**
     * Water fills gaps up to this height, and wall heights are measured up from it.
     */
    private static final int SEA_LEVEL = 63;
    /**
     * Block coordinate limit; only columns with |x| or |z| above it are rewritten.
     */
    private static final int BORDER = 1024;

    private static final BlockState STONE = Blocks.f_50069_.m_49966_();
    private static final BlockState DIRT = Blocks.f_50493_.m_49966_();
    private static final BlockState GRASS = Blocks.f_50440_.m_49966_();
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private static final BlockState WATER = Blocks.f_49990_.m_49966_();
    private static final BlockState BEDROCK = Blocks.f_50752_.m_49966_();

    /**
     * Keys include the level id. The world's record of distorted chunks stops a chunk from being
     * rewritten twice, and queuedChunks stops it from being queued twice.
     */
    private final Set<String> queuedChunks = ConcurrentHashMap.newKeySet();
    /**
     * A FIFO queue per level; chunks that are not ready go back to its tail.
     */
    private final Map<ResourceKey<Level>, Queue<ChunkPos>> pending = new ConcurrentHashMap<>();

    public void onChunkLoad(ServerLevel level, ChunkAccess chunk) {
        if (level.m_46472_() != Level.f_46428_) return;
        // The flag is read on every call, so turning it off stops both queuing and processing.
        if (!ModConfig.COMMON.farLandsEnabled.get()) return;

        ChunkPos pos = chunk.m_7697_();
        if (!isOutsideBorder(pos)) return;
        String key = key(level, pos);
        if (WorldAnomalyState.get(level).isChunkDistorted(key)) return;
        // add returns false for a key that is already queued, so reloading a waiting chunk does
        // not queue it twice.
        if (queuedChunks.add(key)) {
            pending.computeIfAbsent(level.m_46472_(), k -> new ConcurrentLinkedQueue<>()).offer(pos);
        }
    }

    public void onLevelTick(ServerLevel level) {
        if (level.m_46472_() != Level.f_46428_) return;
        if (!ModConfig.COMMON.farLandsEnabled.get()) return;

        Queue<ChunkPos> queue = pending.get(level.m_46472_());
        if (queue == null || queue.isEmpty()) return;

        int processed = 0;
        // Bounds the loop to one pass over the queue as it stood. Example: with 10 entries and
        // none ready, each is polled once, requeued, and the loop ends instead of spinning.
        int attempts = queue.size();
        while (processed < MAX_CHUNKS_PER_TICK && attempts-- > 0) {
            ChunkPos pos = queue.poll();
            if (pos == null) break;

            String key = key(level, pos);
            // Already rewritten since it was queued, so only the queued key is released.
            if (WorldAnomalyState.get(level).isChunkDistorted(key)) {
                queuedChunks.remove(key);
                continue;
            }
            // Requeue until all surrounding chunks are loaded
            if (!neighborsLoaded(level, pos)) {
                queue.offer(pos);
                continue;
            }

            applyFarLands(level, pos);
            // Recorded only after the blocks are written; after that, onChunkLoad skips the chunk.
            WorldAnomalyState.get(level).markChunkDistorted(key);
            queuedChunks.remove(key);
            processed++;
        }
    }

    private void applyFarLands(ServerLevel level, ChunkPos pos) {
        int startX = pos.m_45604_();
        int startZ = pos.m_45605_();
        int minY = level.m_141937_();
        int maxY = level.m_151558_() - 1;
        long seed = level.m_7328_();
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int wx = startX + lx;
                int wz = startZ + lz;
                // In a chunk covering x 1024 to 1039, column 1024 fails this test and is left
                // unchanged, while 1025 and beyond are rewritten.
                boolean xFar = Math.abs(wx) > BORDER;
                boolean zFar = Math.abs(wz) > BORDER;
                if (!xFar && !zFar) continue;

                int depthX = Math.max(0, Math.abs(wx) - BORDER);
                int depthZ = Math.max(0, Math.abs(wz) - BORDER);
                // Depth past the border in units of BORDER; a column at x = 3072 gives 1.0.
                double farDepth = Math.max(depthX, depthZ) / (double) BORDER;

                double slab = slabNoise(seed, wx, wz, xFar, zFar);
                // Falls from 0.08 at the border to -0.04 once farDepth reaches 4, so walls become
                // more common farther out.
                double threshold = 0.08 - Math.min(0.12, farDepth * 0.03);

                if (slab > threshold) {
                    // wallStr reaches 1 once slab is 0.45 above threshold, and hFactor grows from
                    // 0.4 at the border to 1.0 at farDepth 1.5. If maxY were 319, wallStr 0.5 and
                    // hFactor 0.4 would give 63 + (int) 49.2 = 112.
                    double wallStr = Math.min(1.0, (slab - threshold) / 0.45);
                    double hFactor = Math.min(1.0, 0.4 + farDepth * 0.4);
                    int wallTop = SEA_LEVEL + (int) (wallStr * hFactor * (maxY - SEA_LEVEL - 10));
                    wallTop = Math.min(maxY - 2, wallTop);
                    buildWallColumn(level, mutablePos, wx, wz, minY, maxY, wallTop, seed, farDepth);
                } else {
                    double gapStr = (threshold - slab) / (threshold + 1.0);
                    // farDepth is capped at 2 here; for example, gapStr 0.5 at farDepth 1 gives 60
                    // - (int) 7.5 = 53.
                    int gapTop = SEA_LEVEL - 3 - (int) (gapStr * 15.0 * Math.min(2.0, farDepth));
                    // Keeps the bedrock and at least two blocks above it below the gap surface.
                    gapTop = Math.max(minY + 3, gapTop);
                    buildGapColumn(level, mutablePos, wx, wz, minY, maxY, gapTop);
                }
            }
        }
    }

    private void buildWallColumn(ServerLevel level, BlockPos.MutableBlockPos mutablePos, int wx, int wz,
            int minY, int maxY, int wallTop, long seed, double farDepth) {
        // The bottom of every rewritten column is set to BEDROCK regardless of what was there.
        mutablePos.m_122178_(wx, minY, wz);
        level.m_7731_(mutablePos, BEDROCK, 2);
        for (int y = minY + 1; y <= wallTop; y++) {
            mutablePos.m_122178_(wx, y, wz);
            BlockState existing = level.m_8055_(mutablePos);
            // Only positions passing m_60795_ or holding one of the five listed blocks are
            // replaced; any other existing block stays inside the wall.
            if (existing.m_60795_() || existing.m_60713_(Blocks.f_49990_)
                    || existing.m_60713_(Blocks.f_50440_) || existing.m_60713_(Blocks.f_50493_)
                    || existing.m_60713_(Blocks.f_49992_) || existing.m_60713_(Blocks.f_49994_)) {
                if (y == wallTop) {
                    level.m_7731_(mutablePos, GRASS, 2);
                } else if (y >= wallTop - 3) {
                    level.m_7731_(mutablePos, DIRT, 2);
                } else {
                    level.m_7731_(mutablePos, STONE, 2);
                }
            }
        }
        for (int y = wallTop + 1; y <= maxY; y++) {
            mutablePos.m_122178_(wx, y, wz);
            // Clears only the unbroken run directly above the wall, stopping at the first position
            // that passes m_60795_.
            if (level.m_8055_(mutablePos).m_60795_()) break;
            level.m_7731_(mutablePos, AIR, 2);
        }
        // When wallTop - 4 is below minY + 5, the carve loop does not run and short walls stay
        // solid.
        carveHoles(level, mutablePos, wx, wz, minY + 5, wallTop - 4, seed, farDepth);
    }

    private void buildGapColumn(ServerLevel level, BlockPos.MutableBlockPos mutablePos, int wx, int wz,
            int minY, int maxY, int gapTop) {
        mutablePos.m_122178_(wx, minY, wz);
        level.m_7731_(mutablePos, BEDROCK, 2);
        // Unlike buildWallColumn, this overwrites every position up to gapTop without checking
        // what was there.
        for (int y = minY + 1; y <= gapTop; y++) {
            mutablePos.m_122178_(wx, y, wz);
            if (y == gapTop) {
                level.m_7731_(mutablePos, GRASS, 2);
            } else if (y >= gapTop - 2) {
                level.m_7731_(mutablePos, DIRT, 2);
            } else {
                level.m_7731_(mutablePos, STONE, 2);
            }
        }
        // Example: with gapTop 53, water fills y 54 through 63.
        for (int y = gapTop + 1; y <= SEA_LEVEL; y++) {
            mutablePos.m_122178_(wx, y, wz);
            level.m_7731_(mutablePos, WATER, 2);
        }
        // Starting above SEA_LEVEL keeps this clearing loop from removing the water just placed.
        for (int y = Math.max(gapTop + 1, SEA_LEVEL + 1); y <= maxY; y++) {
            mutablePos.m_122178_(wx, y, wz);
            if (level.m_8055_(mutablePos).m_60795_()) break;
            level.m_7731_(mutablePos, AIR, 2);
        }
    }

    // Noise stretched along the far axis so that walls form long slabs
    private double slabNoise(long seed, int wx, int wz, boolean xFar, boolean zFar) {
        // In corner regions, two slab patterns running along each axis cross, and max keeps the
        // stronger one. Dividing by 1.3 undoes the 1 + 0.3 weighting.
        if (xFar && zFar) {
            double s1 = valueNoise(seed, wx * 0.12, wz * 0.005) + valueNoise(seed ^ 0x111L, wx * 0.24, wz * 0.01) * 0.3;
            double s2 = valueNoise(seed ^ 0xABCL, wx * 0.005, wz * 0.12) + valueNoise(seed ^ 0xDEFL, wx * 0.01, wz * 0.24) * 0.3;
            return Math.max(s1, s2) / 1.3;
        }
        if (zFar) {
            // The x scale is 24 times smaller than the z scale, so the slabs run along x, parallel
            // to the z border.
            return (valueNoise(seed, wx * 0.005, wz * 0.12) + valueNoise(seed ^ 0x222L, wx * 0.01, wz * 0.25) * 0.35) / 1.35;
        } else {
            return (valueNoise(seed, wx * 0.12, wz * 0.005) + valueNoise(seed ^ 0x222L, wx * 0.25, wz * 0.01) * 0.35) / 1.35;
        }
    }

    private void carveHoles(ServerLevel level, BlockPos.MutableBlockPos mutablePos, int wx, int wz,
            int botY, int topY, long seed, double farDepth) {
        // Drops from 0.32 at the border to 0.14 once farDepth reaches 3.6, so holes grow more
        // frequent with depth.
        double holeThreshold = 0.32 - Math.min(0.18, farDepth * 0.05);
        for (int y = botY; y <= topY; y++) {
            // Mixing y into both coordinates shifts the pattern at each height, so holes slant
            // through the wall instead of forming straight vertical shafts.
            double n = valueNoise(seed ^ 0xCAFEBABEL, wx * 0.065 + y * 0.019, wz * 0.065 + y * 0.117);
            n += valueNoise(seed ^ 0xDEADBEEFL, wx * 0.033 - y * 0.091, wz * 0.041 + y * 0.027) * 0.5;
            n /= 1.5;
            if (n > holeThreshold) {
                mutablePos.m_122178_(wx, y, wz);
                if (!level.m_8055_(mutablePos).m_60795_()) {
                    level.m_7731_(mutablePos, AIR, 2);
                }
            }
        }
    }

    private boolean isOutsideBorder(ChunkPos pos) {
        // True when any of the four block coordinates the chunk reports lies beyond BORDER.
        return Math.abs(pos.m_45604_()) > BORDER
                || Math.abs(pos.m_45605_()) > BORDER
                || Math.abs(pos.m_45608_()) > BORDER
                || Math.abs(pos.m_45609_()) > BORDER;
    }

    private boolean neighborsLoaded(ServerLevel level, ChunkPos pos) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Checks the 3x3 block of chunk positions around pos; one unloaded position is
                // enough to defer the chunk.
                if (!level.m_7726_().m_5563_(pos.f_45578_ + dx, pos.f_45579_ + dz)) return false;
            }
        }
        return true;
    }

    private String key(ServerLevel level, ChunkPos pos) {
        // The level id is included in the key so chunks with the same coordinates in different
        // levels do not collide.
        return level.m_46472_().m_135782_() + ":" + pos.f_45578_ + ":" + pos.f_45579_;
    }

    // 2D value noise in [-1, 1] with smoothstep interpolation
    private double valueNoise(long seed, double x, double z) {
        // The int cast truncates toward zero, so negatives step down one; -0.5 casts to 0 and
        // becomes -1.
        int x0 = floor(x);
        int z0 = floor(z);
        double tx = x - x0;
        double tz = z - z0;
        double sx = smoothstep(tx);
        double sz = smoothstep(tz);
        // Bilinear blend of the four lattice corners around (x, z); the corner hashes fall within
        // [-1, 1], and so does the result.
        return lerp(lerp(hash(seed, x0, z0), hash(seed, x0 + 1, z0), sx),
                     lerp(hash(seed, x0, z0 + 1), hash(seed, x0 + 1, z0 + 1), sx), sz);
    }

    private int floor(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    // Mixes seed and lattice coordinates into a pseudo-random value in [-1, 1]
    private double hash(long seed, int x, int z) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        // The low 20 bits map linearly onto [-1, 1]: 0 gives -1 and 1048575 gives 1.
        return ((h & 0xFFFFFL) / 1048575.0) * 2.0 - 1.0;
    }

    private double smoothstep(double t) {
        // Maps 0 to 0, 0.5 to 0.5, and 1 to 1, with zero slope at both ends, so no creases appear
        // along lattice lines.
        return t * t * (3.0 - 2.0 * t);
    }

    private double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
