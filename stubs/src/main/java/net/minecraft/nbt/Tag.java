// Stand-in for Minecraft 1.19.2's net.minecraft.nbt.Tag: an NBT value with its type id, copy and binary payload.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte m_7060_();
    Tag m_6426_();
    void write(DataOutput out) throws IOException;
}
