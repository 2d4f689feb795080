// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.EquipmentSlot: equipment slots.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
