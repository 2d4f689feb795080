// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.EndPortalBlock: the end portal block (there is no End to travel to).
package net.minecraft.world.level.block;

public class EndPortalBlock extends Block {
    public EndPortalBlock(Properties properties) { super(properties); }
}
