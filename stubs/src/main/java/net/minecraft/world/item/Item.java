// Stand-in for Minecraft 1.19.2's net.minecraft.world.item.Item: an item kind with stack size, durability, rarity and the hooks the mod overrides.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;

public class Item {
    private static final List<Item> BY_ID = new ArrayList<>();
    private final int id;
    final int maxStackSize, maxDamage;
    final Rarity rarity;
    final FoodProperties food;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        rarity = properties.rarity;
        food = properties.food;
        synchronized (BY_ID) {
            id = BY_ID.size();
            BY_ID.add(this);
        }
    }

    /**
     * Ids here follow construction order from 0; the game takes them from the item registry.
     */
    public static int m_41393_(Item item) { return item == null ? 0 : item.id; }
    /**
     * An unknown id throws here, whereas the game returns air.
     */
    public static Item m_41445_(int id) { synchronized (BY_ID) { return BY_ID.get(id); } }

    public ItemStack m_7968_() { return new ItemStack(this); }
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}
    public void m_7836_(ItemStack stack, Level level, Player player) {}
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /**
     * Always passes here; the game starts eating when the item has food properties and the player
     * may eat.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    public static class Properties {
        int maxStackSize = 64, maxDamage;
        Rarity rarity = Rarity.COMMON;
        FoodProperties food;
        CreativeModeTab tab;

        public Properties m_41487_(int size) {
            maxStackSize = size;
            return this;
        }

        public Properties m_41499_(int durability) {
            maxDamage = durability;
            maxStackSize = 1;
            return this;
        }

        public Properties m_41491_(CreativeModeTab tab) {
            this.tab = tab;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
