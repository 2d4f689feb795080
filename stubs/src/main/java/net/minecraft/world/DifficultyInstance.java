// Stand-in for Minecraft 1.19.2's net.minecraft.world.DifficultyInstance: the local difficulty handed to spawn finalisation (no scaling is modelled).
package net.minecraft.world;

public class DifficultyInstance {
}
