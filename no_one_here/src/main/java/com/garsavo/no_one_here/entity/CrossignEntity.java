/*
 * Defines a flying monster that picks a player, plays the SIGNAL sound every
 * SIGNAL_INTERVAL_TICKS, and then either drifts along a fixed flyby line or homes in on the player
 * until it is in catch range. setFlyby and the two start methods switch between flyby, boat
 * punishment, wheat release chase and the default chase. Outside boat punishment, nothing runs
 * unless the level's m_46472_ equals ModDimensions.WHEAT_FIELD_LEVEL. A catch then locks the
 * player, releases them with a LiminalReleasePacket, or flags them and calls
 * WheatFieldResetService, depending on the mode. The mode flags and target UUIDs are saved to and
 * read back from a CompoundTag.
 */
package com.garsavo.no_one_here.entity;

import com.garsavo.no_one_here.network.CrossignLockPacket;
import com.garsavo.no_one_here.network.LiminalReleasePacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModSounds;
import com.garsavo.no_one_here.service.WheatFieldResetService;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class CrossignEntity extends Monster {
    /**
     * Set to true in the persistent data of a player caught during boat punishment; being public,
     * it can be read outside this class.
     */
    public static final String LOCKED_PLAYER_KEY = "no_one_here_crossign_locked";
    private static final double SPEED = 0.2;
    private static final double BOAT_PUNISHMENT_SPEED = 0.42;
    private static final double FLYBY_SPEED = 0.4;
    /**
     * Compared directly with the m_20280_ result; taken as a square, 2.2 is a reach of about 1.48.
     */
    private static final double CATCH_DISTANCE_SQR = 2.2;
    private static final int SIGNAL_INTERVAL_TICKS = 16;
    private static final int LOCK_SCREEN_DELAY_TICKS = 24;
    private static final double FLYBY_DESPAWN_DISTANCE_SQR = 100.0 * 100.0;

    /**
     * Starts at 0 and is not saved, so the first update that finds a target plays the signal at
     * once.
     */
    private long nextSignalTick;
    private boolean flyby;
    private Vec3 flybyVelocity = Vec3.f_82478_;
    private boolean boatPunishment;
    /**
     * Once set, catchBoatPunishmentTarget returns at once, because the entity stays in range and
     * keeps reaching the catch branch.
     */
    private boolean boatPunishmentCaught;
    /**
     * If this player is not found or has m_5833_ true, findTarget falls back to the nearest
     * player.
     */
    private UUID boatPunishmentTarget;
    private boolean wheatReleaseChase;
    private boolean wheatReleaseCaught;
    private UUID wheatReleaseTarget;

    public CrossignEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * A direction whose m_82556_ is 0.001 or less falls back to (1, 0, 0), so a flyby always has a
     * heading. Example: (3, 0, 4) normalises to (0.6, 0, 0.8) and scales to (0.24, 0, 0.32).
     */
    public void setFlyby(Vec3 direction) {
        Vec3 normalized = direction.m_82556_() > 0.001 ? direction.m_82541_() : new Vec3(1.0, 0.0, 0.0);
        this.flyby = true;
        this.flybyVelocity = normalized.m_82490_(FLYBY_SPEED);
        this.m_20256_(this.flybyVelocity);
        this.m_21530_();
    }

    /**
     * Clearing flyby lets m_8119_ reach the homing code, and resetting the caught flag allows a
     * new catch. The WHEAT ambient sound is stopped for this player only. Because boatPunishment
     * skips the dimension check in m_8119_, this mode runs in any level.
     */
    public void startBoatPunishment(ServerPlayer target) {
        this.flyby = false;
        this.flybyVelocity = Vec3.f_82478_;
        this.boatPunishment = true;
        this.boatPunishmentCaught = false;
        this.boatPunishmentTarget = target.m_20148_();
        target.f_8906_.m_9829_(new ClientboundStopSoundPacket(ModSounds.WHEAT.get().m_11660_(), SoundSource.AMBIENT));
        this.m_8127_();
        this.m_21530_();
    }

    /**
     * This clears boatPunishment, so findTarget and the catch check take the wheat release branch.
     * Unlike boat punishment, this mode still needs the wheat field level.
     */
    public void startWheatReleaseChase(ServerPlayer target) {
        this.flyby = false;
        this.flybyVelocity = Vec3.f_82478_;
        this.boatPunishment = false;
        this.wheatReleaseChase = true;
        this.wheatReleaseCaught = false;
        this.wheatReleaseTarget = target.m_20148_();
        this.m_8127_();
        this.m_21530_();
    }

    public boolean isWheatReleaseChaseFor(UUID playerId) {
        return this.wheatReleaseChase && !this.wheatReleaseCaught && playerId.equals(this.wheatReleaseTarget);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, SPEED)
                .m_22268_(Attributes.f_22277_, 256.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19794_ = true;
        this.m_20242_(true);
        if (this.f_19853_.f_46443_ || !(this.f_19853_ instanceof ServerLevel level)) {
            return;
        }
        if (!this.boatPunishment && this.f_19853_.m_46472_() != ModDimensions.WHEAT_FIELD_LEVEL) {
            return;
        }

        ServerPlayer target = this.findTarget(level);
        if (target == null) return;

        // Example: a signal at time 1000 sets nextSignalTick to 1016, so the next one plays on the
        // first update at 1016 or later.
        long now = this.f_19853_.m_46467_();
        if (now >= this.nextSignalTick) {
            level.m_6269_(null, this, ModSounds.SIGNAL.get(), SoundSource.HOSTILE, 1.4F, 1.0F);
            this.nextSignalTick = now + SIGNAL_INTERVAL_TICKS;
        }

        // Flyby plays the signal but skips homing and catching entirely.
        if (this.flyby) {
            this.tickFlyby(target);
            return;
        }

        // Aims 35% of the target's m_20206_ above its position; with m_20206_ 1.8, that is 0.63
        // higher.
        Vec3 targetPos = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.35, 0.0);
        Vec3 direction = targetPos.m_82546_(this.m_20182_());
        double length = direction.m_82553_();
        // When the entity is within 0.001 of the aim point, movement and rotation are skipped, but
        // the catch check below still runs.
        if (length > 0.001) {
            Vec3 velocity = direction.m_82541_().m_82490_(this.boatPunishment || this.wheatReleaseChase ? BOAT_PUNISHMENT_SPEED : SPEED);
            this.m_20256_(velocity);
            this.m_6478_(MoverType.SELF, velocity);
            // Heading is atan2 of the f_82481_ and f_82479_ components, minus 90 degrees. For
            // example, f_82481_ 0 and f_82479_ 0.42 give -90. The same value goes through
            // m_146922_ and into all five rotation fields.
            float yaw = (float) (Math.atan2(velocity.f_82481_, velocity.f_82479_) * (180.0F / Math.PI)) - 90.0F;
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
            this.f_19859_ = yaw;
            this.f_20884_ = yaw;
            this.f_20886_ = yaw;
            this.f_19812_ = true;
        }

        // Boat punishment is checked before the wheat release chase; the default catch runs only
        // when neither is active.
        if (this.m_20280_(target) <= CATCH_DISTANCE_SQR) {
            if (this.boatPunishment) {
                this.catchBoatPunishmentTarget(level, target);
                return;
            }
            if (this.wheatReleaseChase) {
                this.catchWheatReleaseTarget(target);
                return;
            }
            // The flag is set and the sound stopped before m_146870_, and the reset receives the
            // level captured at the start of m_8119_.
            target.getPersistentData().m_128379_("no_one_here.wheat_night_escape_pending", true);
            target.f_8906_.m_9829_(new ClientboundStopSoundPacket(ModSounds.WHEAT.get().m_11660_(), SoundSource.AMBIENT));
            this.m_146870_();
            target.f_8906_.m_9942_(Component.m_237115_("message.no_one_here.crossign_caught"));
            WheatFieldResetService.resetAfterCrossignCatch(level);
        }
    }

    /**
     * Returns the stored target of the active mode if it is a ServerPlayer with m_5833_ false.
     * Otherwise it returns the player from m_6907_ with the smallest m_20280_; players with
     * m_7500_ true are excluded only in the default mode. A null result makes m_8119_ skip the
     * update.
     */
    private ServerPlayer findTarget(ServerLevel level) {
        if (this.boatPunishment && this.boatPunishmentTarget != null) {
            Entity entity = level.m_8791_(this.boatPunishmentTarget);
            if (entity instanceof ServerPlayer player && !player.m_5833_()) {
                return player;
            }
        }
        if (this.wheatReleaseChase && this.wheatReleaseTarget != null) {
            Entity entity = level.m_8791_(this.wheatReleaseTarget);
            if (entity instanceof ServerPlayer player && !player.m_5833_()) {
                return player;
            }
        }
        return level.m_6907_().stream()
                .filter(player -> !player.m_5833_())
                .filter(player -> this.boatPunishment || this.wheatReleaseChase || !player.m_7500_())
                .min(Comparator.comparingDouble(this::m_20280_))
                .orElse(null);
    }

    /**
     * Runs its body once per punishment. The target is locked, put on this entity with m_7998_ and
     * has its motion zeroed, and SCREAM1 plays at its position. A CrossignLockPacket goes to that
     * player only. The entity is not removed, so later updates return here early.
     */
    private void catchBoatPunishmentTarget(ServerLevel level, ServerPlayer target) {
        if (this.boatPunishmentCaught) return;
        this.boatPunishmentCaught = true;
        target.getPersistentData().m_128379_(LOCKED_PLAYER_KEY, true);
        target.m_7998_(this, true);
        target.m_20256_(Vec3.f_82478_);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.SCREAM1.get(), SoundSource.HOSTILE, 1.6F, 1.0F);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), new CrossignLockPacket(LOCK_SCREEN_DELAY_TICKS));
    }

    /**
     * Stores an exit time 80 after now (5000 becomes 5080), sends LiminalReleasePacket(100) to
     * this player only, and then calls m_146870_.
     */
    private void catchWheatReleaseTarget(ServerPlayer target) {
        if (this.wheatReleaseCaught) return;
        this.wheatReleaseCaught = true;
        target.m_20256_(Vec3.f_82478_);
        target.getPersistentData().m_128356_("no_one_here_wheat_release_exit_tick", this.f_19853_.m_46467_() + 80L);
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), new LiminalReleasePacket(100));
        this.m_146870_();
    }

    /**
     * Moves by the fixed flybyVelocity whatever the target does, and calls m_146870_ once m_20280_
     * to the target reaches 10000.
     */
    private void tickFlyby(ServerPlayer target) {
        this.m_20256_(this.flybyVelocity);
        this.m_6478_(MoverType.SELF, this.flybyVelocity);
        if (this.flybyVelocity.m_82556_() > 0.001) {
            float yaw = (float) (Math.atan2(this.flybyVelocity.f_82481_, this.flybyVelocity.f_82479_) * (180.0F / Math.PI)) - 90.0F;
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
            this.f_19859_ = yaw;
            this.f_20884_ = yaw;
            this.f_20886_ = yaw;
            this.f_19812_ = true;
        }
        if (this.m_20280_(target) >= FLYBY_DESPAWN_DISTANCE_SQR) {
            this.m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Flyby", flyby);
        tag.m_128347_("FlybyMotionX", flybyVelocity.f_82479_);
        tag.m_128347_("FlybyMotionY", flybyVelocity.f_82480_);
        tag.m_128347_("FlybyMotionZ", flybyVelocity.f_82481_);
        tag.m_128379_("BoatPunishment", boatPunishment);
        tag.m_128379_("BoatPunishmentCaught", boatPunishmentCaught);
        if (boatPunishmentTarget != null) {
            tag.m_128362_("BoatPunishmentTarget", boatPunishmentTarget);
        }
        tag.m_128379_("WheatReleaseChase", wheatReleaseChase);
        tag.m_128379_("WheatReleaseCaught", wheatReleaseCaught);
        if (wheatReleaseTarget != null) {
            tag.m_128362_("WheatReleaseTarget", wheatReleaseTarget);
        }
    }

    /**
     * Missing UUID keys read back as null; nextSignalTick is not stored.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        flyby = tag.m_128471_("Flyby");
        flybyVelocity = new Vec3(tag.m_128459_("FlybyMotionX"), tag.m_128459_("FlybyMotionY"), tag.m_128459_("FlybyMotionZ"));
        boatPunishment = tag.m_128471_("BoatPunishment");
        boatPunishmentCaught = tag.m_128471_("BoatPunishmentCaught");
        boatPunishmentTarget = tag.m_128403_("BoatPunishmentTarget") ? tag.m_128342_("BoatPunishmentTarget") : null;
        wheatReleaseChase = tag.m_128471_("WheatReleaseChase");
        wheatReleaseCaught = tag.m_128471_("WheatReleaseCaught");
        wheatReleaseTarget = tag.m_128403_("WheatReleaseTarget") ? tag.m_128342_("WheatReleaseTarget") : null;
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    /**
     * Returns false for every source and amount, without calling super.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }
}
