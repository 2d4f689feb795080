// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.MoverType: movement causes.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER }
