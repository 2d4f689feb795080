/*
 * Rebuilds one 16x16 area of terrain per call, but only in the STRUCTURE_LEVEL dimension. It first
 * scans the area plus a 5-block margin for marker blocks and records a protected box around each.
 * It then fills every column from y 0 up to a sine-based height and clears listed terrain blocks
 * above it up to y 96, skipping protected positions. Afterwards it strips two of the marker types
 * and lets MemoryChunkInjector claim the area; only if that declines may it plant one tree.
 */
package com.garsavo.no_one_here.worldgen;

import com.garsavo.no_one_here.registry.ModDimensions;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class StructureTerrainFeature extends Feature<NoneFeatureConfiguration> {
    private static final int BASE_Y = 63;
    private static final int CLEAR_TOP_Y = BASE_Y + 33;
    private static final int MINESHAFT_PROTECT_RADIUS = 5;
    private static final int MINESHAFT_SCAN_MIN_Y = 4;
    private static final BlockState OAK_LOG = Blocks.f_49999_.m_49966_();
    private static final BlockState OAK_LEAVES = Blocks.f_50050_.m_49966_();

    public StructureTerrainFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        // Outside that dimension it returns false without writing anything.
        if (level.m_6018_().m_46472_() != ModDimensions.STRUCTURE_LEVEL) {
            return false;
        }

        BlockPos origin = context.m_159777_();
        // minX and minZ are the origin passed through SectionPos conversions, and the code below
        // uses them as the corner of a 16x16 area.
        int minX = SectionPos.m_123223_(SectionPos.m_123171_(origin.m_123341_()));
        int minZ = SectionPos.m_123223_(SectionPos.m_123171_(origin.m_123343_()));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        RandomSource random = context.m_225041_();

        // This must run before any writes, because the fill below would overwrite the markers the
        // scan looks for.
        boolean[][][] protectedMineshaftBlocks = this.findMineshaftProtectedBlocks(level, pos, minX, minZ);

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = minX + localX;
                int z = minZ + localZ;
                int height = terrainHeight(x, z);

                pos.m_122178_(x, 0, z);
                // y 0 is always written, because protection boxes are clamped to y 1 and up.
                level.m_7731_(pos, Blocks.f_50752_.m_49966_(), 2);

                for (int y = 1; y < height; y++) {
                    if (!this.isProtectedMineshaftBlock(protectedMineshaftBlocks, localX, localZ, y)) {
                        pos.m_122178_(x, y, z);
                        level.m_7731_(pos, Blocks.f_50493_.m_49966_(), 2);
                    }
                }

                if (!this.isProtectedMineshaftBlock(protectedMineshaftBlocks, localX, localZ, height)) {
                    pos.m_122178_(x, height, z);
                    level.m_7731_(pos, Blocks.f_50440_.m_49966_(), 2);
                }

                // Above the surface, only blocks matching isTerrainBlock are cleared to air, so
                // other blocks survive. Since height is at most 72, this range is never empty.
                for (int y = height + 1; y <= CLEAR_TOP_Y; y++) {
                    pos.m_122178_(x, y, z);
                    BlockState existing = level.m_8055_(pos);
                    if (this.isTerrainBlock(existing)) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
        }

        this.removeUnwantedMineshaftBlocks(level, pos, minX, minZ);

        // When the injector returns true, the tree roll is skipped, but the feature still reports
        // success.
        if (MemoryChunkInjector.tryInject(level, minX, minZ, random)) {
            return true;
        }

        if (random.m_188503_(10) == 0) {
            // Offsets 3 to 12 keep a radius-2 crown within local 1 to 14.
            int x = minX + 3 + random.m_188503_(10);
            int z = minZ + 3 + random.m_188503_(10);
            this.placeTree(level, pos, x, terrainHeight(x, z) + 1, z, random);
        }

        return true;
    }

    public static int terrainHeight(int x, int z) {
        // The three broad waves add up to at most 8.6 and the ripple to 0.8, so heights stay
        // within 54 to 72. At x 0, z 0 only the cosine contributes, adding 3 for a height of 66.
        double broad = Math.sin(x * 0.035) * 3.4
                + Math.cos(z * 0.031) * 3.0
                + Math.sin((x + z) * 0.018) * 2.2;
        double small = Math.sin((x - z) * 0.09) * 0.8;
        return BASE_Y + (int)Math.round(broad + small);
    }

    private boolean[][][] findMineshaftProtectedBlocks(WorldGenLevel level, BlockPos.MutableBlockPos pos, int minX, int minZ) {
        // Indexed by local x, local z and absolute y from 0 to 96.
        boolean[][][] protectedBlocks = new boolean[16][16][CLEAR_TOP_Y + 1];

        // Scanning -5 to 20 on each axis covers 26 by 26 columns, so markers in neighbouring areas
        // within 5 blocks still protect edge blocks.
        for (int scanX = -MINESHAFT_PROTECT_RADIUS; scanX < 16 + MINESHAFT_PROTECT_RADIUS; scanX++) {
            for (int scanZ = -MINESHAFT_PROTECT_RADIUS; scanZ < 16 + MINESHAFT_PROTECT_RADIUS; scanZ++) {
                this.markMineshaftProtection(level, pos, protectedBlocks, minX + scanX, minZ + scanZ, scanX, scanZ);
            }
        }

        return protectedBlocks;
    }

    private void markMineshaftProtection(WorldGenLevel level, BlockPos.MutableBlockPos pos, boolean[][][] protectedBlocks, int x, int z, int scanX, int scanZ) {
        // Each marker protects ±5 blocks horizontally and ±4 vertically, clipped to the area and
        // to y 1 to 96. For example, a marker at scanX -3, y 40 protects local x 0 to 2 and y 36
        // to 44.
        for (int y = MINESHAFT_SCAN_MIN_Y; y <= CLEAR_TOP_Y; y++) {
            pos.m_122178_(x, y, z);
            if (!this.isMineshaftMarker(level.m_8055_(pos))) {
                continue;
            }

            int minLocalX = Math.max(0, scanX - MINESHAFT_PROTECT_RADIUS);
            int maxLocalX = Math.min(15, scanX + MINESHAFT_PROTECT_RADIUS);
            int minLocalZ = Math.max(0, scanZ - MINESHAFT_PROTECT_RADIUS);
            int maxLocalZ = Math.min(15, scanZ + MINESHAFT_PROTECT_RADIUS);
            int minY = Math.max(1, y - 4);
            int maxY = Math.min(CLEAR_TOP_Y, y + 4);

            for (int localX = minLocalX; localX <= maxLocalX; localX++) {
                for (int localZ = minLocalZ; localZ <= maxLocalZ; localZ++) {
                    for (int protectedY = minY; protectedY <= maxY; protectedY++) {
                        protectedBlocks[localX][localZ][protectedY] = true;
                    }
                }
            }
        }
    }

    private boolean isProtectedMineshaftBlock(boolean[][][] protectedBlocks, int localX, int localZ, int y) {
        // An out-of-range y returns false instead of indexing past the array.
        if (y < 0 || y > CLEAR_TOP_Y) {
            return false;
        }

        return protectedBlocks[localX][localZ][y];
    }

    private boolean isMineshaftMarker(BlockState state) {
        // A block of any of these seven types counts as a marker.
        return state.m_60713_(Blocks.f_50156_)
                || state.m_60713_(Blocks.f_50033_)
                || state.m_60713_(Blocks.f_50705_)
                || state.m_60713_(Blocks.f_50132_)
                || state.m_60713_(Blocks.f_50087_)
                || state.m_60713_(Blocks.f_50081_)
                || state.m_60713_(Blocks.f_50082_);
    }

    private boolean isTerrainBlock(BlockState state) {
        // Only these seven types are cleared above the surface; anything else, including every
        // marker type, is left in place.
        return state.m_60713_(Blocks.f_50493_)
                || state.m_60713_(Blocks.f_50440_)
                || state.m_60713_(Blocks.f_50069_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50334_)
                || state.m_60713_(Blocks.f_50228_)
                || state.m_60713_(Blocks.f_50122_);
    }

    private void removeUnwantedMineshaftBlocks(WorldGenLevel level, BlockPos.MutableBlockPos pos, int minX, int minZ) {
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                for (int y = MINESHAFT_SCAN_MIN_Y; y <= CLEAR_TOP_Y; y++) {
                    pos.m_122178_(minX + localX, y, minZ + localZ);
                    BlockState state = level.m_8055_(pos);
                    // Only the first two marker types are removed, and they become air even inside
                    // protected boxes; the other five remain.
                    if (!state.m_60713_(Blocks.f_50156_) && !state.m_60713_(Blocks.f_50033_)) {
                        continue;
                    }

                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    private void placeTree(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z, RandomSource random) {
        // The trunk is 4 or 5 logs, and the crown starts two below its top. For example, base y 67
        // with 4 logs gives logs at 67 to 70 and leaf layers at 69 to 72, the top one with radius
        // 1.
        int trunkHeight = 4 + random.m_188503_(2);
        for (int dy = 0; dy < trunkHeight; dy++) {
            pos.m_122178_(x, y + dy, z);
            level.m_7731_(pos, OAK_LOG, 2);
        }

        int crownBase = y + trunkHeight - 2;
        for (int dy = 0; dy <= 3; dy++) {
            int radius = dy == 3 ? 1 : 2;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // A layer's corners are dropped whenever m_188499_ returns true.
                    if (Math.abs(dx) == radius && Math.abs(dz) == radius && random.m_188499_()) {
                        continue;
                    }
                    pos.m_122178_(x + dx, crownBase + dy, z + dz);
                    // Leaves only replace positions whose state passes m_60795_.
                    if (level.m_8055_(pos).m_60795_()) {
                        level.m_7731_(pos, OAK_LEAVES, 2);
                    }
                }
            }
        }
    }
}
