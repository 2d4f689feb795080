// Stand-in for Forge 43's net.minecraftforge.registries.ForgeRegistries: the game registries and their registry event order.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Each registry is made and added to ALL as its field initializes, so ALL, declared first, holds
 * them in declaration order; postRegisterEvents posts one RegisterEvent per registry in that
 * order, and byName throws on an unknown name.
 */
public class ForgeRegistries {
    private static final List<IForgeRegistry<?>> ALL = new ArrayList<>();

    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<PaintingVariant> PAINTING_VARIANTS = make("painting_variant");
    public static final IForgeRegistry<Feature<?>> FEATURES = make("worldgen/feature");
    static final IForgeRegistry<Codec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = make("forge:global_loot_modifier_serializers");

    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getRegistryName());
    }

    private static <V> IForgeRegistry<V> make(String name) {
        IForgeRegistry<V> r = new ForgeRegistry<>(new ResourceLocation(name));
        ALL.add(r);
        return r;
    }

    @SuppressWarnings("unchecked")
    static <V> IForgeRegistry<V> byName(ResourceLocation name) {
        for (IForgeRegistry<?> r : ALL) if (r.getRegistryName().equals(name)) return (IForgeRegistry<V>) r;
        throw new IllegalArgumentException("Unknown registry " + name);
    }

    public static void postRegisterEvents(IEventBus modBus) {
        for (IForgeRegistry<?> r : ALL) modBus.post(new RegisterEvent(r));
    }
}
