// Stand-in for Minecraft 1.19.2's net.minecraft.core.Holder: a value with its optional registry key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();
    Optional<ResourceKey<T>> m_203543_();

    record Direct<T>(T value, ResourceKey<T> key) implements Holder<T> {
        public T m_203334_() { return value; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
    }
}
