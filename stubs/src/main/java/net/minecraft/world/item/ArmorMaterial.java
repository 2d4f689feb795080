// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.ArmorMaterial: an armour material.
package net.minecraft.world.item;

public interface ArmorMaterial {
}
