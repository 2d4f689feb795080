// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.entity.SignBlockEntity: the four text lines of a sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private final Component[] lines = new Component[4];

    public SignBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public void m_59732_(int line, Component text) { lines[line] = text; m_6596_(); }
    public Component line(int line) { return lines[line]; }
}
