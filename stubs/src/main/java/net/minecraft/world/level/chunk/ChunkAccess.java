// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.ChunkAccess: a loaded 16x16 column of a level, known by its position.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class ChunkAccess {
    private final ChunkPos pos;

    public ChunkAccess(ChunkPos pos) { this.pos = pos; }

    public ChunkPos m_7697_() { return pos; }
}
