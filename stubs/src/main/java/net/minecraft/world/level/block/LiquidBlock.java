// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.LiquidBlock: a still liquid source (water, lava) with its fluid state.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    private final FluidState fluid = new FluidState(this);

    public LiquidBlock(Properties properties) { super(properties); }

    /**
     * Every state gives the same fluid, unlike Minecraft's liquid, whose level property picks the
     * fluid state.
     */
    @Override public FluidState getFluidState(BlockState state) { return fluid; }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }
}
