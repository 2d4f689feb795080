/*
 * Stores a radio frequency in the stack's tag under "Frequency" and keeps it within 1 to 10. Reads
 * and writes both clamp, and shiftFrequency steps the value with wrap-around.
 */
package com.garsavo.no_one_here.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class RadioItem extends Item {
    private static final String FREQUENCY_TAG = "Frequency";
    public static final int MIN_FREQUENCY = 1;
    public static final int MAX_FREQUENCY = 10;

    public RadioItem(Properties properties) {
        super(properties);
    }

    public static int getFrequency(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(FREQUENCY_TAG)) {
            // A stack with no tag, or no Frequency entry, reports the lowest frequency.
            return MIN_FREQUENCY;
        }
        return clamp(tag.m_128451_(FREQUENCY_TAG));
    }

    public static void setFrequency(ItemStack stack, int frequency) {
        stack.m_41784_().m_128405_(FREQUENCY_TAG, clamp(frequency));
    }

    /**
     * Wraps to the opposite end instead of clamping. At 10, +1 gives 1, and at 1, -1 gives 10. A
     * larger step such as 8 + 5 = 13 also lands on 1, not 3. The stored value is returned.
     */
    public static int shiftFrequency(ItemStack stack, int delta) {
        int next = getFrequency(stack) + delta;
        if (next > MAX_FREQUENCY) {
            next = MIN_FREQUENCY;
        } else if (next < MIN_FREQUENCY) {
            next = MAX_FREQUENCY;
        }
        setFrequency(stack, next);
        return next;
    }

    /**
     * Example: 0 becomes 1 and 15 becomes 10.
     */
    private static int clamp(int frequency) {
        return Math.max(MIN_FREQUENCY, Math.min(MAX_FREQUENCY, frequency));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237110_("item.no_one_here.radio.frequency", getFrequency(stack))
            .m_130940_(ChatFormatting.GRAY));
    }
}
