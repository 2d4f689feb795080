// Stand-in for Minecraft 1.19.2's net.minecraft.nbt.NbtIo: reads and writes NBT in the standard binary layout (optionally gzipped).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag m_128939_(InputStream in) throws IOException {
        return m_128928_(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) read(in, id, 0);
    }

    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    private static Tag read(DataInput in, byte id, int depth) throws IOException {
        // Minecraft throws a RuntimeException here, not an IOException.
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (id) {
            case 1: return new ValueTag(id, in.readByte());
            case 2: return new ValueTag(id, in.readShort());
            case 3: return new ValueTag(id, in.readInt());
            case 4: return new ValueTag(id, in.readLong());
            case 5: return new ValueTag(id, in.readFloat());
            case 6: return new ValueTag(id, in.readDouble());
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ValueTag(id, a); }
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                // Element type 0 with a positive count ends in an IOException for tag id 0 here;
                // Minecraft throws a RuntimeException for the missing list type.
                byte type = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(in, type, depth + 1));
                return list;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.tags.put(key, read(in, t, depth + 1));
                }
                return c;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new ValueTag(id, a); }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new ValueTag(id, a); }
            default: throw new IOException("Invalid tag id " + id);
        }
    }
}
