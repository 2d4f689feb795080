// Stand-in for Minecraft 1.19.2's net.minecraft.core.particles.DustParticleOptions: coloured dust with a scale.
package net.minecraft.core.particles;

import com.mojang.math.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}
