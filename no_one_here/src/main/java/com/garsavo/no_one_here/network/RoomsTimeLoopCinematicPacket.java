/*
 * A server-to-client packet with a tick count and an on/off flag. On the client's main thread,
 * both are handed unchanged to ClientForgeEvents.setTimeLoopCinematic.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.ClientForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Starts (for at most ticks) or ends the time-loop swap's cinematic view on the client.
 */
public final class RoomsTimeLoopCinematicPacket {
    private final int ticks;
    private final boolean active;

    public RoomsTimeLoopCinematicPacket(int ticks, boolean active) {
        this.ticks = ticks;
        this.active = active;
    }

    public static void encode(RoomsTimeLoopCinematicPacket packet, FriendlyByteBuf buf) {
        // ticks is written even when active is false, so the layout is always one int followed by
        // one boolean.
        buf.m_130130_(packet.ticks);
        buf.writeBoolean(packet.active);
    }

    public static RoomsTimeLoopCinematicPacket decode(FriendlyByteBuf buf) {
        return new RoomsTimeLoopCinematicPacket(buf.m_130242_(), buf.readBoolean());
    }

    /**
     * The body runs only on the client dist, so ClientForgeEvents is not touched on a dedicated
     * server.
     */
    public static void handle(RoomsTimeLoopCinematicPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ClientForgeEvents.setTimeLoopCinematic(packet.ticks, packet.active)
        ));
        context.get().setPacketHandled(true);
    }
}
