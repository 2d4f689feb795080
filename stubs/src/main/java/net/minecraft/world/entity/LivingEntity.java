// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.LivingEntity: health, attributes, ticking effects, hand and armour items, body/head rotation, falling.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Keeps health, attributes, effects and equipment; unlike the game, damage here skips armour and
 * the invulnerability ticks after a hit, and death only sets a flag, with no loot dropped.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private int deathTime;
    public float f_20883_, f_20884_, f_20885_, f_20886_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        attributes = (supplier != null ? supplier : Mob.m_21552_().m_22265_()).createInstances();
        health = m_21233_();
    }

    @Override public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        // Unlike the game, which applies an effect only on the ticks that effect chooses, every
        // effect is applied on every tick here.
        effects.values().removeIf(e -> {
            e.m_19544_().m_6742_(this, e.m_19564_());
            return !e.tick();
        });
        // As the game does, one whose health is gone is removed 20 ticks on, whatever its death did.
        if (health <= 0.0F && ++deathTime >= 20) m_146870_();
    }

    @Override protected double gravity() { return 0.08D; }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Missing attribute on " + this);
        return instance.m_22135_();
    }

    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    @Override public boolean m_6084_() { return super.m_6084_() && health > 0.0F; }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || dead || health <= 0.0F) return false;
        m_21153_(health - amount);
        if (health <= 0.0F) m_6667_(source);
        return true;
    }

    // /kill: as the game does, a living entity takes the void's damage, as much as there is.
    @Override public void m_6074_() { m_6469_(DamageSource.f_19317_, Float.MAX_VALUE); }

    public void m_6667_(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
    }

    public boolean m_7327_(Entity target) { return false; }

    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_6147_() { return false; }
    protected void m_6138_() {}

    public boolean m_142582_(Entity other) {
        if (other.f_19853_ != f_19853_ || m_146892_().m_82557_(other.m_146892_()) > 128.0D * 128.0D) return false;
        ClipContext clip = new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
        return f_19853_.m_45547_(clip).m_6662_() == HitResult.Type.MISS;
    }

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        // Unlike the game, an equal amplifier replaces the old effect even when the new one is
        // shorter.
        if (old != null && old.m_19564_() > effect.m_19564_()) return false;
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(slotOf(hand)); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(slotOf(hand), stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    /**
     * Empty here; the game starts the arm swing.
     */
    public void m_21190_(InteractionHand hand) {}

    private static EquipmentSlot slotOf(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("Health", health);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Health")) health = (float) tag.m_128459_("Health");
    }
}
