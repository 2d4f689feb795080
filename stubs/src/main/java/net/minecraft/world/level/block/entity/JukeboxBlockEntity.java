// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.entity.JukeboxBlockEntity: the record held by a jukebox.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack record = ItemStack.f_41583_;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public void m_59517_(ItemStack stack) { record = stack; m_6596_(); }
    public ItemStack record() { return record; }
}
