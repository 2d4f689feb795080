// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.ArmorMaterials: vanilla armour materials.
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER
}
