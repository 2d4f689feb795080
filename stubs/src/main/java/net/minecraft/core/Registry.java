// Stand-in for Minecraft 1.19.2's net.minecraft.core.Registry: registry keys and an id <-> value map per registry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;

public class Registry<T> {
    public static final ResourceKey<Registry<DimensionType>> f_122818_ = key("dimension_type");
    public static final ResourceKey<Registry<Level>> f_122819_ = key("dimension");
    public static final ResourceKey<Registry<Biome>> f_122885_ = key("worldgen/biome");
    public static final ResourceKey<Registry<PaintingVariant>> f_235743_ = key("painting_variant");
    private static final Map<ResourceKey<?>, Registry<?>> ROOTS = new HashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new HashMap<>();

    private Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    private static <T> ResourceKey<Registry<T>> key(String path) { return ResourceKey.m_135788_(new ResourceLocation(path)); }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> root(ResourceKey<? extends Registry<? extends T>> key) {
        // Unknown keys get a new empty registry here; Minecraft's registryOrThrow throws
        // IllegalStateException for a registry it does not have.
        return (Registry<T>) ROOTS.computeIfAbsent(key, k -> new Registry<>((ResourceKey<Registry<T>>) k));
    }

    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public ResourceLocation m_7981_(T value) { return ids.get(value); }
    public T m_7745_(ResourceLocation id) { return byId.get(id); }

    public Holder<T> m_206081_(ResourceKey<T> k) {
        T value = byId.get(k.m_135782_());
        if (value == null) throw new IllegalStateException("Missing key in " + key + ": " + k);
        return new Holder.Direct<>(value, k);
    }

    public Holder<T> holder(T value) {
        ResourceLocation id = ids.get(value);
        return new Holder.Direct<>(value, id == null ? null : ResourceKey.m_135785_(key, id));
    }

}
