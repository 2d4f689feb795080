package com.garsavo.no_one_here.worldgen;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Fills the origin's chunk with the rooms layout. The level seed is the one the services use to
 * recompute the same layout.
 */
public class RoomsFeature extends Feature<NoneFeatureConfiguration> {
    public RoomsFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RoomsGenerator.generateChunk(level, new ChunkPos(context.m_159777_()), level.m_7328_());
        return true;
    }
}
