// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.DyeableLeatherItem: a colour kept under display/color in the stack tag.
package net.minecraft.world.item;

public interface DyeableLeatherItem {
    default int m_41121_(ItemStack stack) {
        var display = stack.m_41737_("display");
        return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : 0xA06540;
    }

    default void m_41115_(ItemStack stack, int color) { stack.m_41698_("display").m_128405_("color", color); }
}
