// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.TamableAnimal: an animal with an optional owner UUID, tamed with its food.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    // What tames it (the wolf's bone, the cat's fish): nothing by default.
    protected boolean isTamingFood(ItemStack stack) { return false; }

    // The game's taming: an untamed one given its food eats it and, one time in three, takes the player as owner.
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (owner != null || !isTamingFood(stack)) return super.m_6096_(player, hand);
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        if (f_19796_.m_188503_(3) == 0) owner = player.m_20148_();
        return InteractionResult.SUCCESS;
    }

    public boolean m_21824_() { return owner != null; }
    public UUID m_21805_() { return owner; }
    public LivingEntity m_21826_() { return owner == null ? null : f_19853_.m_46003_(owner); }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
