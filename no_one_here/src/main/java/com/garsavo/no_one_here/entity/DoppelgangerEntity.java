/*
 * Defines a pathfinding mob bound to one player by UUID. It stands still facing that player until
 * it is looked at, waits SEEN_DELAY_TICKS, then runs away, and is removed when caught, stuck or
 * out of time. init must be called before the first server update, because a null target UUID
 * makes that update call m_146870_. On a first spawn, every removal through onDespawn sends the
 * player a chat line and sets a persistent flag.
 */
package com.garsavo.no_one_here.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class DoppelgangerEntity extends PathfinderMob {
    /**
     * Both values are registered false in m_8097_; DATA_FLEEING chooses between tickIdle and
     * tickFleeing.
     */
    private static final EntityDataAccessor<Boolean> DATA_FLEEING =
        SynchedEntityData.m_135353_(DoppelgangerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_HIM =
        SynchedEntityData.m_135353_(DoppelgangerEntity.class, EntityDataSerializers.f_135035_);

    private static final int SEEN_DELAY_TICKS = 10;
    private static final double CATCH_DISTANCE = 1.0;
    /**
     * Only the catch in m_8119_ waits until f_19797_ exceeds this; the catch in tickFleeing does
     * not wait, so fleeing that starts early can end sooner.
     */
    private static final int GRACE_TICKS = 40;

    private UUID targetPlayerUUID;
    private boolean firstSpawn;
    private int fleeingTicks;
    private int stuckTicks;
    private Vec3 lastPos;
    /**
     * -1 means not yet seen; otherwise it holds the world time of the first look.
     */
    private long seenAtTick = -1;
    /**
     * Set after the first attempt even when no torch fits, so placeTorch runs at most once per
     * instance.
     */
    private boolean torchPlaced = false;

    public DoppelgangerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20225_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_FLEEING, false);
        this.f_19804_.m_135372_(DATA_HIM, false);
    }

    @Override
    protected void m_8099_() {}

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0)
            .m_22268_(Attributes.f_22279_, 0.35)
            .m_22268_(Attributes.f_22277_, 64.0);
    }

    /**
     * firstSpawn decides whether onDespawn sends the message.
     */
    public void init(ServerPlayer player, boolean isFirstSpawn) {
        this.targetPlayerUUID = player.m_20148_();
        this.firstSpawn = isFirstSpawn;
        this.m_6593_(Component.m_237113_("unknown"));
        this.m_20340_(false);
    }

    /**
     * onDespawn reads DATA_HIM to show "unknown" instead of the player's profile name.
     */
    public void setHimAppearance() {
        this.f_19804_.m_135381_(DATA_HIM, true);
        this.m_6593_(Component.m_237113_("unknown"));
        this.m_20340_(false);
    }

    public boolean isHimAppearance() { return this.f_19804_.m_135370_(DATA_HIM); }
    public boolean isFleeing() { return this.f_19804_.m_135370_(DATA_FLEEING); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_19853_.f_46443_) return;

        // These removals bypass onDespawn, so aging out or losing the target sends no message.
        if (this.f_19797_ > 2400) { this.m_146870_(); return; }

        Player target = this.targetPlayerUUID != null
            ? this.f_19853_.m_46003_(this.targetPlayerUUID) : null;
        if (target == null || this.m_20270_(target) > 100f) { this.m_146870_(); return; }

        // Place a torch once, next to the doppelganger
        if (!this.torchPlaced) {
            this.placeTorch(target);
            this.torchPlaced = true;
        }

        // Grace period: don't despawn for first 2 seconds
        if (this.f_19797_ > GRACE_TICKS && !this.isFleeing() && this.m_20270_(target) <= CATCH_DISTANCE) {
            this.onDespawn(target);
            return;
        }

        if (!this.isFleeing()) this.tickIdle(target);
        else this.tickFleeing(target);
    }

    /**
     * Zeroes the horizontal motion and keeps the vertical part. After the first look, visibility
     * is no longer checked: fleeing starts once 10 ticks pass, even if the player has looked away.
     * Example: seen at 300, flees at 310 or later.
     */
    private void tickIdle(Player target) {
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
        this.faceEntity(target);
        if (this.seenAtTick >= 0) {
            if (this.f_19853_.m_46467_() - this.seenAtTick >= SEEN_DELAY_TICKS) {
                this.startFleeing(target);
            }
        } else if (this.isSeenByPlayer(target)) {
            this.seenAtTick = this.f_19853_.m_46467_();
        }
    }

    /**
     * An m_82557_ below 0.01 from the last position counts as stuck. More than 15 stuck updates in
     * a row, or more than 200 fleeing updates, ends in onDespawn. The path is renewed every 20
     * updates or whenever m_26571_ is true.
     */
    private void tickFleeing(Player target) {
        this.fleeingTicks++;
        if (this.m_20270_(target) <= CATCH_DISTANCE) { this.onDespawn(target); return; }
        if (this.lastPos != null && this.m_20182_().m_82557_(this.lastPos) < 0.01) this.stuckTicks++;
        else this.stuckTicks = 0;
        this.lastPos = this.m_20182_();
        if (this.stuckTicks > 15 || this.fleeingTicks > 200) { this.onDespawn(target); return; }
        if (this.fleeingTicks % 20 == 0 || this.m_21573_().m_26571_()) this.navigateAway(target);
    }

    /**
     * Rounding the unit direction picks a neighbour, diagonals included: (0.6, 0, 0.8) gives dx 1,
     * dz 1, and (0.3, 0, 0.95) gives dx 0, dz 1. The torch goes on the first candidate that passes
     * m_60795_ over a block that fails it.
     */
    private void placeTorch(Player target) {
        if (!(this.f_19853_ instanceof ServerLevel level)) return;
        // Try the block one step toward the player first, then the doppelganger's own block
        Vec3 toPlayer = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        int dx = (int) Math.round(toPlayer.f_82479_);
        int dz = (int) Math.round(toPlayer.f_82481_);
        BlockPos torchPos = this.m_20183_().m_7918_(dx, 0, dz); // same level as Doppelganger
        if (level.m_8055_(torchPos).m_60795_() && !level.m_8055_(torchPos.m_7495_()).m_60795_()) {
            level.m_7731_(torchPos, Blocks.f_50081_.m_49966_(), 3);
        } else if (level.m_8055_(this.m_20183_()).m_60795_() &&
                   !level.m_8055_(this.m_20183_().m_7495_()).m_60795_()) {
            level.m_7731_(this.m_20183_(), Blocks.f_50081_.m_49966_(), 3);
        }
    }

    /**
     * Recording lastPos here gives the stuck check a reference on the first fleeing update.
     */
    private void startFleeing(Player target) {
        this.f_19804_.m_135381_(DATA_FLEEING, true);
        this.fleeingTicks = 0; this.stuckTicks = 0; this.lastPos = this.m_20182_();
        Vec3 away = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
        float yRot = (float)(Math.atan2(-away.f_82479_, away.f_82481_) * (180f / Math.PI));
        this.m_146922_(yRot); this.f_20885_ = yRot; this.f_20883_ = yRot;
        this.navigateAway(target);
    }

    /**
     * The goal is 20 units along the away vector's f_82479_ and f_82481_, at unchanged m_20186_,
     * with 1.8 as the last m_26519_ argument.
     */
    private void navigateAway(Player target) {
        Vec3 away = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
        this.m_21573_().m_26519_(
            this.m_20185_() + away.f_82479_ * 20,
            this.m_20186_(),
            this.m_20189_() + away.f_82481_ * 20,
            1.8
        );
    }

    private void faceEntity(Player target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        float yRot = (float)(Math.atan2(-dx, dz) * (180f / Math.PI));
        this.m_146922_(yRot); this.f_20885_ = yRot; this.f_20883_ = yRot;
    }

    /**
     * A dot product above 0.5 means within 60 degrees if m_20154_ is unit length; m_142582_ must
     * also pass.
     */
    private boolean isSeenByPlayer(Player player) {
        Vec3 look = player.m_20154_();
        // Use center of Doppelganger's visual model, not entity feet root
        Vec3 toMe = this.m_20182_()
            .m_82520_(0, this.m_20206_() * 0.5, 0)
            .m_82546_(player.m_146892_())
            .m_82541_();
        return look.m_82526_(toMe) > 0.5 && player.m_142582_(this);
    }

    /**
     * chat.type.text shows the line under the player's name, or under "unknown" with DATA_HIM;
     * m_146870_ runs either way.
     */
    private void onDespawn(Player target) {
        if (this.firstSpawn && target instanceof ServerPlayer sp) {
            String name = sp.m_36316_().getName();
            sp.m_213846_(Component.m_237110_("chat.type.text",
                Component.m_237113_(this.isHimAppearance() ? "unknown" : name),
                Component.m_237115_("message.no_one_here.doppelganger_sorry")));
            sp.getPersistentData().m_128379_("no_one_here_doppel_msg", true);
        }
        this.m_146870_();
    }

    /**
     * Only server-side hits whose m_7639_ is a Player count. Such a hit removes the entity through
     * onDespawn, or plain m_146870_ if the target is gone, and still returns false.
     */
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        if (!this.f_19853_.f_46443_ && src.m_7639_() instanceof Player) {
            Player target = this.targetPlayerUUID != null
                ? this.f_19853_.m_46003_(this.targetPlayerUUID) : null;
            if (target != null) this.onDespawn(target);
            else this.m_146870_();
        }
        return false;
    }

    @Override public boolean m_6094_() { return false; }
    @Override protected void m_6138_() {}
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6785_(double dist) { return false; }
}
