// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.enchantment.Enchantment: an enchantment kind named by its id.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    public final String id;

    Enchantment(String id) { this.id = id; }
}
