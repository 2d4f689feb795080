// Stand-in for Minecraft 1.19.2's net.minecraft.core.particles.ParticleOptions: what a spawned particle looks like.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
