/*
 * Carries one boolean from the server to the client. On the client's main thread it is passed
 * unchanged to ClientForgeEvents.setReactorGhostMode. Nothing here inverts the value or combines
 * it with earlier packets.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.ClientForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Turns the client's reactor ghost mode (no clipping, no gravity) on or off.
 */
public final class ReactorGhostPacket {
    private final boolean active;

    public ReactorGhostPacket(boolean active) {
        this.active = active;
    }

    public static void encode(ReactorGhostPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.active);
    }

    public static ReactorGhostPacket decode(FriendlyByteBuf buf) {
        return new ReactorGhostPacket(buf.readBoolean());
    }

    /**
     * enqueueWork moves the call off the network thread, and the DistExecutor wrapper keeps
     * ClientForgeEvents from being touched on a dedicated server.
     */
    public static void handle(ReactorGhostPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ClientForgeEvents.setReactorGhostMode(packet.active)
        ));
        context.get().setPacketHandled(true);
    }
}
