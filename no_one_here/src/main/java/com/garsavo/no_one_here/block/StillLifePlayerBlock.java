/*
 * Plain block whose entity destruction check answers false for every entity and whose explosion
 * callback runs nothing.
 */
package com.garsavo.no_one_here.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class StillLifePlayerBlock extends Block {
    public StillLifePlayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }

    @Override
    public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
    }

}
