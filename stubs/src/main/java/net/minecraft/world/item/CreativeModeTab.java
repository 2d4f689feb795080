// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.CreativeModeTab: a creative inventory tab.
package net.minecraft.world.item;

public class CreativeModeTab {
    public static final CreativeModeTab f_40753_ = new CreativeModeTab();
}
