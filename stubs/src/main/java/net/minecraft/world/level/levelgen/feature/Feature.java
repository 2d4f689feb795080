// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.feature.Feature: a placeable world feature with its settings codec.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> codec;

    public Feature(Codec<FC> codec) { this.codec = codec; }

    public Codec<FC> configCodec() { return codec; }

    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
