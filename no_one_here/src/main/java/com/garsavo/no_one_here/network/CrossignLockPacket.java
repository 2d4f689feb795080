/*
 * The server tells the client to schedule CrossignLockScreen after a tick delay. Only the client
 * distribution runs the call.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.CrossignLockScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class CrossignLockPacket {
    private final int delayTicks;

    public CrossignLockPacket(int delayTicks) {
        this.delayTicks = delayTicks;
    }

    public static void encode(CrossignLockPacket packet, FriendlyByteBuf buf) {
        // Must stay paired with m_130242_ in decode; it is the only field.
        buf.m_130130_(packet.delayTicks);
    }

    public static CrossignLockPacket decode(FriendlyByteBuf buf) {
        return new CrossignLockPacket(buf.m_130242_());
    }

    /**
     * Marked handled immediately; the schedule call happens later on the main thread.
     */
    public static void handle(CrossignLockPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            CrossignLockScreen.schedule(packet.delayTicks)
        ));
        context.get().setPacketHandled(true);
    }
}
