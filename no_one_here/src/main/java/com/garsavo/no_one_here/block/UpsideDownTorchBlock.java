/*
 * Torch that hangs under a block: it stays only while the block above can support it at the centre
 * of its underside. It becomes air when an update from above finds that support gone, and on each
 * client display tick it emits two particle kinds at its centre.
 */
package com.garsavo.no_one_here.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class UpsideDownTorchBlock extends Block {
    /**
     * A 4x4 pixel column from y 6 to 16 that touches the top of the block space, where the support
     * is.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(6.0D, 6.0D, 6.0D, 10.0D, 16.0D, 10.0D);

    public UpsideDownTorchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    // Hangs from the block above
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Checks the centre of the bottom face of the block directly above.
        return Block.m_49863_(level, pos.m_7494_(), Direction.DOWN);
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the block above can take away support, so updates from other directions go to the
        // default handling; returning air removes the torch.
        if (direction == Direction.UP && !this.m_7898_(state, level, pos)) {
            return Blocks.f_50016_.m_49966_();
        } else {
            return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        }
    }

    /**
     * Display tick that runs on the client for particles only; it changes no state.
     */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.m_123341_() + 0.5D;
        // 0.55 places the particles just above mid-height, inside the shape's vertical range of
        // 0.375 to 1.
        double y = pos.m_123342_() + 0.55D;
        double z = pos.m_123343_() + 0.5D;
        // Both particles spawn at the same point with zero velocity.
        level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0.0D, 0.0D, 0.0D);
        level.m_7106_(ParticleTypes.f_123744_, x, y, z, 0.0D, 0.0D, 0.0D);
    }
}
