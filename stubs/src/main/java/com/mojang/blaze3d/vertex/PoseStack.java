// Stand-in for Blaze3D's com.mojang.blaze3d.vertex.PoseStack: a real stack of 4x4 affine transforms (row-major).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Scaling here changes only the 4x4 matrix; Minecraft's PoseStack also keeps and scales a separate
 * normal matrix, which this stub lacks.
 */
public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}); }

    public void m_85836_() { stack.push(stack.peek().clone()); }

    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    public void m_85837_(double x, double y, double z) {
        float[] m = stack.peek();
        for (int r = 0; r < 3; r++) m[r * 4 + 3] += (float) (m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z);
    }

    public void m_85841_(float x, float y, float z) {
        float[] m = stack.peek();
        for (int r = 0; r < 3; r++) { m[r * 4] *= x; m[r * 4 + 1] *= y; m[r * 4 + 2] *= z; }
    }

    public float[] last() { return stack.peek(); }

    public int depth() { return stack.size() - 1; }
}
