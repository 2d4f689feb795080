// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.StateDefinition: a block's properties and its interned states.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties;
    private final Function<Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(Map<String, Property<?>> properties, Function<Map<Property<?>, Comparable<?>>, S> factory) {
        this.properties = properties;
        this.factory = factory;
    }

    public S m_61090_() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties.values()) values.put(p, p.m_6908_().get(0));
        return state(values);
    }

    public Property<?> m_61081_(String name) { return properties.get(name); }

    public Collection<Property<?>> m_61092_() { return properties.values(); }

    /**
     * States are made on first request and cached by their value map. Minecraft builds every
     * combination when the definition is created.
     */
    synchronized S state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), factory);
    }

    public static class Builder<O, S> {
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {}

        public Builder<O, S> m_61104_(Property<?>... add) {
            for (Property<?> p : add) {
                if (properties.putIfAbsent(p.m_61708_(), p) != null) throw new IllegalArgumentException("Duplicate property " + p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Function<Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(properties, factory);
        }
    }
}
