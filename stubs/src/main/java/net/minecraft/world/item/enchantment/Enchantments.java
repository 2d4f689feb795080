// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.enchantment.Enchantments: the vanilla enchantments the mod names.
package net.minecraft.world.item.enchantment;

public class Enchantments {
    public static final Enchantment f_44963_ = new Enchantment("minecraft:vanishing_curse");
}
