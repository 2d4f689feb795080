/*
 * Stores at most one camera item per player in the server player's persistent data under
 * CAMERA_SLOT_TAG, and sends the current value to that player's client in a CameraSlotSyncPacket.
 * setCamera writes or removes the entry and then always calls sync. sync sends whatever getCamera
 * reads back, so the client sees the stored value after it has been checked.
 */
package com.garsavo.no_one_here.service;

import com.garsavo.no_one_here.network.CameraSlotSyncPacket;
import com.garsavo.no_one_here.network.ModNetwork;
import com.garsavo.no_one_here.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public final class CameraSlotService {
    private static final String CAMERA_SLOT_TAG = "no_one_here.camera_slot";

    private CameraSlotService() {
    }

    public static ItemStack getCamera(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128425_(CAMERA_SLOT_TAG, 10)) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = ItemStack.m_41712_(persistent.m_128469_(CAMERA_SLOT_TAG));
        // A stored stack that fails the ModItems.CAMERA check comes back as f_41583_, so only a
        // camera is ever returned or synced.
        return stack.m_150930_(ModItems.CAMERA.get()) ? stack : ItemStack.f_41583_;
    }

    public static void setCamera(ServerPlayer player, ItemStack stack) {
        CompoundTag persistent = player.getPersistentData();
        if (stack.m_41619_()) {
            persistent.m_128473_(CAMERA_SLOT_TAG);
        } else {
            ItemStack saved = stack.m_41777_();
            saved.m_41764_(1);
            persistent.m_128365_(CAMERA_SLOT_TAG, saved.m_41739_(new CompoundTag()));
        }
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        // PacketDistributor.PLAYER targets this single player, so other clients are not told about
        // it.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CameraSlotSyncPacket(getCamera(player)));
    }
}
