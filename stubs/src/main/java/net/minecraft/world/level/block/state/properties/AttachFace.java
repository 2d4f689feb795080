// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.properties.AttachFace: floor, wall or ceiling mounting.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace { FLOOR, WALL, CEILING }
