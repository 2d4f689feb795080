/*
 * The server sends a title text with fade-in, stay and fade-out times in ticks, and the client
 * shows it through InBetweenTitleOverlay.show. The client distribution alone runs the display
 * call.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.InBetweenTitleOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class InBetweenTitleOverlayPacket {
    private final String text;
    private final int fadeInTicks;
    private final int stayTicks;
    private final int fadeOutTicks;

    public InBetweenTitleOverlayPacket(String text, int fadeInTicks, int stayTicks, int fadeOutTicks) {
        this.text = text;
        this.fadeInTicks = fadeInTicks;
        this.stayTicks = stayTicks;
        this.fadeOutTicks = fadeOutTicks;
    }

    public static void encode(InBetweenTitleOverlayPacket packet, FriendlyByteBuf buf) {
        // The 512 limit here must match the one in decode, or text near that length will not read
        // back.
        buf.m_130072_(packet.text, 512);
        // The three timings follow the text in a fixed order, and decode reads them back in the
        // same order.
        buf.m_130130_(packet.fadeInTicks);
        buf.m_130130_(packet.stayTicks);
        buf.m_130130_(packet.fadeOutTicks);
    }

    public static InBetweenTitleOverlayPacket decode(FriendlyByteBuf buf) {
        return new InBetweenTitleOverlayPacket(buf.m_130136_(512), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(InBetweenTitleOverlayPacket packet, Supplier<NetworkEvent.Context> context) {
        // The values are passed to the overlay unchanged; no bounds are checked here.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            InBetweenTitleOverlay.show(packet.text, packet.fadeInTicks, packet.stayTicks, packet.fadeOutTicks)
        ));
        context.get().setPacketHandled(true);
    }
}
