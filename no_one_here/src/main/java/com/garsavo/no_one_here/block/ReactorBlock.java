package com.garsavo.no_one_here.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Shared class of the three reactor stages. It adds no behaviour; ReactorService swaps the stages.
 */
public class ReactorBlock extends Block {
    public ReactorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
