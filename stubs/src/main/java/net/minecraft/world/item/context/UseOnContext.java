// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.context.UseOnContext: a player using the item in a hand on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    public Level m_43725_() { return player.f_19853_; }
    public BlockPos m_8083_() { return hit.m_82425_(); }
    /**
     * Read from the hand on each call; the game keeps the stack held when built.
     */
    public ItemStack m_43722_() { return player.m_21120_(hand); }
}
