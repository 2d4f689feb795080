// Stand-in for Minecraft 1.19.2's net.minecraft.core.RegistryAccess: lookup of the shared root registries.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    RegistryAccess SHARED = new RegistryAccess() {};

    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) { return Registry.root(key); }
}
