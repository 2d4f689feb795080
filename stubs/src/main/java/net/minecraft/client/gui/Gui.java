// Stand-in for Minecraft 1.19.2's net.minecraft.client.gui.Gui: the HUD tick counter.
package net.minecraft.client.gui;

public class Gui {
    private int ticks;

    public void tick() { ticks++; }
    public int m_93079_() { return ticks; }
}
