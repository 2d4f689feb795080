// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.ClipContext: a ray from one point to another, stopped by block collision shapes (fluids ignored).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    final Vec3 from, to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos) { return state.m_60812_(level, pos); }

    public enum Block { COLLIDER }

    public enum Fluid { NONE }
}
