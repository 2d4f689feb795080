// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.dimension.DimensionType: the build height range of a dimension.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height) {}
