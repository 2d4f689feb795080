// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.MapItem: filled maps carrying a map id, centre and scale in their tag.
package net.minecraft.world.item;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MapItem extends Item {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public MapItem(Properties properties) { super(properties); }

    public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean trackPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.f_42573_);
        // The game keeps centre and scale in level map data, not in the tag as here.
        stack.m_41784_().m_128405_("map", NEXT_ID.getAndIncrement());
        stack.m_41784_().m_128405_("xCenter", x);
        stack.m_41784_().m_128405_("zCenter", z);
        stack.m_41784_().m_128405_("scale", scale);
        return stack;
    }

    public static void m_42850_(ServerLevel level, ItemStack stack) {}
}
