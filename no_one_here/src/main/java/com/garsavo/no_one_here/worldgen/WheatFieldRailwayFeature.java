/*
 * Lays a fixed strip running along x at z -10 to -6 in every 16x16 area that overlaps it, with no
 * dimension check. Each strip position gets a random one of two blocks at y 3, a pattern from
 * getRailwayState at y 4, and air at y 5 and 6.
 */
package com.garsavo.no_one_here.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public class WheatFieldRailwayFeature extends Feature<NoneFeatureConfiguration> {
    private static final int DIRT_TOP_Y = 3;
    private static final int SURFACE_Y = 4;
    private static final int RAILWAY_Z = -10;
    private static final int RAILWAY_Z_END = -6;
    private static final int RAILWAY_BASE_X = 0;
    private static final int RAILWAY_SIZE_X = 4;

    public WheatFieldRailwayFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        int minX = SectionPos.m_123223_(SectionPos.m_123171_(origin.m_123341_()));
        int minZ = SectionPos.m_123223_(SectionPos.m_123171_(origin.m_123343_()));
        int maxX = minX + 15;
        int maxZ = minZ + 15;
        RandomSource random = context.m_225041_();

        // The strip lies inside a single row of areas, z -16 to -1, so every other area returns
        // false untouched.
        if (RAILWAY_Z > maxZ || RAILWAY_Z_END < minZ) {
            return false;
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = Math.max(minZ, RAILWAY_Z); z <= Math.min(maxZ, RAILWAY_Z_END); z++) {
                pos.m_122178_(x, DIRT_TOP_Y, z);
                // A coin flip per block picks between the two states.
                level.m_7731_(pos, random.m_188499_() ? Blocks.f_49994_.m_49966_() : Blocks.f_50546_.m_49966_(), 2);
                pos.m_122178_(x, SURFACE_Y, z);
                level.m_7731_(pos, getRailwayState(x, z), 2);
                pos.m_122178_(x, SURFACE_Y + 1, z);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                pos.m_122178_(x, SURFACE_Y + 2, z);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
        }
        return true;
    }

    private BlockState getRailwayState(int x, int z) {
        // localZ runs 0 to 4 across the strip. With size 4, (localX & 1) just tests whether x is
        // even.
        int localX = Math.floorMod(x - RAILWAY_BASE_X, RAILWAY_SIZE_X);
        int localZ = z - RAILWAY_Z;
        // Rows 1 and 3 hold stairs with f_56841_ set to opposite values, NORTH here and SOUTH
        // below.
        if (localZ == 1) {
            return Blocks.f_50635_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.NORTH);
        }
        if (localZ == 3) {
            return Blocks.f_50635_.m_49966_().m_61124_(StairBlock.f_56841_, Direction.SOUTH);
        }
        // Bottom slabs go on rows 0, 2 and 4 at even x. For example, x 2, z -10 gives a slab,
        // while x 3 gives air.
        if ((localX & 1) == 0 && (localZ == 0 || localZ == 2 || localZ == 4)) {
            return Blocks.f_50399_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);
        }
        return Blocks.f_50016_.m_49966_();
    }
}
