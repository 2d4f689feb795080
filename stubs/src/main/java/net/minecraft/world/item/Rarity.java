// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.Rarity: item rarities.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE }
