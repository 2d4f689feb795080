/*
 * Global loot modifier that adds extra drops, but only when the loot is rolled in the
 * ENDLESS_CAVES_LEVEL dimension. Its attached conditions, decoded by CODEC, decide which loot
 * tables it runs on.
 */
package com.garsavo.no_one_here.loot;

import com.garsavo.no_one_here.registry.ModDimensions;
import com.garsavo.no_one_here.registry.ModLootModifiers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

public final class EndlessCavesMineshaftIronModifier extends LootModifier {
    /**
     * The codec carries only the shared conditions array; there are no extra settings.
     */
    public static final Codec<EndlessCavesMineshaftIronModifier> CODEC = RecordCodecBuilder.create(instance -> codecStart(instance)
        .apply(instance, EndlessCavesMineshaftIronModifier::new));

    public EndlessCavesMineshaftIronModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    @NotNull
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Compares the level key, so loot rolled in any other dimension passes through unchanged.
        if (context.m_78952_().m_46472_() != ModDimensions.ENDLESS_CAVES_LEVEL) {
            return generatedLoot;
        }

        RandomSource random = context.m_230907_();
        // The two rolls are independent, so a single roll can add both extras, one of them, or
        // neither. The first has a 35% chance and a count of one plus random.m_188503_(4).
        if (random.m_188501_() < 0.35F) {
            generatedLoot.add(new ItemStack(Items.f_42416_, 1 + random.m_188503_(4)));
        }
        if (random.m_188501_() < 0.04F) {
            generatedLoot.add(new ItemStack(Items.f_41913_));
        }
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        // Returns the codec registered in ModLootModifiers, which must stay registered for this
        // modifier to load.
        return ModLootModifiers.ENDLESS_CAVES_MINESHAFT_IRON.get();
    }
}
