/*
 * Defines a plain item subclass whose only change is an override of m_5812_ that answers true for
 * every stack.
 */
package com.garsavo.no_one_here.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AsyncCrystalItem extends Item {
    public AsyncCrystalItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
