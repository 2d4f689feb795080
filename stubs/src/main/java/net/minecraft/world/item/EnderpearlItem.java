// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.EnderpearlItem: using it throws a pearl along the look.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;

public class EnderpearlItem extends Item {
    public EnderpearlItem(Properties properties) { super(properties); }

    /**
     * No throw sound, no 20-tick cooldown and no spread here; the game's pearl also inherits the
     * thrower's motion.
     */
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            ThrownEnderpearl pearl = new ThrownEnderpearl(level, player);
            pearl.m_20256_(player.m_20154_().m_82490_(1.5D));
            level.m_7967_(pearl);
        }
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return new InteractionResultHolder<>(InteractionResult.m_19078_(level.f_46443_), stack);
    }
}
