// Stand-in for Minecraft 1.19.2's net.minecraft.world.level.block.entity.ChestBlockEntity: 27 item slots and an optional loot table, unpacked on first open (no vanilla tables here: only the global loot modifiers add items).
package net.minecraft.world.level.block.entity;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.LootModifierManager;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];
    private ResourceLocation lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    public void m_59626_(ResourceLocation table, long seed) {
        lootTable = table;
        lootTableSeed = seed;
    }

    /**
     * Vanilla scatters loot into random empty slots, splitting stacks; here each stack fills the
     * next empty slot, and any beyond the 27th are discarded.
     */
    public void unpackLootTable(ServerLevel level) {
        if (lootTable == null) return;
        ResourceLocation table = lootTable;
        lootTable = null;
        RandomSource random = lootTableSeed != 0 ? RandomSource.m_216335_(lootTableSeed) : level.m_213780_();
        int slot = 0;
        for (ItemStack stack : LootModifierManager.apply(table, new ObjectArrayList<>(), new LootContext(level, random))) {
            while (slot < items.length && !items[slot].m_41619_()) slot++;
            if (slot < items.length) m_6836_(slot, stack);
        }
    }

    public ResourceLocation lootTable() { return lootTable; }
    public long lootTableSeed() { return lootTableSeed; }

    @Override public int m_6643_() { return items.length; }
    /**
     * Vanilla unpacks any pending loot table before reading or setting a slot; this stub does not.
     */
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; m_6596_(); }
}
