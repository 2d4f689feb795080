/*
 * Carries one int from the server to the client and raises the goggles' anomaly warning on the
 * client's main thread. Only the duration crosses the wire. The colour 0xFF5533, the pitch 1.0F,
 * the glitch flag and the translation key for the message are all fixed in handle.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.NightGogglesOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Lze007 contact: the goggles' glitched anomaly warning (StructureMineScreamerService's colour)
 * stays up for ticks, the server's contact window.
 */
public final class LzeContactPacket {
    private final int ticks;

    public LzeContactPacket(int ticks) {
        this.ticks = ticks;
    }

    /**
     * The write here and the read in decode must stay the same type in the same order, or the
     * packet reads back a wrong tick count.
     */
    public static void encode(LzeContactPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.ticks);
    }

    public static LzeContactPacket decode(FriendlyByteBuf buf) {
        return new LzeContactPacket(buf.m_130242_());
    }

    public static void handle(LzeContactPacket packet, Supplier<NetworkEvent.Context> context) {
        // enqueueWork moves the call off the network thread. The DistExecutor wrapper runs it only
        // on the client dist, so the overlay class is never touched on a dedicated server.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            NightGogglesOverlay.showInfo(Component.m_237115_("gui.no_one_here.night_goggles.anomaly_near"), 0xFF5533, packet.ticks, 1.0F, true)
        ));
        context.get().setPacketHandled(true);
    }
}
