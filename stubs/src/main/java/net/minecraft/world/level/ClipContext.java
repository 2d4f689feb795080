// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.ClipContext: a ray from one point to another, stopped by block collision or outline shapes (fluids ignored).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    final Vec3 from, to;
    private final Block block;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
    }

    VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.OUTLINE ? state.m_60734_().m_5940_(state, level, pos, CollisionContext.m_82749_()) : state.m_60812_(level, pos);
    }

    public enum Block { COLLIDER, OUTLINE }

    public enum Fluid { NONE }
}
