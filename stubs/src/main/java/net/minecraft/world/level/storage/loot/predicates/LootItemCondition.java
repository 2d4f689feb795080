// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.storage.loot.predicates.LootItemCondition: a test on a loot context.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {}
