// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.LevelReader: read access to chunks, heights, light and biomes.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    ChunkAccess m_6325_(int chunkX, int chunkZ);
    boolean m_7232_(int chunkX, int chunkZ);
    int m_141937_();
    int m_151558_();
    int m_6924_(Heightmap.Types type, int x, int z);
}
