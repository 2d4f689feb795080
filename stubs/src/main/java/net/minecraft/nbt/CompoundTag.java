// Stand-in for Minecraft 1.19.2's net.minecraft.nbt.CompoundTag: a named map of NBT values with typed getters and setters.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order, so m_128431_ and write follow it; Minecraft's CompoundTag keeps
     * them in a HashMap, whose order differs.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte m_7060_() { return 10; }

    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void m_128379_(String key, boolean v) { tags.put(key, new ValueTag(1, (byte) (v ? 1 : 0))); }
    public void m_128405_(String key, int v) { tags.put(key, new ValueTag(3, v)); }
    public void m_128356_(String key, long v) { tags.put(key, new ValueTag(4, v)); }
    public void m_128347_(String key, double v) { tags.put(key, new ValueTag(6, v)); }
    public void m_128388_(String key, long[] v) { tags.put(key, new ValueTag(12, v)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }

    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(11, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    public boolean m_128403_(String key) { return tags.get(key) instanceof ValueTag v && v.value instanceof int[] a && a.length == 4; }

    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag at " + key);
        int[] a = (int[]) ((ValueTag) tags.get(key)).value;
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public Tag m_128423_(String key) { return tags.get(key); }
    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public void m_128473_(String key) { tags.remove(key); }

    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        byte id = t.m_7060_();
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    private Number num(String key) { return tags.get(key) instanceof ValueTag v ? v.number() : 0; }

    public byte m_128445_(String key) { return num(key).byteValue(); }
    public int m_128451_(String key) { return num(key).intValue(); }
    public long m_128454_(String key) { return num(key).longValue(); }
    public double m_128459_(String key) { return num(key).doubleValue(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value : ""; }
    public long[] m_128467_(String key) { return tags.get(key) instanceof ValueTag v && v.value instanceof long[] a ? a : new long[0]; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.type == type) ? l : new ListTag();
    }

    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().m_7060_());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints the map form such as {a=1}, not Minecraft's SNBT form such as {a:1}.
     */
    @Override public String toString() { return tags.toString(); }
}
