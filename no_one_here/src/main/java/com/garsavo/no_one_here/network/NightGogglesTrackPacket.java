/*
 * Carries an entity's network id and a duration from the server to the client. On the client's
 * main thread, both values are passed to NightGogglesOverlay.trackObject. Both fields are ints,
 * written and read id first.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.NightGogglesOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Marks the entity with this network id on the goggles' HUD for the given ticks.
 */
public final class NightGogglesTrackPacket {
    private final int entityId;
    private final int ticks;

    public NightGogglesTrackPacket(int entityId, int ticks) {
        this.entityId = entityId;
        this.ticks = ticks;
    }

    public static void encode(NightGogglesTrackPacket packet, FriendlyByteBuf buf) {
        // entityId goes first and ticks second. decode reads them back in that order because
        // constructor arguments are evaluated left to right.
        buf.m_130130_(packet.entityId);
        buf.m_130130_(packet.ticks);
    }

    public static NightGogglesTrackPacket decode(FriendlyByteBuf buf) {
        return new NightGogglesTrackPacket(buf.m_130242_(), buf.m_130242_());
    }

    /**
     * enqueueWork moves the call to the client's main thread, and the DistExecutor wrapper keeps
     * the overlay class out of a dedicated server.
     */
    public static void handle(NightGogglesTrackPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            NightGogglesOverlay.trackObject(packet.entityId, packet.ticks)
        ));
        context.get().setPacketHandled(true);
    }
}
