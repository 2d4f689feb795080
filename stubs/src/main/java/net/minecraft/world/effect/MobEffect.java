// Stand-in for Minecraft 1.19.2's net.minecraft.world.effect.MobEffect: a kind of status effect; hunger tires a player each tick.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MobEffect {
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19612_ && entity instanceof Player player) player.m_36399_(0.005F * (amplifier + 1));
    }
}
