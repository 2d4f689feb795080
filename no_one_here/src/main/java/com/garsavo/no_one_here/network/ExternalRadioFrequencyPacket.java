/*
 * Client request to set the frequency of the external radio block at a position. The server
 * applies it only when the sender is near the block's centre. It then replies to that player alone
 * with an ExternalRadioSignalPacket carrying the current signal quality.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.block.ExternalRadioBlock;
import com.garsavo.no_one_here.service.RoomsDugaStationService;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class ExternalRadioFrequencyPacket {
    private final BlockPos pos;
    private final int frequency;

    public ExternalRadioFrequencyPacket(BlockPos pos, int frequency) {
        this.pos = pos;
        this.frequency = frequency;
    }

    public static void encode(ExternalRadioFrequencyPacket packet, FriendlyByteBuf buf) {
        // Field order here must match decode: position first, then frequency.
        buf.m_130064_(packet.pos);
        buf.m_130130_(packet.frequency);
    }

    public static ExternalRadioFrequencyPacket decode(FriendlyByteBuf buf) {
        return new ExternalRadioFrequencyPacket(buf.m_130135_(), buf.m_130242_());
    }

    public static void handle(ExternalRadioFrequencyPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) {
                return;
            }

            // Block changes need a ServerLevel; any other level type drops the request.
            if (!(player.f_19853_ instanceof ServerLevel level)) {
                return;
            }
            // Measures to the block's centre by adding 0.5 per axis, and accepts m_20275_ results
            // up to 64.0.
            if (player.m_20275_(packet.pos.m_123341_() + 0.5, packet.pos.m_123342_() + 0.5, packet.pos.m_123343_() + 0.5) <= 64.0) {
                ExternalRadioBlock.setFrequency(level, packet.pos, packet.frequency);
                // The reply goes only to the requesting player, using RoomsDugaStationService's
                // quality for that player.
                ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new ExternalRadioSignalPacket(packet.pos, RoomsDugaStationService.signalQuality(level, player))
                );
            }
        });
        context.get().setPacketHandled(true);
    }
}
