// Stand-in for Minecraft 1.19.2's net.minecraft.world.damagesource.DamageSource: damage kind and the entity responsible.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    // The void's and /kill's damage, which the game lets through any invulnerability.
    public static final DamageSource f_19317_ = new DamageSource("outOfWorld");
    public final String f_19326_;
    private final Entity entity;

    public DamageSource(String msgId) { this(msgId, null); }

    private DamageSource(String msgId, Entity entity) {
        this.f_19326_ = msgId;
        this.entity = entity;
    }

    public static DamageSource m_19370_(LivingEntity mob) { return new DamageSource("mob", mob); }
    public static DamageSource m_19344_(Player player) { return new DamageSource("player", player); }

    public Entity m_7639_() { return entity; }
}
