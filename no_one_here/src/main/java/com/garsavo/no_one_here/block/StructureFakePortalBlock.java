/*
 * Portal-looking block that reuses the End portal block but adds an axis property defaulting to X,
 * has an empty shape, cannot be moved by pistons and does nothing when an entity is inside it.
 */
package com.garsavo.no_one_here.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class StructureFakePortalBlock extends EndPortalBlock {
    /**
     * Assigned in the static initializer at the end of the class, before any constructor can use
     * it for the default state.
     */
    public static final EnumProperty<Direction.Axis> AXIS;

    public StructureFakePortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(AXIS, Direction.Axis.X));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{AXIS});
    }

    public RenderShape m_7514_(BlockState state) {
        // Model rendering is left to the block entity renderer the End portal block provides
        // rather than a baked model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty shape gives no outline to target and no box to stand on.
        return Shapes.m_83040_();
    }

    public PushReaction m_5537_(BlockState state) {
        // BLOCK makes pistons treat it as immovable, so a structure's portal cannot be pushed out
        // of shape.
        return PushReaction.BLOCK;
    }

    // Purely decorative: entering does not teleport
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    static {
        AXIS = BlockStateProperties.f_61364_;
    }
}
