// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.player.Player: profile, inventory-backed equipment, abilities, food worn down by sprinting, menus, dropping items, saved inventory; only input lines move it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData food = new FoodData();
    public final InventoryMenu f_36095_ = new InventoryMenu(inventory);
    public AbstractContainerMenu f_36096_ = f_36095_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return food; }

    @Override public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    /**
     * Fixed at standing height here; the game's player has lower eyes when crouching or swimming.
     */
    @Override public float m_20192_() { return 1.62F; }
    public boolean m_7500_() { return abilities.f_35937_; }

    // The client moves its player (there is none here); the server leaves it where it stands.
    @Override protected void travel() {}

    // Sprinting tires by the distance covered since the last tick (0.1 a block); food wears down on the server.
    @Override public void m_8119_() {
        if (m_20142_()) m_36399_(0.1F * (float) Math.sqrt((m_20185_() - f_19854_) * (m_20185_() - f_19854_) + (m_20189_() - f_19856_) * (m_20189_() - f_19856_)));
        super.m_8119_();
        if (!f_19853_.f_46443_) food.m_38710_(this);
    }

    /**
     * Only the creative-build flag skips exhaustion here; the game skips it for invulnerable
     * players and adds none on the client.
     */
    public void m_36399_(float exhaustion) {
        if (!m_7500_()) food.m_38703_(exhaustion);
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41619_()) continue;
            CompoundTag item = inventory.m_8020_(i).m_41739_(new CompoundTag());
            // Slot is the raw index 0 to 40 here, while the game saves armour as 100 to 103 and
            // offhand as 150.
            item.m_128405_("Slot", i);
            items.add(item);
        }
        tag.m_128365_("Inventory", items);
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        food.m_38719_(tag);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        for (int i = 0; i < items.size(); i++) inventory.m_6836_(items.m_128728_(i).m_128451_("Slot"), ItemStack.m_41712_(items.m_128728_(i)));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        food.m_38715_(tag);
    }

    public void m_5661_(Component message, boolean actionBar) {}
    public void m_213846_(Component message) {}
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - 2);
        };
    }

    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }

    /**
     * includeThrower is ignored and nothing throws the stack forward, unlike the game's player.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(f_19853_, m_20185_(), m_146892_().f_82480_ - 0.3D, m_20189_(), stack);
        item.m_32010_(40);
        f_19853_.m_7967_(item);
        return item;
    }

    public enum BedSleepingProblem { OTHER_PROBLEM }
}
