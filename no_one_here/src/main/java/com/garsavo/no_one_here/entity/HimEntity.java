/*
 * A mob that stands still facing one player, then turns and heads for a hide spot once that player
 * has looked at it, and is removed a few ticks later. init stores the player's UUID and the hide
 * spot, and the overridden update method runs only where f_19853_.f_46443_ is false. That method
 * calls tickWatching until startHiding sets the hiding flag, and calls tickHiding after that. It
 * calls m_146870_ when the age passes 600, the target is gone or more than 100 away, hiding has
 * lasted more than 10 ticks, or m_6469_ is called. The static findStalkPosition picks a spawn
 * block 20 to 30 blocks from a player, using findSurface and findNearbyCover.
 */
package com.garsavo.no_one_here.entity;

import com.garsavo.no_one_here.util.DebugLogger;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class HimEntity extends PathfinderMob {

    /**
     * Radius bounds for findStalkPosition; the distance is MIN plus a random value drawn with
     * bound MAX - MIN + 1 = 11.
     */
    private static final int WATCH_DISTANCE_MIN = 20;
    private static final int WATCH_DISTANCE_MAX = 30;
    /**
     * With 0, hiding starts on the first watching tick after the one that recorded seenAtTick,
     * because the two checks sit in an if/else-if.
     */
    private static final int SEEN_HIDE_DELAY_TICKS = 0;
    /**
     * hidingTicks is incremented before it is compared with >, so removal comes on the 11th hiding
     * tick.
     */
    private static final int HIDING_DESPAWN_TICKS = 10; // 0.5 seconds
    private static final int MAX_LIFETIME_TICKS = 600; // ~30 seconds alive max

    /**
     * Set only by init; while it is null, the update removes the entity on its first server tick.
     */
    private UUID targetPlayerUUID;
    /**
     * Used only while hiding; if it is null there is no movement, only the despawn countdown.
     */
    private BlockPos hideSpot;
    /**
     * -1 means not yet seen; otherwise it holds the m_46467_ game time when isSeenByPlayer first
     * passed.
     */
    private long seenAtTick = -1L;
    /**
     * Set to true only by startHiding and never cleared, so hiding is a one-way switch.
     */
    private boolean hiding = false;
    private int hidingTicks = 0;

    public HimEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20225_(true);
        this.m_6593_(Component.m_237115_("entity.no_one_here.him"));
        this.m_20340_(false);
        this.m_6842_(false);
    }

    /**
     * Left empty; all motion and rotation are set directly by the tick helpers below.
     */
    @Override
    protected void m_8099_() {}

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.4)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    /**
     * Must be called before the first server tick, or the null UUID makes the entity remove itself
     * at once.
     */
    public void init(ServerPlayer player, BlockPos hidePosition) {
        this.targetPlayerUUID = player.m_20148_();
        this.hideSpot = hidePosition;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The superclass update runs first, and all the logic below is skipped on the side where
        // f_19853_.f_46443_ is true.
        if (this.f_19853_.f_46443_) return;

        if (this.f_19797_ > MAX_LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        // The player is looked up by UUID on every tick, so a player who is no longer found
        // becomes null and triggers removal.
        Player target = this.targetPlayerUUID != null
                ? this.f_19853_.m_46003_(this.targetPlayerUUID)
                : null;

        // Removal as soon as m_20270_ to the target exceeds 100, e.g. 100.5 removes the entity and
        // 100.0 does not.
        if (target == null || this.m_20270_(target) > 100.0F) {
            this.m_146870_();
            return;
        }

        if (!this.hiding) {
            tickWatching(target);
        } else {
            tickHiding(target);
        }
    }

    private void tickWatching(Player target) {
        // Only watch. Look at the player.
        faceEntity(target);
        // X and Z motion are zeroed and the current Y component of m_20184_ is kept.
        m_20334_(0, this.m_20184_().f_82480_, 0);

        // Worked case: seen at game time 1000, the next watching tick gives 1001 - 1000 = 1 ≥ 0,
        // so startHiding runs.
        if (this.seenAtTick < 0) {
            if (isSeenByPlayer(target)) {
                this.seenAtTick = this.f_19853_.m_46467_();
                DebugLogger.debug("Him spotted by player at tick {}", this.seenAtTick);
            }
        } else if (this.f_19853_.m_46467_() - this.seenAtTick >= SEEN_HIDE_DELAY_TICKS) {
            // Player looked at us -- move to hide spot
            startHiding(target);
        }
    }

    private void tickHiding(Player target) {
        this.hidingTicks++;

        // Move toward hide spot
        if (this.hideSpot != null && !this.m_20183_().equals(this.hideSpot)) {
            Vec3 toHide = Vec3.m_82512_(this.hideSpot).m_82546_(this.m_20182_()).m_82541_();
            // The unit direction is scaled by 0.3, e.g. (0.6, 0, 0.8) gives horizontal motion
            // (0.18, 0.24), with Y kept.
            m_20334_(toHide.f_82479_ * 0.3, this.m_20184_().f_82480_, toHide.f_82481_ * 0.3);
        }

        // Removal happens whether or not hideSpot was reached.
        if (this.hidingTicks > HIDING_DESPAWN_TICKS) {
            DebugLogger.debug("Him disappeared after hiding");
            this.m_146870_();
        }
    }

    private void startHiding(Player target) {
        this.hiding = true;
        // Resetting the counter starts the 10-tick countdown from this tick.
        this.hidingTicks = 0;
        // Turn away from player as we run
        Vec3 away = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
        // Yaw from atan2(-x, z) in degrees, e.g. away (0, 0, 1) gives 0, (1, 0, 0) gives -90 and
        // (-1, 0, 0) gives 90.
        float yRot = (float)(Math.atan2(-away.f_82479_, away.f_82481_) * (180.0 / Math.PI));
        // The same yaw goes through m_146922_ and into f_20885_ and f_20883_, so all three agree.
        this. m_146922_(yRot);
        this.f_20885_ = yRot;
        this.f_20883_ = yRot;
    }

    private void faceEntity(Player target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // Same formula as startHiding, applied to the direction toward the player, e.g. a player 5
        // blocks along +X gives atan2(-5, 0) = -90 degrees.
        float yRot = (float)(Math.atan2(-dx, dz) * (180.0 / Math.PI));
         this.m_146922_(yRot);
        this.f_20885_ = yRot;
        this.f_20883_ = yRot;
    }

    private boolean isSeenByPlayer(Player player) {
        Vec3 look = player.m_20154_();
        // The aim point is raised by half of m_20206_ above this entity's position before the
        // direction from the player's m_146892_ is taken.
        Vec3 toMe = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0)
                .m_82546_(player.m_146892_()).m_82541_();
        // Both the 0.6 threshold and m_142582_ must pass; because of &&, m_142582_ is only called
        // when the first test passes.
        return look.m_82526_(toMe) > 0.6 && player.m_142582_(this);
    }

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Immune to damage - just despawn
        if (!this.f_19853_.f_46443_) this.m_146870_();
        // false is returned on both sides; only the server side removes the entity.
        return false;
    }

    /**
     * Constant overrides: the boolean ones return false and m_6138_ does nothing.
     */
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_6138_() {}
    @Override public boolean m_5829_() { return false; }
    @Override
    public boolean m_6785_(double dist) {
        return false; // never despawn naturally
    }

    // --- Spawn position logic ---

    /**
     * Find a good Him spawn position: 20-30 blocks from player on surface, behind cover.
     */
    public static BlockPos findStalkPosition(ServerLevel level, ServerPlayer player) {
        BlockPos playerPos = player.m_20183_();
        // Up to 64 random tries, each needing both a surface and a cover block before it is
        // accepted.
        int attempts = 64;

        for (int i = 0; i < attempts; i++) {
            double angle = level.m_213780_().m_188500_() * Math.PI * 2;
            int distance = WATCH_DISTANCE_MIN + level.m_213780_().m_188503_(
                    WATCH_DISTANCE_MAX - WATCH_DISTANCE_MIN + 1);

            int x = playerPos.m_123341_() + (int)(Math.cos(angle) * distance);
            // The int casts truncate toward zero, e.g. cos 0.5 at distance 25 gives an X offset of
            // 12.
            int z = playerPos.m_123343_() + (int)(Math.sin(angle) * distance);

            // The surface search is centred on the player's own Y.
            BlockPos surfacePos = findSurface(level, x, z, playerPos.m_123342_());
            if (surfacePos == null) continue;

            BlockPos coverPos = findNearbyCover(level, surfacePos, playerPos);
            if (coverPos == null) continue;

            // coverPos only gates acceptance; the returned spawn is the surface block, not the
            // cover block.
            return surfacePos; // Spawn him at surface
        }

        // Fallback: spawn at minimum distance without cover requirement
        double angle = level.m_213780_().m_188500_() * Math.PI * 2;
        int x = playerPos.m_123341_() + (int)(Math.cos(angle) * WATCH_DISTANCE_MIN);
        int z = playerPos.m_123343_() + (int)(Math.sin(angle) * WATCH_DISTANCE_MIN);
        BlockPos fallback = findSurface(level, x, z, playerPos.m_123342_());
        // If the fallback column has no surface either, the result is the player position shifted
        // 20 along X, with no ground check.
        return fallback != null ? fallback : playerPos.m_7918_(WATCH_DISTANCE_MIN, 0, 0);
    }

    /**
     * Scans downward from refY + 10 to refY - 20 (31 positions) and returns the first, so the
     * highest, match, or null. The floor below must be non-air, not either excluded block, and
     * pass m_60838_; the position and the one above must be air or have an empty m_60812_ shape.
     */
    private static BlockPos findSurface(ServerLevel level, int x, int z, int refY) {
        for (int y = refY + 10; y >= refY - 20; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockPos above = pos.m_7494_();
            BlockState floor = level.m_8055_(pos.m_7495_());
            BlockState feet  = level.m_8055_(pos);
            BlockState head  = level.m_8055_(above);

            boolean isSolidFloor = !floor.m_60795_()
                    && !floor.m_60713_(Blocks.f_49990_)
                    && !floor.m_60713_(Blocks.f_49991_)
                    && floor.m_60838_(level, pos.m_7495_());

            boolean feetClear = feet.m_60795_() || feet.m_60812_(level, pos).m_83281_();
            boolean headClear = head.m_60795_() || head.m_60812_(level, above).m_83281_();

            if (feetClear && headClear && isSolidFloor) return pos;
        }
        return null;
    }

    /**
     * Look for cover blocks just beyond the stalk pos, on the side away from the player.
     */
    private static BlockPos findNearbyCover(ServerLevel level, BlockPos pos, BlockPos playerPos) {
        // Step outward from pos along the player-to-pos direction
        Vec3 toStalker = Vec3.m_82512_(pos).m_82546_(Vec3.m_82512_(playerPos)).m_82541_();
        for (int dist = 1; dist <= 3; dist++) {
            int cx = pos.m_123341_() + (int)(toStalker.f_82479_ * dist);
            int cz = pos.m_123343_() + (int)(toStalker.f_82481_ * dist);
            // Four heights per column, from one below to two above the stalk position; the first
            // listed block found ends the search.
            for (int dy = -1; dy <= 2; dy++) {
                BlockPos check = new BlockPos(cx, pos.m_123342_() + dy, cz);
                BlockState state = level.m_8055_(check);
                // Natural cover blocks
                if (state.m_60713_(Blocks.f_49999_)
                        || state.m_60713_(Blocks.f_50001_)
                        || state.m_60713_(Blocks.f_50000_)
                        || state.m_60713_(Blocks.f_50004_)
                        || state.m_60713_(Blocks.f_50002_)
                        || state.m_60713_(Blocks.f_50003_)
                        || state.m_60713_(Blocks.f_50069_)
                        || state.m_60713_(Blocks.f_50652_)
                        || state.m_60713_(Blocks.f_50050_)
                        || state.m_60713_(Blocks.f_50052_)
                        || state.m_60713_(Blocks.f_50051_)
                        || state.m_60713_(Blocks.f_50055_)
                ) {
                    return check;
                }
            }
        }
        // Null makes findStalkPosition discard this attempt.
        return null;
    }
}
