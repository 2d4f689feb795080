/*
 * Carries the camera-slot stack from the server to the client, where handle stores it in
 * ClientCameraSlotState. Outside the client distribution, DistExecutor skips the call.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.ClientCameraSlotState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class CameraSlotSyncPacket {
    private final ItemStack stack;

    public CameraSlotSyncPacket(ItemStack stack) {
        // Holds the m_41777_ result, not the caller's stack reference.
        this.stack = stack.m_41777_();
    }

    public static void encode(CameraSlotSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130055_(packet.stack);
    }

    public static CameraSlotSyncPacket decode(FriendlyByteBuf buf) {
        return new CameraSlotSyncPacket(buf.m_130267_());
    }

    /**
     * Work is queued onto the main thread, and the packet is marked handled at once.
     */
    public static void handle(CameraSlotSyncPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ClientCameraSlotState.set(packet.stack)
        ));
        context.get().setPacketHandled(true);
    }
}
