// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.projectile.ThrownEnderpearl: a thrown ender pearl that flies until it meets a block, then brings its owner there.
package net.minecraft.world.entity.projectile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    @SuppressWarnings("unchecked")
    public ThrownEnderpearl(Level level, LivingEntity owner) {
        this((EntityType<? extends ThrownEnderpearl>) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("ender_pearl")), level);
        m_5602_(owner);
        m_6034_(owner.m_20185_(), owner.m_146892_().f_82480_ - 0.1D, owner.m_20189_());
    }

    // As the game's thrown pearl flies: the first block on this tick's way is its impact (unless a listener cancels it);
    // otherwise it moves on, slowed by the air and pulled down.
    @Override protected void travel() {
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        BlockHitResult hit = f_19853_.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.BLOCK && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this))) {
            Vec3 at = hit.m_82450_();
            if (m_37282_() instanceof ServerPlayer owner && owner.f_19853_ == f_19853_
                    && !MinecraftForge.EVENT_BUS.post(new EntityTeleportEvent.EnderPearl(owner))) {
                owner.m_8127_();
                owner.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
            }
            m_146870_();
            return;
        }
        if (m_213877_()) return;
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        m_20256_(m_20184_().m_82490_(0.99D).m_82520_(0.0D, -0.03D, 0.0D));
    }
}
