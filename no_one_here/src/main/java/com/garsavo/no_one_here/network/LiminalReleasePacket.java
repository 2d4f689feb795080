package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.WheatTransitionOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Crossign release catch in the wheat field: the black transition overlay covers the client for
 * up to ticks; the server's exit teleport 80 ticks in hides it (WheatOverlayPacket(false)).
 */
public final class LiminalReleasePacket {
    private final int ticks;

    public LiminalReleasePacket(int ticks) {
        this.ticks = ticks;
    }

    public static void encode(LiminalReleasePacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.ticks);
    }

    public static LiminalReleasePacket decode(FriendlyByteBuf buf) {
        return new LiminalReleasePacket(buf.m_130242_());
    }

    public static void handle(LiminalReleasePacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            WheatTransitionOverlay.setVisible(true, "", packet.ticks, false)
        ));
        context.get().setPacketHandled(true);
    }
}
