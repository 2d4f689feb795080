// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.WorldGenLevel: the level view handed to features.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
    ServerLevel m_6018_();
    long m_7328_();
}
