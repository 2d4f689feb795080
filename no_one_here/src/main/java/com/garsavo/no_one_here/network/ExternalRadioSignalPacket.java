/*
 * Carries a new signal quality for the radio at a position, and the client passes it to
 * ExternalRadioScreen.updateSignal. ExternalRadioFrequencyPacket sends this as its reply after a
 * frequency change.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.ExternalRadioScreen;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ExternalRadioSignalPacket {
    private final BlockPos pos;
    private final int signalQuality;

    public ExternalRadioSignalPacket(BlockPos pos, int signalQuality) {
        this.pos = pos;
        this.signalQuality = signalQuality;
    }

    public static void encode(ExternalRadioSignalPacket packet, FriendlyByteBuf buf) {
        // Position is written before quality, matching the argument order in decode.
        buf.m_130064_(packet.pos);
        buf.m_130130_(packet.signalQuality);
    }

    public static ExternalRadioSignalPacket decode(FriendlyByteBuf buf) {
        return new ExternalRadioSignalPacket(buf.m_130135_(), buf.m_130242_());
    }

    /**
     * The client call is queued to the main thread, and the packet is marked handled straight
     * away.
     */
    public static void handle(ExternalRadioSignalPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ExternalRadioScreen.updateSignal(packet.pos, packet.signalQuality)
        ));
        context.get().setPacketHandled(true);
    }
}
