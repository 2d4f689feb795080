// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.material.PushReaction: how a block reacts to pistons.
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY }
