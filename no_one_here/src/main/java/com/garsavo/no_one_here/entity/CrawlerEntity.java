/*
 * A hostile crawling mob whose behaviour runs on the server as a small state machine kept in
 * synced entity data: an animation event (SLOW, STAND, RUN, DEAD) and a tick counter that
 * setAnimationEvent resets. Each tick it picks a player, either the stored event target or one
 * found within 48 blocks. It then either halts at a door it is breaking, or paths toward that
 * player, jumps gaps, climbs walls, plays movement sounds and attacks when in reach. Damage of at
 * least m_21223_() switches it to a dead pose instead of passing through. setDormantUntilSeen
 * freezes it until the stored player looks at it.
 */
package com.garsavo.no_one_here.entity;

import com.garsavo.no_one_here.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

public class CrawlerEntity extends PathfinderMob {
    /**
     * Values stored in ANIMATION_EVENT. The tick loop moves SLOW to STAND to RUN, and DEAD is set
     * only by beginDeadAnimation.
     */
    public static final int EVENT_CRAWLER_SLOW = 0;
    public static final int EVENT_CRAWLER_STAND = 1;
    public static final int EVENT_CRAWLER_RUN = 2;
    public static final int EVENT_CRAWLER_DEAD = 3;

    /**
     * Four synced values with defaults defined in m_8097_. EVENT_TICKS counts ticks since the last
     * setAnimationEvent call and drives the STAND and DEAD timings.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_EVENT = SynchedEntityData.m_135353_(
        CrawlerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> EVENT_TICKS = SynchedEntityData.m_135353_(
        CrawlerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DEAD_POSE = SynchedEntityData.m_135353_(
        CrawlerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DORMANT_UNTIL_SEEN = SynchedEntityData.m_135353_(
        CrawlerEntity.class, EntityDataSerializers.f_135035_);

    private static final double CRAWL_SPEED = 0.23D;
    private static final double RUN_SPEED = 0.29D;
    /**
     * Squared reach: 1.45 × 1.45 = 2.1025, compared against m_20280_ in the attack check.
     */
    private static final double ATTACK_DISTANCE_SQR = 2.1025D;
    private static final int STAND_TICKS = 10;
    private static final int DEAD_ANIMATION_TICKS = 30;
    /**
     * Gap jumps probe landing cells from 2 up to this many blocks ahead.
     */
    private static final int MAX_GAP_JUMP_BLOCKS = 6;
    /**
     * Ticks spent standing at a closed door before breakDoor runs.
     */
    private static final int DOOR_BREAK_TICKS = 120;

    /**
     * These counters and the door lock are not written by m_7380_, so they start again at zero or
     * null after a reload.
     */
    private int attackCooldown;
    private int crawlTicks;
    private int moveSoundCooldown;
    private int gapJumpCooldown;
    private BlockPos breakingDoorPos;
    private int breakingDoorTicks;

    /**
     * UUID of the player given to setDormantUntilSeen. It is saved and, while it resolves,
     * replaces the nearest-player search.
     */
    private UUID eventTargetId;

    public CrawlerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ANIMATION_EVENT, EVENT_CRAWLER_SLOW);
        this.f_19804_.m_135372_(EVENT_TICKS, 0);
        this.f_19804_.m_135372_(DEAD_POSE, false);
        this.f_19804_.m_135372_(DORMANT_UNTIL_SEEN, false);
    }

    /**
     * The base f_22279_ value is CRAWL_SPEED; the tick loop later rewrites it to CRAWL_SPEED or
     * RUN_SPEED according to the event.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 16D)
            .m_22268_(Attributes.f_22279_, CRAWL_SPEED)
            .m_22268_(Attributes.f_22277_, 48D)
            .m_22268_(Attributes.f_22281_, 4D)
            .m_22268_(Attributes.f_22278_, 0.65D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // EVENT_TICKS and both cooldowns advance before the early return on f_19853_.f_46443_, so
        // they count on every tick.
        this.f_19804_.m_135381_(EVENT_TICKS, this.f_19804_.m_135370_(EVENT_TICKS) + 1);
        if (this.attackCooldown > 0) this.attackCooldown--;
        if (this.gapJumpCooldown > 0) this.gapJumpCooldown--;

        // Everything below runs only when f_19853_.f_46443_ is false.
        if (this.f_19853_.f_46443_) return;

        // The dead pose holds the body still, gives back the gravity a climb took, and re-applies
        // m_21557_(true) once the DEAD event has run 30 ticks.
        if (this.isDeadPose()) {
            this.stopCrawler();
            this.m_20242_(false);
            if (this.getAnimationEvent() == EVENT_CRAWLER_DEAD && this.getAnimationTicks() >= DEAD_ANIMATION_TICKS) {
                this.m_21557_(true);
            }
            return;
        }

        // A dormant crawler stays halted and re-applies m_21557_(true) every tick. When the stored
        // player passes canPlayerSeeCrawler, the flag clears, m_21557_(false) is applied and SLOW
        // restarts with EVENT_TICKS at 0. With no stored player, or one that cannot be found, it
        // stays dormant.
        if (this.isDormantUntilSeen()) {
            this.stopCrawler();
            this.m_21557_(true);
            Player viewer = this.getEventTarget();
            if (viewer != null && this.canPlayerSeeCrawler(viewer)) {
                this.f_19804_.m_135381_(DORMANT_UNTIL_SEEN, false);
                this.m_21557_(false);
                this.setAnimationEvent(EVENT_CRAWLER_SLOW);
            }
            return;
        }

        // STAND is a fixed pause: EVENT_TICKS counts up from 0 after setAnimationEvent, and at 10
        // RUN starts. No target is needed while it lasts.
        if (this.getAnimationEvent() == EVENT_CRAWLER_STAND) {
            this.stopCrawler();
            if (this.getAnimationTicks() >= STAND_TICKS) {
                this.setAnimationEvent(EVENT_CRAWLER_RUN);
            }
            return;
        }

        Player target = this.getEventTarget();
        if (target == null) {
            target = this.f_19853_.m_45930_(this, 48D);
        }
        // With nobody to chase, the path is dropped and m_20242_ is cleared, as at every other
        // stop.
        if (target == null || target.m_5833_() || target.m_7500_()) {
            this.m_21573_().m_26573_();
            this.m_20242_(false);
            return;
        }

        if (this.getAnimationEvent() == EVENT_CRAWLER_SLOW) {
            this.crawlTicks++;
            this.m_21051_(Attributes.f_22279_).m_22100_(CRAWL_SPEED);
            // SLOW ends after 80 crawling ticks, or once m_20280_ drops below 81.0 (9 squared, on
            // the same scale as ATTACK_DISTANCE_SQR). crawlTicks is never reset and is saved, so
            // it adds up over the mob's whole life.
            if (this.crawlTicks >= 80 || this.m_20280_(target) < 81.0D) {
                this.setAnimationEvent(EVENT_CRAWLER_STAND);
                return;
            }
        } else if (this.getAnimationEvent() == EVENT_CRAWLER_RUN) {
            this.m_21051_(Attributes.f_22279_).m_22100_(RUN_SPEED);
        }

        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // A door in progress, or one newly found, takes over the tick. Pathing, gap jumps,
        // climbing, the movement sound and the attack below are all skipped until this returns
        // false.
        if (this.handleDoorBreaking(target)) return;
        // RUN follows the path with a 1.18 multiplier on top of RUN_SPEED; any other event uses
        // 1.0.
        this.m_21573_().m_5624_(target, this.getAnimationEvent() == EVENT_CRAWLER_RUN ? 1.18D : 1.0D);
        // Both calls may replace velocity through m_20334_. Climbing runs last, so a climb's
        // velocity overrides a jump's in the same tick.
        this.tryGapJump(target);
        this.handleWallClimbing(target);
        this.tickMovementSound();

        // At most one attack per 24 ticks, because attackCooldown is set to 24 here and counts
        // down at the top of every tick.
        if (this.m_20280_(target) <= ATTACK_DISTANCE_SQR && this.attackCooldown <= 0) {
            this.m_7327_(target);
            this.attackCooldown = 24;
        }
    }

    @Override
    public boolean m_6147_() {
        return !this.isDeadPose() && this.isTouchingClimbableWall();
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12435_, 0.38F, 0.72F + this.f_19796_.m_188501_() * 0.18F);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Damage is the f_22281_ attribute, which createAttributes sets to 4. The hit sound plays
        // only when the target's m_6469_ returns true.
        boolean hurt = target.m_6469_(DamageSource.m_19370_(this), (float)this.m_21133_(Attributes.f_22281_));
        if (hurt) {
            this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12316_, SoundSource.HOSTILE, 0.75F, 0.6F + this.f_19796_.m_188501_() * 0.15F);
        }
        return hurt;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The void's damage (and /kill's) takes its normal course, so the body can be removed.
        if (source == DamageSource.f_19317_) return super.m_6469_(source, amount);
        // Once in the dead pose, every other hit is ignored.
        if (this.isDeadPose()) return false;
        // When f_46443_ is false, a hit of at least m_21223_() never reaches super. m_21153_(1.0F)
        // is applied, the dead pose begins, and true is returned so callers see the hit as
        // accepted.
        if (!this.f_19853_.f_46443_ && amount >= this.m_21223_()) {
            this.m_21153_(1.0F);
            this.beginDeadAnimation();
            return true;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Replaces the inherited handling entirely and routes it into the same dead pose.
        this.beginDeadAnimation();
    }

    private void beginDeadAnimation() {
        // A second call, from either m_6469_ or m_6667_, does nothing, so the DEAD event and its
        // tick count are not restarted.
        if (this.isDeadPose()) return;
        this.f_19804_.m_135381_(DEAD_POSE, true);
        this.setAnimationEvent(EVENT_CRAWLER_DEAD);
        this.stopCrawler();
        this.m_21557_(true);
    }

    private void stopCrawler() {
        this.m_21573_().m_26573_();
        // Zeroes both horizontal velocity components and keeps the vertical one.
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
    }

    private void handleWallClimbing(Player target) {
        if (target == null || this.isDeadPose()) {
            this.m_20242_(false);
            return;
        }

        double verticalDelta = target.m_20186_() - this.m_20186_();
        // Climbing needs a wall and a height difference to the target of at least 1.0; below that,
        // m_20242_ is cleared.
        boolean climbing = this.isTouchingClimbableWall() && Math.abs(verticalDelta) >= 1.0D;
        this.m_20242_(climbing);
        if (!climbing) return;

        Vec3 current = this.m_20184_();
        Vec3 horizontal = this.directionTo(target);
        double climbSpeed = this.getAnimationEvent() == EVENT_CRAWLER_RUN ? 0.24D : 0.17D;
        double pushSpeed = this.getAnimationEvent() == EVENT_CRAWLER_RUN ? 0.14D : 0.10D;

        // Going up, velocity is rebuilt toward the target, for example 0.14 horizontally and 0.24
        // up in RUN. Going down keeps 60% of the current horizontal motion and descends at 0.72 ×
        // climbSpeed, which is 0.1728 in RUN or 0.1224 otherwise.
        if (verticalDelta > 0.0D) {
            this.m_20334_(horizontal.f_82479_ * pushSpeed, climbSpeed, horizontal.f_82481_ * pushSpeed);
        } else {
            this.m_20334_(current.f_82479_ * 0.6D, -climbSpeed * 0.72D, current.f_82481_ * 0.6D);
        }
        this.f_19812_ = true;
    }

    private boolean handleDoorBreaking(Player target) {
        // A locked door is re-read every tick. If it is no longer a closed door, the lock clears
        // and false lets pursuit resume in the same tick.
        if (this.breakingDoorPos != null) {
            BlockState state = this.f_19853_.m_8055_(this.breakingDoorPos);
            if (!this.isClosedDoor(state)) {
                this.breakingDoorPos = null;
                this.breakingDoorTicks = 0;
                return false;
            }

            this.stopCrawler();
            this.m_20242_(false);
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            this.breakingDoorTicks++;
            // After 120 counted ticks the door is broken and the lock cleared. True is still
            // returned, so that tick is spent standing.
            if (this.breakingDoorTicks >= DOOR_BREAK_TICKS) {
                this.breakDoor(this.breakingDoorPos);
                this.breakingDoorPos = null;
                this.breakingDoorTicks = 0;
            }
            return true;
        }

        BlockPos door = this.findBlockingDoor(target);
        if (door == null) return false;

        this.breakingDoorPos = door;
        this.breakingDoorTicks = 0;
        this.stopCrawler();
        this.m_20242_(false);
        // The sound plays only when a door is first chosen, centred on that block.
        this.f_19853_.m_6263_(null, door.m_123341_() + 0.5D, door.m_123342_() + 0.5D,
            door.m_123343_() + 0.5D, ModSounds.AMBIENT_STEP.get(), SoundSource.HOSTILE,
            1.0F, 0.72F + this.f_19796_.m_188501_() * 0.12F);
        return true;
    }

    private BlockPos findBlockingDoor(Player target) {
        Vec3 direction = this.directionTo(target);
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Probes the horizontal line toward the target at 1, 2 and 3 blocks, at feet height and
        // one above. For example, from x = 4.3 heading +x it checks columns 5, 6 and 7.
        for (int distance = 1; distance <= 3; distance++) {
            BlockPos pos = new BlockPos(
                Mth.m_14107_(this.m_20185_() + direction.f_82479_ * distance),
                this.m_20183_().m_123342_(),
                Mth.m_14107_(this.m_20189_() + direction.f_82481_ * distance)
            );
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos candidate = pos.m_6630_(dy);
                BlockState state = this.f_19853_.m_8055_(candidate);
                if (!this.isClosedDoor(state)) continue;
                double doorToTarget = candidate.m_123331_(target.m_20183_());
                // A door counts only if its m_123331_ to the target is below the crawler's own
                // m_20280_ to the target. Among those, the smallest wins.
                if (doorToTarget < this.m_20280_(target) && doorToTarget < bestDistance) {
                    best = candidate.m_7949_();
                    bestDistance = doorToTarget;
                }
            }
        }
        return best;
    }

    private void breakDoor(BlockPos pos) {
        BlockState state = this.f_19853_.m_8055_(pos);
        if (!(state.m_60734_() instanceof DoorBlock)) return;
        // Works from either half by stepping down when the UPPER half was found, then removes the
        // upper block before the lower one.
        BlockPos lower = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        BlockPos upper = lower.m_7494_();
        this.f_19853_.m_46953_(upper, false, this);
        this.f_19853_.m_46953_(lower, false, this);
    }

    private boolean isClosedDoor(BlockState state) {
        // True only for a DoorBlock whose f_52727_ property is false.
        return state.m_60734_() instanceof DoorBlock
            && !state.m_61143_(DoorBlock.f_52727_);
    }

    private Vec3 directionTo(Player target) {
        Vec3 direction = target.m_20182_().m_82546_(this.m_20182_());
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        // When the flattened offset is under 0.001, the mob's own m_20154_ is flattened and used
        // instead. If that also falls under 0.001, Vec3.f_82478_ is returned without m_82541_.
        if (direction.m_82556_() < 0.001D) {
            direction = this.m_20154_();
            direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        }
        if (direction.m_82556_() < 0.001D) return Vec3.f_82478_;
        return direction.m_82541_();
    }

    private boolean isTouchingClimbableWall() {
        BlockPos feet = this.m_20183_();
        // Checks the four horizontal neighbours at feet and head height. Doors never count, open
        // or closed, and any other block whose m_60812_ result is not m_83281_ does.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int y = 0; y <= 1; y++) {
                BlockPos pos = feet.m_121945_(direction).m_6630_(y);
                BlockState state = this.f_19853_.m_8055_(pos);
                if (state.m_60734_() instanceof DoorBlock) continue;
                if (!state.m_60812_(this.f_19853_, pos).m_83281_()) return true;
            }
        }
        // When no neighbour qualifies, the inherited f_19862_ flag decides.
        return this.f_19862_;
    }

    private void tryGapJump(Player target) {
        if (this.gapJumpCooldown > 0 || this.isDeadPose() || this.isDormantUntilSeen()) return;
        if (target == null || !this.f_19861_) return;

        Vec3 direction = target.m_20182_().m_82546_(this.m_20182_());
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        // Unlike directionTo, the facing fallback here applies whenever the flattened offset's
        // m_82556_ is below 1.0, not only near zero.
        if (direction.m_82556_() < 1.0D) {
            direction = this.m_20154_();
            direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        }
        if (direction.m_82556_() < 0.001D) return;
        direction = direction.m_82541_();

        BlockPos feet = this.m_20183_();
        BlockPos nextFeet = new BlockPos(Mth.m_14107_(this.m_20185_() + direction.f_82479_), feet.m_123342_(),
            Mth.m_14107_(this.m_20189_() + direction.f_82481_));
        // No jump while the next cell along the way still has support under it, so the gap must
        // start right in front.
        if (this.hasWalkableSupport(nextFeet)) return;

        // The nearest landing spot sets the leap. For example, from x = 10.5 heading +x it tries x
        // = 12 through 16, then launches at 0.82 horizontally in RUN (0.66 otherwise) and 0.48
        // upward.
        for (int distance = 2; distance <= MAX_GAP_JUMP_BLOCKS; distance++) {
            BlockPos landing = new BlockPos(
                Mth.m_14107_(this.m_20185_() + direction.f_82479_ * distance),
                feet.m_123342_(),
                Mth.m_14107_(this.m_20189_() + direction.f_82481_ * distance)
            );
            if (!this.isLandingSpot(landing)) continue;

            double horizontalSpeed = this.getAnimationEvent() == EVENT_CRAWLER_RUN ? 0.82D : 0.66D;
            this.m_20334_(direction.f_82479_ * horizontalSpeed, 0.48D, direction.f_82481_ * horizontalSpeed);
            this.f_19812_ = true;
            // Another jump waits 20 ticks; the cooldown counts down at the top of m_8119_.
            this.gapJumpCooldown = 20;
            this.m_5496_(SoundEvents.f_12435_, 0.55F, 0.62F + this.f_19796_.m_188501_() * 0.12F);
            return;
        }
    }

    private boolean isLandingSpot(BlockPos feetPos) {
        // A landing spot needs a supporting block below it, and m_83281_ shapes at both the feet
        // cell and the cell above.
        return this.hasWalkableSupport(feetPos)
            && this.f_19853_.m_8055_(feetPos).m_60812_(this.f_19853_, feetPos).m_83281_()
            && this.f_19853_.m_8055_(feetPos.m_7494_()).m_60812_(this.f_19853_, feetPos.m_7494_()).m_83281_();
    }

    private boolean hasWalkableSupport(BlockPos feetPos) {
        BlockPos below = feetPos.m_7495_();
        return !this.f_19853_.m_8055_(below).m_60812_(this.f_19853_, below).m_83281_();
    }

    private void tickMovementSound() {
        // This cooldown counts down only on ticks that reach this method, so it pauses while a
        // door is being broken or no target exists.
        if (this.moveSoundCooldown > 0) this.moveSoundCooldown--;
        if (this.moveSoundCooldown > 0 || this.isDeadPose() || this.isDormantUntilSeen()) return;
        Vec3 movement = this.m_20184_();
        // Silent when m_165925_ is under 0.0025 and vertical motion is under 0.08. Otherwise it
        // plays and then waits 8 ticks in RUN or 12 otherwise.
        if (movement.m_165925_() < 0.0025D && Math.abs(movement.f_82480_) < 0.08D) return;
        this.m_5496_(SoundEvents.f_12435_, 0.32F, 0.72F + this.f_19796_.m_188501_() * 0.20F);
        this.moveSoundCooldown = this.getAnimationEvent() == EVENT_CRAWLER_RUN ? 8 : 12;
    }

    public int getAnimationEvent() {
        return this.f_19804_.m_135370_(ANIMATION_EVENT);
    }

    public int getAnimationTicks() {
        return this.f_19804_.m_135370_(EVENT_TICKS);
    }

    public boolean isDeadPose() {
        return this.f_19804_.m_135370_(DEAD_POSE);
    }

    public boolean isDormantUntilSeen() {
        return this.f_19804_.m_135370_(DORMANT_UNTIL_SEEN);
    }

    /**
     * Reads the target's m_20148_ at once, so target must not be null. The stored UUID then drives
     * both the wake-up check and target choice after waking.
     */
    public void setDormantUntilSeen(ServerPlayer target) {
        this.eventTargetId = target.m_20148_();
        this.f_19804_.m_135381_(DORMANT_UNTIL_SEEN, true);
        this.m_21557_(true);
        this.setAnimationEvent(EVENT_CRAWLER_SLOW);
        this.stopCrawler();
    }

    /**
     * Every call restarts EVENT_TICKS at 0, even for the same event, and the STAND and DEAD
     * timings count from that point.
     */
    public void setAnimationEvent(int event) {
        this.f_19804_.m_135381_(ANIMATION_EVENT, event);
        this.f_19804_.m_135381_(EVENT_TICKS, 0);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("CrawlerAnimationEvent", this.getAnimationEvent());
        tag.m_128405_("CrawlerAnimationTicks", this.getAnimationTicks());
        tag.m_128379_("CrawlerDeadPose", this.isDeadPose());
        tag.m_128405_("CrawlerCrawlTicks", this.crawlTicks);
        tag.m_128379_("CrawlerDormantUntilSeen", this.isDormantUntilSeen());
        // The target is written only when present. m_7378_ reads it only if the key exists, so
        // otherwise eventTargetId stays null.
        if (this.eventTargetId != null) tag.m_128362_("CrawlerEventTarget", this.eventTargetId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(ANIMATION_EVENT, tag.m_128451_("CrawlerAnimationEvent"));
        this.f_19804_.m_135381_(EVENT_TICKS, tag.m_128451_("CrawlerAnimationTicks"));
        this.f_19804_.m_135381_(DEAD_POSE, tag.m_128471_("CrawlerDeadPose"));
        this.crawlTicks = tag.m_128451_("CrawlerCrawlTicks");
        this.f_19804_.m_135381_(DORMANT_UNTIL_SEEN, tag.m_128471_("CrawlerDormantUntilSeen"));
        if (tag.m_128403_("CrawlerEventTarget")) this.eventTargetId = tag.m_128342_("CrawlerEventTarget");
        // Reloaded dead or dormant crawlers get m_21557_(true) straight away, rather than waiting
        // for the next tick.
        if (this.isDeadPose()) this.m_21557_(true);
        else if (this.isDormantUntilSeen()) this.m_21557_(true);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    private Player getEventTarget() {
        // Resolves only on a ServerLevel. A missing entity, a non-player with that UUID, or no
        // stored id all give null.
        if (this.eventTargetId != null && this.f_19853_ instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.m_8791_(this.eventTargetId);
            return entity instanceof Player player ? player : null;
        }
        return null;
    }

    private boolean canPlayerSeeCrawler(Player player) {
        Vec3 eyes = player.m_146892_();
        // Aims at 70% of m_20192_ above the mob's position. The view check needs a dot product of
        // at least 0.42 between the normalized direction and m_20154_, about 65 degrees apart, and
        // m_142582_ must also pass. An aim point within 0.001 of the eyes counts as seen.
        Vec3 target = this.m_20182_().m_82520_(0.0D, this.m_20192_() * 0.7D, 0.0D);
        Vec3 toTarget = target.m_82546_(eyes);
        if (toTarget.m_82556_() < 0.001D) return true;
        double dot = player.m_20154_().m_82541_().m_82526_(toTarget.m_82541_());
        return dot >= 0.42D && player.m_142582_(this);
    }
}
