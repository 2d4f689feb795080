// Stand-in for Minecraft 1.19.2's net.minecraft.client.KeyMapping: bound key code, held state and pending click count; only registered mappings see key presses.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int key;
    private boolean down;
    private int clickCount;

    /**
     * The name and category are ignored and the mapping is not registered here; Minecraft's
     * constructor files each mapping by name, but here only register lets it see keys.
     */
    public KeyMapping(String name, int key, String category) {
        this.key = key;
    }

    public static void register(KeyMapping mapping) { if (!ALL.contains(mapping)) ALL.add(mapping); }

    public static void set(int key, boolean down) {
        for (KeyMapping k : ALL) {
            if (k.key != key) continue;
            if (down && !k.down) k.clickCount++;
            k.down = down;
        }
    }

    public static void releaseAll() { for (KeyMapping k : ALL) k.down = false; }

    public boolean m_90857_() { return down; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90832_(int keyCode, int scanCode) { return keyCode == key; }
}
