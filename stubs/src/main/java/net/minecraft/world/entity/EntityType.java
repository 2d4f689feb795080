// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.EntityType: factory and size of an entity kind, plus the vanilla kinds the mod names.
package net.minecraft.world.entity;

import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Vanilla kinds register themselves in the stub registry when the class loads; unlike the game,
 * the player kind here reports that it can be saved, and the Builder drops the mob category,
 * tracking range and update interval.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = vanilla("player", null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", null, 0.25F, 0.25F);
    public static final EntityType<Painting> f_20506_ = vanilla("painting", null, 0.5F, 0.5F);
    public static final EntityType<WanderingTrader> f_20494_ = vanilla("wandering_trader", WanderingTrader::new, 0.6F, 1.95F);
    public static final EntityType<TraderLlama> f_20488_ = vanilla("trader_llama", TraderLlama::new, 0.9F, 1.87F);
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> f_20499_ = vanilla("wolf", net.minecraft.world.entity.animal.Wolf::new, 0.6F, 0.85F);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<Skeleton> f_20524_ = vanilla("skeleton", Skeleton::new, 0.6F, 1.99F);
    public static final EntityType<Spider> f_20479_ = vanilla("spider", Spider::new, 1.4F, 0.9F);

    // The kinds the mod names only by class (its mob waves, pet rescue, boats, pearls): summoned and spawned by id.
    static {
        vanilla("cow", Cow::new, 0.9F, 1.4F);
        vanilla("sheep", Sheep::new, 0.9F, 1.3F);
        vanilla("pig", Pig::new, 0.9F, 0.9F);
        vanilla("chicken", Chicken::new, 0.4F, 0.7F);
        vanilla("cat", Cat::new, 0.6F, 0.7F);
        vanilla("villager", Villager::new, 0.6F, 1.95F);
        vanilla("boat", Boat::new, 1.375F, 0.5625F);
        EntityType.<ThrownEnderpearl>vanilla("ender_pearl", ThrownEnderpearl::new, 0.25F, 0.25F);
    }

    private final EntityFactory<T> factory;
    final float width, height;
    private final String name;
    private boolean serialize = true;

    EntityType(EntityFactory<T> factory, float width, float height, String name) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, float w, float h) {
        EntityType<T> type = new EntityType<>(factory, w, h, id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    // false for a kind the game never saves with its chunk (Builder.m_20698_).
    public boolean m_20584_() { return serialize; }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    public String m_147048_() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? name : key.m_135815_();
    }

    /**
     * Unlike the game's recursive load, passengers listed in the tag are not loaded; only this one
     * entity is.
     */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoad) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) return null;
        entity.m_20258_(tag);
        return onLoad.apply(entity);
    }

    @Override public String toString() { return "EntityType[" + m_147048_() + "]"; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private boolean serialize = true;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }

        public Builder<T> m_20698_() { serialize = false; return this; }

        public EntityType<T> m_20712_(String name) {
            EntityType<T> type = new EntityType<>(factory, width, height, name);
            type.serialize = serialize;
            return type;
        }
    }
}
