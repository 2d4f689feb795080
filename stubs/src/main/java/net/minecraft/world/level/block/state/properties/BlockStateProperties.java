// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared property constants the blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    public static final EnumProperty<Direction.Axis> f_61364_ = new EnumProperty<>("axis", java.util.List.of(Direction.Axis.X, Direction.Axis.Z));
    public static final DirectionProperty f_61374_ = new DirectionProperty("facing", java.util.List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));
    public static final EnumProperty<AttachFace> f_61376_ = EnumProperty.m_61587_("face", AttachFace.class);
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");

    private BlockStateProperties() {}
}
