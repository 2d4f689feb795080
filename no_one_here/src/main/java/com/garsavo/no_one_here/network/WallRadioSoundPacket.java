/*
 * A server-to-client packet that starts or stops the wall radio sound at a block position. The
 * position, power flag and track number always travel together in that order. On the client's main
 * thread, a powered packet calls play with the track, and an unpowered one calls stop with only
 * the position.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.WallRadioSoundController;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Starts the wall radio's track at pos when powered, stops it otherwise (the track is then 0 and
 * ignored).
 */
public final class WallRadioSoundPacket {
    private final BlockPos pos;
    private final boolean powered;
    /**
     * Written even when powered is false, so every packet has the same layout.
     */
    private final int track;

    public WallRadioSoundPacket(BlockPos pos, boolean powered, int track) {
        this.pos = pos;
        this.powered = powered;
        this.track = track;
    }

    public static void encode(WallRadioSoundPacket packet, FriendlyByteBuf buf) {
        // pos is written here with m_130064_ and read in decode with m_130135_; this pair must
        // stay matched.
        buf.m_130064_(packet.pos);
        buf.writeBoolean(packet.powered);
        buf.m_130130_(packet.track);
    }

    public static WallRadioSoundPacket decode(FriendlyByteBuf buf) {
        return new WallRadioSoundPacket(buf.m_130135_(), buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(WallRadioSoundPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (packet.powered) {
                WallRadioSoundController.play(packet.pos, packet.track);
            } else {
                // stop takes only the position, so the track value of an unpowered packet is never
                // read.
                WallRadioSoundController.stop(packet.pos);
            }
        }));
        context.get().setPacketHandled(true);
    }
}
