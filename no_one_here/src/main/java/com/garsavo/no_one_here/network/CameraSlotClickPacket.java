/*
 * Server-side handling of a click on the camera slot. The client sends its carried stack, and the
 * server decides using its own carried stack and the slot state from CameraSlotService. An empty
 * slot takes a camera, a filled slot gives its camera back to an empty hand, and anything else
 * triggers a resync.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.registry.ModItems;
import com.garsavo.no_one_here.service.CameraSlotService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public final class CameraSlotClickPacket {
    /**
     * Read only by creativeCarriedCamera, and only when the player's f_35937_ ability flag is set.
     * Otherwise the server's own carried stack is used.
     */
    private final ItemStack clientCarried;

    public CameraSlotClickPacket(ItemStack clientCarried) {
        this.clientCarried = clientCarried.m_41777_();
    }

    public static void encode(CameraSlotClickPacket packet, FriendlyByteBuf buf) {
        buf.m_130055_(packet.clientCarried);
    }

    public static CameraSlotClickPacket decode(FriendlyByteBuf buf) {
        return new CameraSlotClickPacket(buf.m_130267_());
    }

    public static void handle(CameraSlotClickPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) {
                return;
            }

            ItemStack carried = player.f_36096_.m_142621_();
            ItemStack equipped = CameraSlotService.getCamera(player);

            if (equipped.m_41619_()) {
                // Prefers the server's carried camera, and falls back to the client-sent one only
                // under the f_35937_ flag.
                ItemStack source = carried.m_150930_(ModItems.CAMERA.get()) ? carried : creativeCarriedCamera(packet, player);
                if (source.m_150930_(ModItems.CAMERA.get())) {
                    ItemStack stored = source.m_41777_();
                    // Only one camera is put into the slot, even from a larger carried stack.
                    stored.m_41764_(1);

                    // One camera is taken from the carried stack only when it came from the server
                    // stack and the flag is off.
                    if (carried.m_150930_(ModItems.CAMERA.get()) && !player.m_150110_().f_35937_) {
                        carried.m_41774_(1);
                        player.f_36096_.m_142503_(carried);
                    }

                    CameraSlotService.setCamera(player, stored);
                    player.f_36096_.m_38946_();
                } else {
                    // Covers a click with no usable camera, so the client's view of the slot is
                    // corrected.
                    CameraSlotService.sync(player);
                }
            } else if (carried.m_41619_()) {
                ItemStack returned = equipped.m_41777_();
                CameraSlotService.setCamera(player, ItemStack.f_41583_);
                // If the inventory cannot take the camera, it is dropped instead.
                if (!player.m_150109_().m_36054_(returned)) {
                    player.m_36176_(returned, false);
                }
                player.f_36096_.m_38946_();
            } else {
                // Both hand and slot are occupied, so nothing changes and the client is resynced.
                CameraSlotService.sync(player);
            }
        });
        // Marked handled right away while the queued work runs later on the main thread.
        context.get().setPacketHandled(true);
    }

    private static ItemStack creativeCarriedCamera(CameraSlotClickPacket packet, ServerPlayer player) {
        return player.m_150110_().f_35937_ && packet.clientCarried.m_150930_(ModItems.CAMERA.get()) ? packet.clientCarried : ItemStack.f_41583_;
    }
}
