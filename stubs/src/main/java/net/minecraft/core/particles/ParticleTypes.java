// Stand-in for Minecraft 1.19.2's net.minecraft.core.particles.ParticleTypes: the vanilla particle types the mod spawns (ids named after their fields).
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("f_123744_");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("f_123762_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("f_123810_");
    public static final SimpleParticleType f_175827_ = new SimpleParticleType("f_175827_");

    private ParticleTypes() {}
}
