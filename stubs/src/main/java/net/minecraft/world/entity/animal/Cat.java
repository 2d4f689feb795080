// Stand-in for Minecraft 1.19.2's net.minecraft.world.entity.animal.Cat: the vanilla cat, tamed with raw cod or salmon.
package net.minecraft.world.entity.animal;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class Cat extends TamableAnimal {
    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    @Override protected boolean isTamingFood(ItemStack stack) {
        return List.of("minecraft:cod", "minecraft:salmon").contains(String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
    }
}
