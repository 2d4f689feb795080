/*
 * Carries one HUD message and its display settings from the server to a single client. On the
 * client's main thread they are handed unchanged to the goggles overlay. send is the server entry
 * point that builds the packet and addresses it. encode and decode share one fixed field order.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.NightGogglesOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A message on the goggles' HUD: RGB colour, ticks shown, beep pitch and whether it glitches.
 */
public final class NightGogglesInfoPacket {
    private final Component message;
    /**
     * Passed through as given; LzeContactPacket uses 0xFF5533 for the same overlay call.
     */
    private final int color;
    private final int ticks;
    private final float pitch;
    private final boolean glitch;

    public NightGogglesInfoPacket(Component message, int color, int ticks, float pitch, boolean glitch) {
        this.message = message;
        this.color = color;
        this.ticks = ticks;
        this.pitch = pitch;
        this.glitch = glitch;
    }

    /**
     * PacketDistributor.PLAYER delivers only to the given player and not to anyone nearby.
     */
    public static void send(ServerPlayer player, Component message, int color, int ticks, float pitch, boolean glitch) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new NightGogglesInfoPacket(message, color, ticks, pitch, glitch));
    }

    /**
     * The field order is message, colour, ticks, pitch, glitch, and decode must read the fields in
     * exactly this order.
     */
    public static void encode(NightGogglesInfoPacket packet, FriendlyByteBuf buf) {
        buf.m_130083_(packet.message);
        buf.m_130130_(packet.color);
        buf.m_130130_(packet.ticks);
        buf.writeFloat(packet.pitch);
        buf.writeBoolean(packet.glitch);
    }

    public static NightGogglesInfoPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads happen in the same
        // order as the writes in encode.
        return new NightGogglesInfoPacket(buf.m_130238_(), buf.m_130242_(), buf.m_130242_(), buf.readFloat(), buf.readBoolean());
    }

    public static void handle(NightGogglesInfoPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            NightGogglesOverlay.showInfo(packet.message, packet.color, packet.ticks, packet.pitch, packet.glitch)
        ));
        context.get().setPacketHandled(true);
    }
}
