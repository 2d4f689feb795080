// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.saveddata.maps.MapItemSavedData: writes target markers into a map item's tag.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class MapItemSavedData {
    public static void m_77925_(ItemStack map, BlockPos target, String id, MapDecoration.Type type) {
        CompoundTag tag = map.m_41784_();
        ListTag list = tag.m_128425_("Decorations", 9) ? tag.m_128437_("Decorations", 10) : new ListTag();
        CompoundTag marker = new CompoundTag();
        marker.m_128359_("id", id);
        // Written as an int tag here, where Minecraft writes the same number as a byte.
        marker.m_128405_("type", type.ordinal());
        marker.m_128347_("x", target.m_123341_());
        marker.m_128347_("z", target.m_123343_());
        marker.m_128347_("rot", 180.0D);
        list.add(marker);
        tag.m_128365_("Decorations", list);
    }
}
