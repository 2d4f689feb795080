/*
 * A mob that moves slowly to a peek position while facing one player, holds still until that
 * player looks at it, then 12 ticks later turns away and runs to a flee position, or straight away
 * from the player if none was given. init sets the player and both positions and resets the phase
 * state. On each server-side tick, checks on lifetime, target presence and a 1.6 closeness limit
 * run before phaseTicks advances and the Phase switch dispatches. Phases only move forward,
 * EMERGING to WATCHING to FLEEING, and a null peek position jumps straight to FLEEING. m_146870_
 * removes the entity at each exit and whenever m_6469_ is called.
 */
package com.garsavo.no_one_here.entity;

import com.garsavo.no_one_here.util.DebugLogger;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LickEntity extends PathfinderMob {
    private static final int MAX_LIFETIME_TICKS = 700;
    /**
     * Ticks between first being seen and starting to flee.
     */
    private static final int SEEN_DELAY_TICKS = 12;
    /**
     * EMERGING gives up after this many ticks and switches to WATCHING even if the peek position
     * was not reached.
     */
    private static final int MAX_EMERGE_TICKS = 160;
    private static final int MAX_FLEE_TICKS = 100;
    /**
     * Compared with m_20270_ using <=, so exactly 1.6 still removes the entity.
     */
    private static final double CLOSE_DESPAWN_DISTANCE = 1.6D;
    private static final double EMERGE_SPEED = 0.045D;
    /**
     * Horizontal speeds passed to moveTowards; fleeing is about 7.6 times as fast as emerging.
     */
    private static final double FLEE_SPEED = 0.34D;

    private UUID targetPlayerUUID;
    private BlockPos peekPosition;
    private BlockPos fleePosition;
    private Phase phase = Phase.EMERGING;
    /**
     * Reset on every phase change, so each phase's timeout counts from its own start.
     */
    private int phaseTicks = 0;
    private long seenAtTick = -1L;

    public LickEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_20225_(true);
        this.m_20340_(false);
    }

    @Override
    protected void m_8099_() {
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.35D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Also resets phase, counters and seenAtTick, so calling it restarts the sequence from
     * EMERGING.
     */
    public void init(ServerPlayer player, BlockPos peekPosition, BlockPos fleePosition) {
        this.targetPlayerUUID = player.m_20148_();
        this.peekPosition = peekPosition;
        this.fleePosition = fleePosition;
        this.phase = Phase.EMERGING;
        this.phaseTicks = 0;
        this.seenAtTick = -1L;
        this.m_20340_(false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_19853_.f_46443_) {
            return;
        }

        if (this.f_19797_ > MAX_LIFETIME_TICKS) {
            DebugLogger.debug("[LickEntity] Despawned by lifetime");
            this.m_146870_();
            return;
        }

        Player target = this.targetPlayerUUID != null ? this.f_19853_.m_46003_(this.targetPlayerUUID) : null;
        if (target == null || target.m_213877_() || !target.m_6084_()) {
            this.m_146870_();
            return;
        }

        // Checked before any phase logic, so walking right up to it ends it in every phase.
        if (this.m_20270_(target) <= CLOSE_DESPAWN_DISTANCE) {
            DebugLogger.debug("[LickEntity] Despawned because player came too close");
            this.m_146870_();
            return;
        }

        // Incremented before dispatch, so the first tick of a phase sees 1.
        this.phaseTicks++;

        switch (this.phase) {
            case EMERGING -> tickEmerging(target);
            case WATCHING -> tickWatching(target);
            case FLEEING -> tickFleeing(target);
            // Phase has exactly these three constants, so this branch does nothing.
            default -> {
            }
        }
    }

    private void tickEmerging(Player target) {
        faceEntity(target);

        // Without a peek position there is nothing to emerge to, so WATCHING is skipped.
        if (this.peekPosition == null) {
            startFleeing(target);
            return;
        }

        moveTowards(Vec3.m_82539_(this.peekPosition), EMERGE_SPEED);
        // Either being under 0.35 by m_82557_ or passing 160 ticks ends emerging; 160 × 0.045 =
        // 7.2 blocks of requested horizontal motion at most.
        if (this.m_20182_().m_82557_(Vec3.m_82539_(this.peekPosition)) < 0.35D || this.phaseTicks > MAX_EMERGE_TICKS) {
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            this.phase = Phase.WATCHING;
            this.phaseTicks = 0;
            DebugLogger.debug("[LickEntity] Reached peek position");
        }
    }

    private void tickWatching(Player target) {
        faceEntity(target);
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);

        // The tick that records the sighting returns, so fleeing starts no earlier than 12 ticks
        // later, e.g. seen at 500 means fleeing at 512.
        if (this.seenAtTick < 0L) {
            if (isSeenByPlayer(target)) {
                this.seenAtTick = this.f_19853_.m_46467_();
                DebugLogger.debug("[LickEntity] Seen by player");
            }
            return;
        }

        if (this.f_19853_.m_46467_() - this.seenAtTick >= SEEN_DELAY_TICKS) {
            startFleeing(target);
        }
    }

    private void tickFleeing(Player target) {
        // With a flee position the entity is removed once within 1.0 by m_82557_; without one it
        // moves straight away from the player at FLEE_SPEED.
        if (this.fleePosition != null) {
            moveTowards(Vec3.m_82539_(this.fleePosition), FLEE_SPEED);
            if (this.m_20182_().m_82557_(Vec3.m_82539_(this.fleePosition)) < 1.0D) {
                DebugLogger.debug("[LickEntity] Despawned after reaching flee position");
                this.m_146870_();
                return;
            }
        } else {
            Vec3 away = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            this.m_20334_(away.f_82479_ * FLEE_SPEED, this.m_20184_().f_82480_, away.f_82481_ * FLEE_SPEED);
        }

        faceAwayFrom(target);
        // This timeout applies in both branches, so fleeing lasts at most 101 ticks.
        if (this.phaseTicks > MAX_FLEE_TICKS) {
            DebugLogger.debug("[LickEntity] Despawned after flee timeout");
            this.m_146870_();
        }
    }

    private void startFleeing(Player target) {
        this.phase = Phase.FLEEING;
        this.phaseTicks = 0;
        // Clearing seenAtTick leaves no sighting recorded after the phase change.
        this.seenAtTick = -1L;
        faceAwayFrom(target);
        DebugLogger.debug("[LickEntity] Started fleeing");
    }

    /**
     * Uses only the X and Z of the difference; under 1.0E-4 the motion is zeroed rather than
     * scaling a near-zero vector. Otherwise a delta of (3, y, 4) gives the direction (0.6, 0.8),
     * e.g. (0.027, 0.036) at EMERGE_SPEED, with Y motion kept.
     */
    private void moveTowards(Vec3 target, double speed) {
        Vec3 delta = target.m_82546_(this.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4D) {
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            return;
        }

        Vec3 movement = horizontal.m_82541_().m_82490_(speed);
        this.m_20334_(movement.f_82479_, this.m_20184_().f_82480_, movement.f_82481_);
    }

    private void faceEntity(Player target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float yRot = (float) (Math.atan2(-dx, dz) * (180.0 / Math.PI));
        this.m_146922_(yRot);
        this.f_20885_ = yRot;
        this.f_20883_ = yRot;
    }

    private void faceAwayFrom(Player target) {
        Vec3 away = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
        // Same yaw formula as faceEntity, applied to the direction from the player, e.g. away (0,
        // 0, 1) gives 0 degrees.
        float yRot = (float) (Math.atan2(-away.f_82479_, away.f_82481_) * (180.0 / Math.PI));
        this.m_146922_(yRot);
        this.f_20885_ = yRot;
        this.f_20883_ = yRot;
    }

    private boolean isSeenByPlayer(Player player) {
        Vec3 look = player.m_20154_();
        Vec3 toMe = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.55D, 0.0D)
                .m_82546_(player.m_146892_())
                .m_82541_();
        // Looser than the other watcher: a 0.55 height factor and a 0.5 threshold, with m_142582_
        // called only when the first test passes.
        return look.m_82526_(toMe) > 0.5D && player.m_142582_(this);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.f_19853_.f_46443_) {
            DebugLogger.debug("[LickEntity] Despawned after hit");
            this.m_146870_();
        }
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Used in declaration order only; no code moves back to an earlier phase.
     */
    private enum Phase {
        EMERGING,
        WATCHING,
        FLEEING
    }
}
