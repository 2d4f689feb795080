/*
 * A client-to-server packet carrying three doubles. On its main thread the server rebuilds them
 * into a Vec3 and passes it, with the sending player, to RoomsScreamerService.onClientPoint.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.service.RoomsScreamerService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * The client's look vector when an attack hits nothing in the rooms; the screamer scene reads it
 * as pointing.
 */
public final class RoomsScreamerPointPacket {
    /**
     * Full double precision is kept on the wire; nothing in this class normalises or range-checks
     * the vector.
     */
    private final double x;
    private final double y;
    private final double z;

    public RoomsScreamerPointPacket(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(RoomsScreamerPointPacket packet, FriendlyByteBuf buf) {
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
    }

    public static RoomsScreamerPointPacket decode(FriendlyByteBuf buf) {
        // Reads x, y and z in the order encode wrote them, relying on left-to-right argument
        // evaluation.
        return new RoomsScreamerPointPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(RoomsScreamerPointPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            // A packet without a sender is ignored, since onClientPoint needs the player.
            if (player != null) {
                RoomsScreamerService.onClientPoint(player, new Vec3(packet.x, packet.y, packet.z));
            }
        });
        context.get().setPacketHandled(true);
    }
}
