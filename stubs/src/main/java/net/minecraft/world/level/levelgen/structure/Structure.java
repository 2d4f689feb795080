// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.Structure: a structure kind, named by key.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {}
