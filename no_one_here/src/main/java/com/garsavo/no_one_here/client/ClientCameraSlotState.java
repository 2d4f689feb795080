/*
 * Holds the client's copy of the camera slot stack for the overlay and sound code to read. It
 * starts as f_41583_, set stores m_41777_ of its argument, so a null argument is not allowed, and
 * hasCamera tests the stored stack against the CAMERA item.
 */
package com.garsavo.no_one_here.client;

import com.garsavo.no_one_here.registry.ModItems;

import net.minecraft.world.item.ItemStack;

public final class ClientCameraSlotState {
    private static ItemStack stack = ItemStack.f_41583_;

    private ClientCameraSlotState() {
    }

    public static void set(ItemStack value) {
        stack = value.m_41777_();
    }

    public static ItemStack get() {
        return stack;
    }

    public static boolean hasCamera() {
        return stack.m_150930_(ModItems.CAMERA.get());
    }
}
