/*
 * The server tells the client to start or stop the radio sound at a block position. The client
 * hands this to ExternalRadioSoundController: play takes the frequency, and stop needs only the
 * position.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.ExternalRadioSoundController;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ExternalRadioSoundPacket {
    private final BlockPos pos;
    private final boolean playing;
    /**
     * Always encoded, but read only when playing is true.
     */
    private final int frequency;

    public ExternalRadioSoundPacket(BlockPos pos, boolean playing, int frequency) {
        this.pos = pos;
        this.playing = playing;
        this.frequency = frequency;
    }

    /**
     * Write order is position, flag, then frequency, and decode must read in the same order.
     */
    public static void encode(ExternalRadioSoundPacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);
        buf.writeBoolean(packet.playing);
        buf.m_130130_(packet.frequency);
    }

    public static ExternalRadioSoundPacket decode(FriendlyByteBuf buf) {
        return new ExternalRadioSoundPacket(buf.m_130135_(), buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(ExternalRadioSoundPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // The flag alone picks the branch, so a stop packet ignores whatever frequency it
            // holds.
            if (packet.playing) {
                ExternalRadioSoundController.play(packet.pos, packet.frequency);
            } else {
                ExternalRadioSoundController.stop(packet.pos);
            }
        }));
        context.get().setPacketHandled(true);
    }
}
