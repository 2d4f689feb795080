// Stand-in for Minecraft 1.19.2's net.minecraft.core.Vec3i: integer x/y/z with equality and distance.
package net.minecraft.core;

public class Vec3i {
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0);
    protected int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    public double m_123331_(Vec3i o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_123314_(Vec3i o, double d) { return m_123331_(o) < d * d; }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }
    /**
     * Hash values differ from Minecraft's (y + z * 31) * 31 + x, so hashed collections iterate in
     * another order.
     */
    @Override public int hashCode() { return (x * 73856093) ^ (y * 19349663) ^ (z * 83492791); }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
