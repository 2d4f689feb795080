// Stand-in for Blaze3D's com.mojang.blaze3d.platform.Window: GUI-scaled size, native handle (0 = none) and held keys.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    public int width = 427, height = 240;
    public long handle;
    public final Set<Integer> heldKeys = new HashSet<>();

    public int m_85445_() { return width; }
    public int m_85446_() { return height; }
    public long m_85439_() { return handle; }
}
