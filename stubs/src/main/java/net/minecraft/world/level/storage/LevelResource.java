// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.storage.LevelResource: a named location inside the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String m_78187_) {
    public static final LevelResource f_78182_ = new LevelResource(".");
}
