// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.levelgen.structure.Structure: a structure kind, named by key, that lays its pieces where it is placed.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public abstract class Structure {
    // As the game's /place structure does: generates a start at the position and places its pieces.
    public abstract StructureStart place(ServerLevel level, BlockPos at);
}
