// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.saveddata.SavedData: level-wide data with its NBT form (kept in memory, so marking dirty has nothing to schedule).
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {}
}
