// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.FlintAndSteelItem: the fire starter item kind.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) { super(properties); }
}
