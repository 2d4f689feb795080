// Stand-in for Minecraft 1.19.2's net.minecraft.core.Direction: the six faces with steps, axes, opposites, horizontal rotation.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Iterator;

public enum Direction {
    DOWN(1, -1, 0, -1, 0, Axis.Y), UP(0, -1, 0, 1, 0, Axis.Y),
    NORTH(3, 2, 0, 0, -1, Axis.Z), SOUTH(2, 0, 0, 0, 1, Axis.Z),
    WEST(5, 1, -1, 0, 0, Axis.X), EAST(4, 3, 1, 0, 0, Axis.X);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int opposite, data2d, sx, sy, sz;
    private final Axis axis;

    Direction(int opposite, int data2d, int sx, int sy, int sz, Axis axis) {
        this.opposite = opposite; this.data2d = data2d; this.sx = sx; this.sy = sy; this.sz = sz; this.axis = axis;
    }

    public static Direction m_122364_(double yaw) { return m_122407_((int) Math.floor(yaw / 90.0D + 0.5D)); }
    /**
     * Negative input wraps by floorMod, so -1 gives EAST; Minecraft takes the absolute remainder,
     * which gives WEST.
     */
    public static Direction m_122407_(int i) { return BY_2D[Math.floorMod(i, 4)]; }

    public int m_122416_() { return data2d; }
    public float m_122435_() { return (data2d & 3) * 90; }
    public Direction m_122424_() { return values()[opposite]; }
    /**
     * DOWN and UP return themselves here; Minecraft throws IllegalStateException for them.
     */
    public Direction m_122427_() { return axis == Axis.Y ? this : m_122407_(data2d + 1); }
    public int m_122429_() { return sx; }
    public int m_122430_() { return sy; }
    public int m_122431_() { return sz; }
    public Axis m_122434_() { return axis; }

    public enum Axis {
        X, Y, Z;
        public boolean m_122479_() { return this != Y; }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST);
        private final Direction[] faces;
        Plane(Direction... faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}
