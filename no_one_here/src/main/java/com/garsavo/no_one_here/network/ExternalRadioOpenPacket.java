/*
 * The server asks the client to open ExternalRadioScreen for a block, passing its position,
 * frequency and signal quality. Only the client distribution opens the screen.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.ExternalRadioScreen;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ExternalRadioOpenPacket {
    private final BlockPos pos;
    private final int frequency;
    private final int signalQuality;

    /**
     * Shorter form that sends a signal quality of 0.
     */
    public ExternalRadioOpenPacket(BlockPos pos, int frequency) {
        this(pos, frequency, 0);
    }

    public ExternalRadioOpenPacket(BlockPos pos, int frequency, int signalQuality) {
        this.pos = pos;
        this.frequency = frequency;
        this.signalQuality = signalQuality;
    }

    /**
     * Write order is position, frequency, then signal quality, and decode reads in that same
     * order.
     */
    public static void encode(ExternalRadioOpenPacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);
        buf.m_130130_(packet.frequency);
        buf.m_130130_(packet.signalQuality);
    }

    public static ExternalRadioOpenPacket decode(FriendlyByteBuf buf) {
        return new ExternalRadioOpenPacket(buf.m_130135_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ExternalRadioOpenPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ExternalRadioScreen.open(packet.pos, packet.frequency, packet.signalQuality)
        ));
        context.get().setPacketHandled(true);
    }
}
