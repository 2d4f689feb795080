// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.properties.DirectionProperty: a property over a set of directions.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, List<Direction> values) { super(name, values); }
}
