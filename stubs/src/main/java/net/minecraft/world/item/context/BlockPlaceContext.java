// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.context.BlockPlaceContext: who places a block where, against which face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final BlockHitResult hit;

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.hit = hit;
    }

    public Level m_43725_() { return level; }
    public Direction m_43719_() { return hit.m_82434_(); }
    /**
     * Always beside the hit face; the game gives the hit cell itself when its block is
     * replaceable.
     */
    public BlockPos m_8083_() { return hit.m_82425_().m_121945_(hit.m_82434_()); }
    public Direction m_8125_() { return player == null ? Direction.NORTH : player.m_6350_(); }
}
