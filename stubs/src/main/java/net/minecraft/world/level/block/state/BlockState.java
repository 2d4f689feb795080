// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.state.BlockState: a block with property values, delegating behaviour to its block.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block m_60734_() { return owner; }
    public boolean m_60713_(Block block) { return owner == block; }
    public boolean m_204336_(TagKey<Block> tag) { return tag.contains(owner); }
    public boolean m_60795_() { return owner.props.air; }
    public Material m_60767_() { return owner.props.material; }
    public int lightEmission() { return owner.props.light.applyAsInt(this); }
    public int signal() { return owner.props.signal.applyAsInt(this); }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
        next.put(property, value);
        return owner.m_49965_().state(next);
    }

    public FluidState m_60819_() {
        // Minecraft leaves waterlogging to each block's own fluid method. Here any state whose
        // waterlogged value is true gives the fluid of Blocks.f_49990_, and the block is not
        // asked.
        if (m_61138_(BlockStateProperties.f_61362_) && m_61143_(BlockStateProperties.f_61362_)) return Blocks.f_49990_.getFluidState(Blocks.f_49990_.m_49966_());
        return owner.getFluidState(this);
    }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(this, level, pos, CollisionContext.m_82749_()); }
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return owner.props.occludes && owner.m_5940_(this, level, pos, CollisionContext.m_82749_()) == Shapes.m_83144_(); }
    /**
     * Unlike Minecraft, which tests the support shape of the given side, this ignores the face. A
     * state is sturdy on every side only when its collision shape is the full-block shape object
     * itself.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return m_60812_(level, pos) == Shapes.m_83144_(); }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_(this, level, pos); }
    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.props.destroyTime; }
    public BlockState m_60717_(Rotation rotation) { return owner.m_6843_(this, rotation); }
    public BlockState mirror(Mirror mirror) { return owner.m_6943_(this, mirror); }

    @Override public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
