// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.properties.EnumProperty: a property over enum constants, named in lower case.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, List<T> values) { super(name, values); }

    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> type) {
        return new EnumProperty<>(name, Arrays.asList(type.getEnumConstants()));
    }

    @Override public String m_6940_(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
