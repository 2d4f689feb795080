// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.MobSpawnType: spawn reasons.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, SPAWNER, SPAWN_EGG, COMMAND, BUCKET, TRIGGERED, EVENT }
