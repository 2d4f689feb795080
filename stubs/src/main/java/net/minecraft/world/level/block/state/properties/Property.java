// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.properties.Property: a named block-state property with its possible values and parsing.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String m_61708_() { return name; }
    public List<T> m_6908_() { return values; }
    public String m_6940_(T value) { return value.toString(); }

    /**
     * Matches only the exact text of a value, so "07" finds nothing here, while Minecraft's
     * integer property parses it as 7.
     */
    public Optional<T> m_6215_(String text) {
        for (T v : values) if (m_6940_(v).equals(text)) return Optional.of(v);
        return Optional.empty();
    }

    @Override public boolean equals(Object o) {
        return o == this || o instanceof Property<?> p && p.getClass() == getClass() && p.name.equals(name) && p.values.equals(values);
    }
    @Override public int hashCode() { return name.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return name; }
}
