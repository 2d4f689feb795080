// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration: marker for a feature's settings.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {}
