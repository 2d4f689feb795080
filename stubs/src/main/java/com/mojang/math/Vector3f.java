// Stand-in for Minecraft 1.19.2's com.mojang.math.Vector3f: a float triple.
package com.mojang.math;

public class Vector3f {
    private final float x, y, z;

    public Vector3f(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public float m_122239_() { return x; }
    public float m_122260_() { return y; }
    public float m_122269_() { return z; }
}
