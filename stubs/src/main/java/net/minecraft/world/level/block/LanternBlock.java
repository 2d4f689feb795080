// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.LanternBlock: a lantern standing or hanging.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty f_153459_ = BooleanProperty.m_61465_("hanging");

    public LanternBlock(Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_153459_, false));
    }

    /**
     * Only hanging is registered, while Minecraft's lantern also has waterlogged.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_153459_); }
}
