/*
 * A server-to-client packet with one boolean. On the client's main thread it is passed to the
 * one-argument WheatTransitionOverlay.setVisible.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.WheatTransitionOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Shows or hides the black wheat-field transition overlay on the client.
 */
public final class WheatOverlayPacket {
    private final boolean show;

    public WheatOverlayPacket(boolean show) {
        this.show = show;
    }

    public static void encode(WheatOverlayPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.show);
    }

    public static WheatOverlayPacket decode(FriendlyByteBuf buf) {
        return new WheatOverlayPacket(buf.readBoolean());
    }

    /**
     * LiminalReleasePacket calls the four-argument setVisible with a tick limit, while this
     * handler passes only the flag. A false packet is what hides the overlay that the other packet
     * shows.
     */
    public static void handle(WheatOverlayPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            WheatTransitionOverlay.setVisible(packet.show)
        ));
        context.get().setPacketHandled(true);
    }
}
