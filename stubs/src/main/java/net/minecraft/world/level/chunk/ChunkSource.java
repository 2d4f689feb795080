// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.chunk.ChunkSource: which chunks of a level are loaded.
package net.minecraft.world.level.chunk;

public interface ChunkSource {
    boolean m_5563_(int chunkX, int chunkZ);
}
