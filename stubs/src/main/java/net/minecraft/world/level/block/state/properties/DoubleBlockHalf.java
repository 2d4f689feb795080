// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.properties.DoubleBlockHalf: upper or lower half of a two-block block.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
