// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.SpawnGroupData: marker for data shared by a spawned group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
