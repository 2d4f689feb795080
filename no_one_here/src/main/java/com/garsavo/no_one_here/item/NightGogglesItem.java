/*
 * Goggles are leather head armour whose charge is tracked through the stack's damage value, as
 * read by m_41773_ and written by m_41721_. The charge is MAX_CHARGE minus that value, so damage 0
 * means full. setup applies a fixed blue dye, adds a single enchantment and sets a HideFlags bit.
 * Creation, m_7836_, drainOne and recharge all call setup, so any goggles that pass through them
 * carry that look. Callers outside the class drain with drainOne and refill with recharge rather
 * than editing damage directly.
 */
package com.garsavo.no_one_here.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class NightGogglesItem extends ArmorItem implements DyeableLeatherItem {
    /**
     * Passed as the durability limit in the constructor and also used as the full-charge reference
     * in getCharge, so the two stay in step.
     */
    public static final int MAX_CHARGE = 600;

    public NightGogglesItem(Properties properties) {
        super(ArmorMaterials.LEATHER, EquipmentSlot.HEAD, properties.m_41499_(MAX_CHARGE));
    }

    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        setup(stack);
        return stack;
    }

    @Override
    public int m_41121_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        // Falls back to the same 0x2E6DFF that setup dyes with, so undyed goggles still render
        // blue.
        return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : 0x2E6DFF;
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        setup(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.no_one_here.night_goggles.lore").m_130940_(ChatFormatting.GRAY));
        // Shows current over maximum charge, for example 450/600, turning red only once the charge
        // reaches 0.
        tooltip.add(Component.m_237110_("item.no_one_here.night_goggles.charge", getCharge(stack), MAX_CHARGE)
            .m_130940_(getCharge(stack) > 0 ? ChatFormatting.BLUE : ChatFormatting.RED));
    }

    /**
     * The type check lets callers pass any stack; other items are left untouched. The enchantment
     * is added only when the stack has none, so repeated calls do not stack enchantments.
     */
    public static void setup(ItemStack stack) {
        if (!(stack.m_41720_() instanceof NightGogglesItem goggles)) {
            return;
        }

        goggles.m_41115_(stack, 0x2E6DFF);
        if (!stack.m_41793_()) {
            stack.m_41663_(Enchantments.f_44963_, 1);
        }
        // ORs in the lowest bit so any HideFlags bits already set are kept.
        stack.m_41784_().m_128405_("HideFlags", stack.m_41784_().m_128451_("HideFlags") | 1);
    }

    public static int getCharge(ItemStack stack) {
        if (!(stack.m_41720_() instanceof NightGogglesItem)) {
            return 0;
        }
        // Example: damage 150 gives 600 - 150 = 450. The max keeps the result at 0 or more even if
        // damage somehow exceeds MAX_CHARGE.
        return Math.max(0, MAX_CHARGE - stack.m_41773_());
    }

    public static boolean hasCharge(ItemStack stack) {
        return getCharge(stack) > 0;
    }

    /**
     * Returns true only on the drain that empties the goggles. With charge 1, damage goes from 599
     * to 600, charge becomes 0 and the result is true. An already empty stack is left alone and
     * returns false.
     */
    public static boolean drainOne(ItemStack stack) {
        if (!hasCharge(stack)) {
            return false;
        }
        setup(stack);
        stack.m_41721_(Math.min(MAX_CHARGE, stack.m_41773_() + 1));
        return getCharge(stack) == 0;
    }

    public static void recharge(ItemStack stack) {
        if (stack.m_41720_() instanceof NightGogglesItem) {
            setup(stack);
            stack.m_41721_(0);
        }
    }
}
