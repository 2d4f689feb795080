// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.animal.Wolf: the vanilla wolf, tamed with a bone.
package net.minecraft.world.entity.animal;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike the game's wolf, this class registers no sitting or owner-following goals.
 */
public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override protected boolean isTamingFood(ItemStack stack) {
        return List.of("minecraft:bone").contains(String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
    }
}
