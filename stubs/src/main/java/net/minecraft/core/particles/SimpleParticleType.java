// Stand-in for Minecraft 1.19.2's net.minecraft.core.particles.SimpleParticleType: a particle type without parameters.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class SimpleParticleType implements ParticleOptions {
    public final ResourceLocation id;

    SimpleParticleType(String name) { id = new ResourceLocation("minecraft", name); }
}
