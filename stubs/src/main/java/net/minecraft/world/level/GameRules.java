// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.GameRules: named rule values of a level, created with their defaults on first use.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> f_46134_ = new Key<>("doMobSpawning", () -> new BooleanValue(true));
    private final Map<Key<?>, Object> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) { return (T) rules.computeIfAbsent(key, k -> k.factory.get()); }

    public static final class Key<T> {
        private final String id;
        private final Supplier<T> factory;

        private Key(String id, Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        @Override public String toString() { return id; }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        /**
         * Ignores the server and runs no change callback, unlike the game's rule value.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }
}
