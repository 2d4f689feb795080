// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.biome.Biome: a biome, identified through its registry holder.
package net.minecraft.world.level.biome;

public class Biome {}
