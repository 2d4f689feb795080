// Stand-in for Forge 43's net.minecraftforge.registries.ForgeRegistry: insertion-ordered bidirectional id/value map, mirrored into the vanilla-side Registry of the same name.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps two-way key/value maps and copies each registration into the vanilla registry of this
 * name; an unknown key gives null here, where Forge's block and item registries give air.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    @Override public ResourceLocation getRegistryName() { return name; }
    @Override public synchronized void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        if (keys.containsKey(value)) throw new IllegalStateException("Value registered twice: " + key + " and " + keys.get(value));
        byKey.put(key, value);
        keys.put(value, key);
        Registry.root(ResourceKey.<V>m_135788_(name)).register(key, value);
    }
    @Override public boolean containsKey(ResourceLocation key) { return byKey.containsKey(key); }
    @Override public V getValue(ResourceLocation key) { return byKey.get(key); }
    @Override public ResourceLocation getKey(V value) { return keys.get(value); }
    @Override public Collection<V> getValues() { return byKey.values(); }
}
