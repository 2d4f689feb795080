/*
 * Implements an inert player-like figure whose look is carried as three synced values: an optional
 * appearance UUID, an appearance name, and a ghost flag. Exactly one of the init methods sets
 * these: a named copy of a server player, a named ghost without an id, or a silent ghost with no
 * name. It never takes damage, is not pushed, does not push others, and keeps its look across
 * saves through the tag overrides at the end.
 */
package com.garsavo.no_one_here.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class WheatFriendEntity extends PathfinderMob {

    /**
     * An empty Optional marks ghost or unset appearances. Only init(ServerPlayer, ServerPlayer)
     * fills it in.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_APPEARANCE_UUID =
            SynchedEntityData.m_135353_(WheatFriendEntity.class, EntityDataSerializers.f_135041_);

    private static final EntityDataAccessor<String> DATA_APPEARANCE_NAME =
            SynchedEntityData.m_135353_(WheatFriendEntity.class, EntityDataSerializers.f_135030_);

    private static final EntityDataAccessor<Boolean> DATA_GHOST =
            SynchedEntityData.m_135353_(WheatFriendEntity.class, EntityDataSerializers.f_135035_);

    public WheatFriendEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_21557_(true); // 不启用 AI
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_APPEARANCE_UUID, Optional.empty());
        // An empty string means no appearance name, and getAppearanceName then falls back to
        // m_7770_.
        this.f_19804_.m_135372_(DATA_APPEARANCE_NAME, "");
        this.f_19804_.m_135372_(DATA_GHOST, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Uses the same player both as the display target and as the source of the appearance.
     */
    public void init(ServerPlayer owner) {
        this.init(owner, owner);
    }

    public void init(ServerPlayer displayTarget, ServerPlayer appearanceSource) {
        // Takes the name from appearanceSource.m_36316_() and the id from its m_20148_(), clears
        // the ghost flag, and sets the same name as the visible display name.
        String appearanceName = appearanceSource.m_36316_().getName();
        this.f_19804_.m_135381_(DATA_APPEARANCE_UUID, Optional.of(appearanceSource.m_20148_()));
        this.f_19804_.m_135381_(DATA_APPEARANCE_NAME, appearanceName);
        this.f_19804_.m_135381_(DATA_GHOST, false);
        this.m_6593_(Component.m_237113_(appearanceName));
        this.m_20340_(true);
    }

    /**
     * A ghost keeps a name but has no UUID, so consumers can only go by the name.
     */
    public void initGhost(String appearanceName) {
        this.f_19804_.m_135381_(DATA_APPEARANCE_UUID, Optional.empty());
        this.f_19804_.m_135381_(DATA_APPEARANCE_NAME, appearanceName);
        this.f_19804_.m_135381_(DATA_GHOST, true);
        this.m_6593_(Component.m_237113_(appearanceName));
        this.m_20340_(true);
    }

    /**
     * Clears every appearance value. It passes null to m_6593_ and false to m_20340_, so no name
     * is shown.
     */
    public void initSilentGhost() {
        this.f_19804_.m_135381_(DATA_APPEARANCE_UUID, Optional.empty());
        this.f_19804_.m_135381_(DATA_APPEARANCE_NAME, "");
        this.f_19804_.m_135381_(DATA_GHOST, true);
        this.m_6593_(null);
        this.m_20340_(false);
    }

    /**
     * Changes only the synced name and the styled display name. The UUID and ghost flag are left
     * as they were.
     */
    public void setObfuscatedNameVisible(String appearanceName) {
        this.f_19804_.m_135381_(DATA_APPEARANCE_NAME, appearanceName);
        this.m_6593_(Component.m_237113_(appearanceName).m_130940_(ChatFormatting.OBFUSCATED));
        this.m_20340_(true);
    }

    public Optional<UUID> getAppearanceUUID() {
        return this.f_19804_.m_135370_(DATA_APPEARANCE_UUID);
    }

    public String getAppearanceName() {
        String appearanceName = this.f_19804_.m_135370_(DATA_APPEARANCE_NAME);
        // Returns the synced name unless it is empty. An empty name falls back to m_7770_'s string
        // when that is non-null, and otherwise stays "".
        return appearanceName.isEmpty() && this.m_7770_() != null ? this.m_7770_().getString() : appearanceName;
    }

    public boolean isGhostAppearance() {
        return this.f_19804_.m_135370_(DATA_GHOST);
    }

    public void hold(ItemStack stack) {
        this.m_8061_(EquipmentSlot.MAINHAND, stack);
        // Passes 0.0F to m_21409_ for the same main-hand slot each time an item is held.
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    public void clearHeldItem() {
        this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {
        // 不推挤其他实体
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The UUID is written only when present. The name is written through getAppearanceName, so
        // an empty synced name may be saved as the fallback string.
        this.getAppearanceUUID().ifPresent(uuid -> tag.m_128362_("AppearanceUUID", uuid));
        tag.m_128359_("AppearanceName", this.getAppearanceName());
        tag.m_128379_("GhostAppearance", this.isGhostAppearance());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // With no AppearanceUUID in the tag, the synced UUID keeps its current value, which is
        // empty on a freshly defined entity.
        if (tag.m_128403_("AppearanceUUID")) {
            this.f_19804_.m_135381_(DATA_APPEARANCE_UUID, Optional.of(tag.m_128342_("AppearanceUUID")));
        }
        this.f_19804_.m_135381_(DATA_GHOST, tag.m_128471_("GhostAppearance"));
        if (tag.m_128441_("AppearanceName")) {
            String appearanceName = tag.m_128461_("AppearanceName");
            this.f_19804_.m_135381_(DATA_APPEARANCE_NAME, appearanceName);
            // An empty saved name updates the synced value but leaves the display name and its
            // visibility untouched.
            if (!appearanceName.isEmpty()) {
                this.m_6593_(Component.m_237113_(appearanceName));
                this.m_20340_(true);
            }
        }
    }
}
