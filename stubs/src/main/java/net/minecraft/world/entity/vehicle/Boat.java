// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.vehicle.Boat: a boat that falls to the ground and takes in the mobs that touch it.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    // As the game's boat does: a mob touching it, narrower than the boat and not a player, climbs in (two at most).
    @Override public void m_8119_() {
        super.m_8119_();
        if (f_19853_.f_46443_ || m_213877_()) return;
        AABB box = m_20191_();
        for (Entity e : f_19853_.m_6443_(Entity.class, box.m_82377_(0.2D, -0.01D, 0.2D), e -> e != this)) {
            if (m_213877_() || m_20197_().size() >= 2) return;
            AABB other = e.m_20191_();
            if (e instanceof LivingEntity && !(e instanceof Player) && e.m_20202_() == null
                    && other.f_82291_ - other.f_82288_ < box.f_82291_ - box.f_82288_) e.m_7998_(this, false);
        }
    }

    @Override protected double gravity() { return 0.04D; }
}
