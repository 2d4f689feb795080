/*
 * A mob that checks nearby players on each server-side tick and reacts to the first eligible one.
 * It records two future game times in that player's persistent data, removes itself, plays
 * LZE_CONTACT through player.m_6330_ and sends an LzeContactPacket(400) to that player alone.
 * Because the keys live on the player, the gate is shared by every instance of this entity: a
 * player is skipped until both the 400-tick finish time and the 600-tick cooldown have passed.
 * m_6469_ always returns false and m_6673_ always returns true.
 */
package com.garsavo.no_one_here.entity;

import com.garsavo.no_one_here.network.LzeContactPacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.registry.ModSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

public class Lze007Entity extends PathfinderMob {

    private static final String CONTACT_COOLDOWN_TAG = "no_one_here.lze007_contact_cooldown";
    /**
     * Compared with m_20280_; candidates come from the bounding box inflated by 2.0.
     */
    private static final double CONTACT_RADIUS_SQR = 4.0D;
    private static final double WALK_SPEED = 0.30D;

    public Lze007Entity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
    }

    @Override
    protected void m_8099_() {
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, WALK_SPEED)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_19853_.f_46443_) {
            return;
        }

        // Read once so both stored times and both comparisons use the same tick.
        long gameTime = this.f_19853_.m_46467_();
        // m_5833_ players and those beyond CONTACT_RADIUS_SQR are skipped.
        for (ServerPlayer player : this.f_19853_.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(2.0D))) {
            if (player.m_5833_() || player.m_20280_(this) > CONTACT_RADIUS_SQR) {
                continue;
            }
            // Skip players whose previous contact has not finished yet
            if (player.getPersistentData().m_128454_("no_one_here.lze007_contact_finish_tick") > gameTime) {
                continue;
            }
            if (player.getPersistentData().m_128454_(CONTACT_COOLDOWN_TAG) > gameTime) {
                continue;
            }

            player.getPersistentData().m_128356_(CONTACT_COOLDOWN_TAG, gameTime + 600L);
            // Example at game time 1000: finish becomes 1400 and cooldown 1600, so the player is
            // skipped until tick 1600. The 400 matches the packet argument.
            player.getPersistentData().m_128356_("no_one_here.lze007_contact_finish_tick", gameTime + 400L);
            // The return below ensures only one player is contacted per instance; the player
            // reference stays usable for the sound and packet after removal.
            this.m_146870_();
            player.m_6330_(ModSounds.LZE_CONTACT.get(), SoundSource.VOICE, 1.0F, 1.0F);
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LzeContactPacket(400));
            return;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Always false, so hits never remove or hurt it.
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }
}
