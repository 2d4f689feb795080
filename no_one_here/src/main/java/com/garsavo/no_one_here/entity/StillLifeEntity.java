/*
 * Drives a mob that follows the nearest player, freezes on first contact, wakes enraged once that
 * player is 50 or more blocks away, and ends the chase on a second contact by handing over a
 * written book and vanishing. The synced FROZEN and ENRAGED flags select the branch m_8119_ takes
 * on each update, and finishChase starts a disappear countdown that overrides both. While chasing,
 * tryVerticalPursuit places or removes scaffold blocks to follow the player's height. The
 * scaffoldBlocks set records only the blocks it placed, and drop-down removes only those. The save
 * and load overrides persist the two flags, the countdown and the scaffold set.
 */
package com.garsavo.no_one_here.entity;

import com.garsavo.no_one_here.item.NightGogglesItem;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.network.NightGogglesInfoPacket;
import com.garsavo.no_one_here.network.NightGogglesTrackPacket;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.PacketDistributor;

public class StillLifeEntity extends PathfinderMob {

    /**
     * Synced flag. Once set, the update loop only holds still and, if ENRAGED is clear, waits for
     * the player to walk away.
     */
    private static final EntityDataAccessor<Boolean> FROZEN =
            SynchedEntityData.m_135353_(StillLifeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Synced flag for the second chase phase. Nothing in this class clears it, so after awaken the
     * next contact always goes to finishChase.
     */
    private static final EntityDataAccessor<Boolean> ENRAGED =
            SynchedEntityData.m_135353_(StillLifeEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Squared radius for contact, compared with the result of m_20280_: 1.35 * 1.35 = 1.8225.
     */
    private static final double CONTACT_DISTANCE_SQR = 1.35D * 1.35D;
    private static final double REAWAKEN_DISTANCE_SQR = 50.0D * 50.0D;

    private static final double WALK_SPEED = 0.26D;
    private static final double ENRAGED_SPEED = 0.72D;
    private static final int TRACKING_TICKS = 100;

    /**
     * Squared horizontal radii for the three pursuit moves: 7 blocks for building up, 12 for
     * dropping down, 18 for bridging.
     */
    private static final double BUILD_UP_HORIZONTAL_DISTANCE_SQR = 49.0D;
    private static final double DROP_DOWN_HORIZONTAL_DISTANCE_SQR = 144.0D;
    private static final double BRIDGE_HORIZONTAL_DISTANCE_SQR = 324.0D;

    /**
     * Countdown started at 30 by finishChase. While it is above zero, each update skips all other
     * behaviour, and at zero the entity is removed on the side where f_46443_ is false.
     */
    private int finalDisappearTicks;
    // Cobblestone this entity placed itself, so only those get broken again
    private final Set<BlockPos> scaffoldBlocks = new HashSet<>();

    public StillLifeEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(FROZEN, false);
        this.f_19804_.m_135372_(ENRAGED, false);
    }

    @Override
    protected void m_8099_() {
        // The look goal has priority 1 and a range of 32, and random looking around comes second.
        // Movement itself is driven directly from m_8119_, not by a goal.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 32.0F, 1.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // WALK_SPEED is the base speed until awaken replaces it with ENRAGED_SPEED.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, WALK_SPEED)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // The countdown check comes before the frozen check. After finishChase both the frozen
        // flag and the countdown are set, and this branch must win so the entity is removed.
        if (this.finalDisappearTicks > 0) {
            this.m_20334_(0.0D, 0.0D, 0.0D);
            this.finalDisappearTicks--;
            if (!this.f_19853_.f_46443_ && this.finalDisappearTicks <= 0) {
                this.m_146870_();
            }
            return;
        }

        if (this.isFrozen()) {
            this.m_20334_(0.0D, 0.0D, 0.0D);

            // Reawakening uses a wider search range (128) than pursuit (96), so that a player at
            // 50 or more blocks, for example 60 away, can still be found and trigger awaken.
            if (!this.f_19853_.f_46443_ && !this.isEnraged()) {
                Player player = this.f_19853_.m_45930_(this, 128.0D);
                if (player != null && !player.m_5833_() && this.m_20280_(player) >= REAWAKEN_DISTANCE_SQR) {
                    this.awaken(player);
                }
            }
            return;
        }

        // Everything from here on runs only where f_46443_ is false: contact, pursuit and footstep
        // sounds.
        if (this.f_19853_.f_46443_) {
            return;
        }

        Player player = this.f_19853_.m_45930_(this, 96.0D);
        if (player == null || player.m_5833_()) {
            this.m_21573_().m_26573_();
            return;
        }

        // Contact has two outcomes. The first touch only freezes the entity. Once ENRAGED is set,
        // touching ends the chase for good.
        if (this.m_20280_(player) <= CONTACT_DISTANCE_SQR) {
            if (this.isEnraged()) {
                this.finishChase(player);
            } else {
                this.freezeInPlace();
            }
            return;
        }

        this.m_21563_().m_24960_(player, 30.0F, 30.0F);
        // Vertical pursuit runs before pathing, and each of its moves stops the navigation it
        // started. On an update where a block is placed or broken, the m_5624_ call below sets a
        // fresh path.
        this.tryVerticalPursuit(player);
        this.m_21573_().m_5624_(player, 1.0D);

        // Footstep sound every 10 counter values, or every 5 while enraged, and only when
        // m_165925_ of the motion exceeds 0.0005. A frozen entity never gets here.
        if (this.f_19797_ % (this.isEnraged() ? 5 : 10) == 0 && this.m_20184_().m_165925_() > 0.0005D) {
            this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11706_, SoundSource.HOSTILE, this.isEnraged() ? 0.75F : 0.45F,
                    0.65F + this.f_19796_.m_188501_() * 0.12F);
        }
    }

    /**
     * Tries the three moves in a fixed order and does at most one per call. A drop or bridge
     * returns true and skips the moves after it.
     */
    private void tryVerticalPursuit(Player player) {
        if (this.tryDropDownToTarget(player)) {
            return;
        }
        if (this.tryBridgeToTarget(player)) {
            return;
        }
        this.tryBuildUpToTarget(player);
    }

    // Breaks its own scaffold block underneath when the player is below
    private boolean tryDropDownToTarget(Player player) {
        // Requires the player to be at least 1.25 below and no more than 12 blocks away
        // horizontally (144 squared).
        if (player.m_20186_() > this.m_20186_() - 1.25D
                || this.horizontalDistanceToSqr(player) > DROP_DOWN_HORIZONTAL_DISTANCE_SQR) {
            return false;
        }

        // Every vertical move is throttled the same way: once per 4 counter values, or per 2 while
        // enraged.
        int interval = this.isEnraged() ? 2 : 4;
        if (this.f_19797_ % interval != 0) {
            return false;
        }

        BlockPos support = this.m_20183_().m_7495_();
        // The entry is removed from the set before the block type is checked. If the block there
        // has since been replaced, the position is forgotten and never retried.
        if (!this.scaffoldBlocks.remove(support)) {
            return false;
        }
        if (!this.f_19853_.m_8055_(support).m_60713_(Blocks.f_50652_)) {
            return false;
        }

        this.f_19853_.m_7731_(support, Blocks.f_50016_.m_49966_(), 3);
        // Sets a downward vertical speed of -0.42 and keeps the horizontal components, so the fall
        // starts at once.
        this.m_20334_(this.m_20184_().f_82479_, -0.42D, this.m_20184_().f_82481_);
        this.m_21573_().m_26573_();
        this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12442_, SoundSource.HOSTILE, this.isEnraged() ? 1.0F : 0.75F,
                0.75F + this.f_19796_.m_188501_() * 0.12F);
        return true;
    }

    // Lays a block over a gap along the dominant axis towards the player
    private boolean tryBridgeToTarget(Player player) {
        double horizontalDistanceSqr = this.horizontalDistanceToSqr(player);
        // Bridges only between sqrt(2), about 1.41, and 18 blocks horizontally, and not when the
        // player is more than 0.75 below, which is drop-down's case.
        if (horizontalDistanceSqr < 2.0D || horizontalDistanceSqr > BRIDGE_HORIZONTAL_DISTANCE_SQR
                || player.m_20186_() < this.m_20186_() - 0.75D) {
            return false;
        }

        int interval = this.isEnraged() ? 2 : 4;
        if (this.f_19797_ % interval != 0) {
            return false;
        }

        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        int stepX;
        int stepZ;
        // Steps along whichever axis has the larger offset, with ties going to X. For example, dx
        // = 3 and dz = -5 gives stepX = 0 and stepZ = -1.
        if (Math.abs(dx) >= Math.abs(dz)) {
            stepX = dx > 0.0D ? 1 : -1;
            stepZ = 0;
        } else {
            stepX = 0;
            stepZ = dz > 0.0D ? 1 : -1;
        }

        BlockPos feet = this.m_20183_();
        BlockPos nextFeet = feet.m_7918_(stepX, 0, stepZ);
        BlockPos support = nextFeet.m_7495_();
        // All three positions must pass m_60795_: the next feet cell, the cell above it, and the
        // cell below it. Only then is a block placed under the next step.
        if (this.f_19853_.m_8055_(nextFeet).m_60795_() && this.f_19853_.m_8055_(nextFeet.m_7494_()).m_60795_()
                && this.f_19853_.m_8055_(support).m_60795_()) {
            this.f_19853_.m_7731_(support, Blocks.f_50652_.m_49966_(), 3);
            this.scaffoldBlocks.add(support.m_7949_());
            // Pushes 0.22 along the chosen axis and keeps the vertical speed, so the entity moves
            // onto the new block.
            this.m_20334_(stepX * 0.22D, this.m_20184_().f_82480_, stepZ * 0.22D);
            this.m_21573_().m_26573_();
            this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12447_, SoundSource.HOSTILE, this.isEnraged() ? 1.05F : 0.8F,
                    0.7F + this.f_19796_.m_188501_() * 0.15F);
            return true;
        }
        return false;
    }

    // Pillars up one block under itself when the player is above and close
    private void tryBuildUpToTarget(Player player) {
        // Requires the player to be at least 1.35 higher and within 7 blocks horizontally (49
        // squared).
        if (player.m_20186_() < this.m_20186_() + 1.35D
                || this.horizontalDistanceToSqr(player) > BUILD_UP_HORIZONTAL_DISTANCE_SQR) {
            return;
        }

        int interval = this.isEnraged() ? 2 : 4;
        if (this.f_19797_ % interval != 0) {
            return;
        }

        BlockPos feet = this.m_20183_();
        // The feet cell and the two above it must pass m_60795_. The block then goes into the feet
        // cell, and the entity is moved to one block higher so it stands on top.
        if (this.f_19853_.m_8055_(feet).m_60795_() && this.f_19853_.m_8055_(feet.m_7494_()).m_60795_()
                && this.f_19853_.m_8055_(feet.m_6630_(2)).m_60795_()) {
            BlockPos scaffold = feet.m_7949_();
            this.f_19853_.m_7731_(scaffold, Blocks.f_50652_.m_49966_(), 3);
            this.scaffoldBlocks.add(scaffold);
            this.m_6034_(this.m_20185_(), feet.m_123342_() + 1.0D, this.m_20189_());
            this.m_20334_(this.m_20184_().f_82479_, 0.18D, this.m_20184_().f_82481_);
            this.m_21573_().m_26573_();
            this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12447_, SoundSource.HOSTILE, this.isEnraged() ? 1.1F : 0.85F,
                    0.8F + this.f_19796_.m_188501_() * 0.15F);
        }
    }

    private double horizontalDistanceToSqr(Player player) {
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        return dx * dx + dz * dz;
    }

    public boolean isHeadTrackingEnabled() {
        return !this.isFrozen();
    }

    public boolean isFrozen() {
        return this.f_19804_.m_135370_(FROZEN);
    }

    public boolean isEnraged() {
        return this.f_19804_.m_135370_(ENRAGED);
    }

    /**
     * Mirrors the flag into m_21557_ and stops navigation when freezing, so a frozen entity has no
     * path left to follow.
     */
    public void setFrozen(boolean frozen) {
        this.f_19804_.m_135381_(FROZEN, frozen);
        this.m_21557_(frozen);
        if (frozen) {
            this.m_21573_().m_26573_();
        }
    }

    private void freezeInPlace() {
        this.setFrozen(true);
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, 0.0D, 0.0D);
        // Copies m_146908_ into f_20883_ and f_20885_, the same two fields that faceTarget sets to
        // its computed yaw.
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
    }

    private void awaken(Player player) {
        // ENRAGED is set before the frozen flag clears. The next update then takes the enraged
        // pursuit path, not the first-contact freeze.
        this.f_19804_.m_135381_(ENRAGED, true);
        this.setFrozen(false);
        this.m_21557_(false);
        this.m_21051_(Attributes.f_22279_).m_22100_(ENRAGED_SPEED);

        // The tracking packet, for TRACKING_TICKS = 100, and the info message go only to this
        // player, and only when the head slot holds a NightGogglesItem with charge.
        if (player instanceof ServerPlayer serverPlayer && hasChargedNightGoggles(serverPlayer)) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new NightGogglesTrackPacket(this.m_19879_(), TRACKING_TICKS));
            NightGogglesInfoPacket.send(
                    serverPlayer,
                    Component.m_237115_("gui.no_one_here.night_goggles.still_life_alive"),
                    0xFF2222,
                    100,
                    0.55F,
                    true);
        }
    }

    private void finishChase(Player player) {
        // The order matters. Facing first means freezeInPlace's yaw copy does not overwrite the
        // computed yaw. Setting the countdown last hands all later updates to the disappear
        // branch.
        this.faceTarget(player);
        this.freezeInPlace();
        this.dropRealityCopyBook(player);
        this.finalDisappearTicks = 30;
    }

    private void faceTarget(Player player) {
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        // Converts the atan2 angle to degrees, then subtracts 90. For example, a player at dx = 0,
        // dz = 1 gives atan2 = 90 degrees, so the yaw is 0.
        float targetYaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        this.m_146922_(targetYaw);
        this.f_20883_ = targetYaw;
        this.f_20885_ = targetYaw;
    }

    private void dropRealityCopyBook(Player player) {
        if (this.f_19853_.f_46443_) {
            return;
        }

        // Spawns the book 0.35 above the player's position, not the entity's, and passes 10 to
        // m_32010_.
        ItemEntity itemEntity = new ItemEntity(
                this.f_19853_,
                player.m_20185_(),
                player.m_20186_() + 0.35D,
                player.m_20189_(),
                createRealityCopyBook());
        itemEntity.m_32010_(10);
        this.f_19853_.m_7967_(itemEntity);
    }

    private ItemStack createRealityCopyBook() {
        ItemStack stack = new ItemStack(Items.f_42615_);
        CompoundTag tag = stack.m_41784_();
        // Title and author are stored as the getString() result of their components at creation
        // time. Each page is stored as the text produced by Component.Serializer.
        tag.m_128359_("title",
                Component.m_237115_("book.no_one_here.still_life_copy.title").getString());
        tag.m_128359_("author",
                Component.m_237115_("book.no_one_here.still_life_copy.author").getString());

        ListTag pages = new ListTag();
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                Component.m_237115_("book.no_one_here.still_life_copy.page1"))));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                Component.m_237115_("book.no_one_here.still_life_copy.page2"))));
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(
                Component.m_237115_("book.no_one_here.still_life_copy.page3"))));
        tag.m_128365_("pages", pages);
        return stack;
    }

    private boolean hasChargedNightGoggles(ServerPlayer player) {
        ItemStack headStack = player.m_6844_(EquipmentSlot.HEAD);
        return headStack.m_41720_() instanceof NightGogglesItem
                && NightGogglesItem.hasCharge(headStack);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Frozen", this.isFrozen());
        tag.m_128379_("Enraged", this.isEnraged());
        tag.m_128405_("FinalDisappearTicks", this.finalDisappearTicks);
        ListTag scaffold = new ListTag();
        for (BlockPos pos : this.scaffoldBlocks) {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("X", pos.m_123341_());
            entry.m_128405_("Y", pos.m_123342_());
            entry.m_128405_("Z", pos.m_123343_());
            scaffold.add(entry);
        }
        tag.m_128365_("ScaffoldBlocks", scaffold);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // ENRAGED is restored before setFrozen runs, matching the order awaken uses.
        this.f_19804_.m_135381_(ENRAGED, tag.m_128471_("Enraged"));
        this.setFrozen(tag.m_128471_("Frozen"));
        this.finalDisappearTicks = tag.m_128451_("FinalDisappearTicks");
        this.scaffoldBlocks.clear();
        // 10 is the compound tag type id
        for (Tag entry : tag.m_128437_("ScaffoldBlocks", 10)) {
            CompoundTag pos = (CompoundTag) entry;
            this.scaffoldBlocks.add(new BlockPos(pos.m_128451_("X"), pos.m_128451_("Y"), pos.m_128451_("Z")));
        }
        // The speed is reapplied from the loaded flag, so an enraged entity moves at ENRAGED_SPEED
        // rather than WALK_SPEED after a reload.
        if (this.isEnraged()) {
            this.m_21051_(Attributes.f_22279_).m_22100_(ENRAGED_SPEED);
        }
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false for every distance value.
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Refuses any damage source and amount. The next override answers true for every source.
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }
}
