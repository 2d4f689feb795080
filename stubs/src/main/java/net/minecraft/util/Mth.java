// Stand-in for Minecraft 1.19.2's net.minecraft.util.Mth: floor, clamp, lerp, sine, atan2 and angle wrapping.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static int m_14143_(float v) { return (int) Math.floor(v); }
    /**
     * The game reads sine from a table; this computes it exactly.
     */
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
}
