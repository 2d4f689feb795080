/*
 * Carries one boolean from the server to the client. On the client's main thread, true shows the
 * goggles' battery-depleted warning. False still reaches the client and is marked handled, but it
 * triggers no call.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.NightGogglesOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * true (the drain that emptied the goggles) flashes the depleted warning; false (a recharge) shows
 * nothing.
 */
public final class NightGogglesBatteryPacket {
    private final boolean depleted;

    public NightGogglesBatteryPacket(boolean depleted) {
        this.depleted = depleted;
    }

    public static void encode(NightGogglesBatteryPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.depleted);
    }

    public static NightGogglesBatteryPacket decode(FriendlyByteBuf buf) {
        return new NightGogglesBatteryPacket(buf.readBoolean());
    }

    /**
     * The body runs only on the client dist, so NightGogglesOverlay is not touched on a dedicated
     * server.
     */
    public static void handle(NightGogglesBatteryPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (packet.depleted) {
                NightGogglesOverlay.showBatteryDepleted();
            }
        }));
        context.get().setPacketHandled(true);
    }
}
