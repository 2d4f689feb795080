/*
 * A client-to-server request to step the frequency of a radio the sender holds. The server, not
 * the client, chooses which stack to change, and it does so on its main thread. Only the signed
 * step travels in the packet.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.item.RadioItem;
import com.garsavo.no_one_here.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Shift+scroll with a radio in hand: steps the held radio's frequency (main hand first) by delta.
 */
public final class RadioFrequencyPacket {
    /**
     * Signed, so one packet can step the frequency either way.
     */
    private final int delta;

    public RadioFrequencyPacket(int delta) {
        this.delta = delta;
    }

    public static void encode(RadioFrequencyPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.delta);
    }

    public static RadioFrequencyPacket decode(FriendlyByteBuf buf) {
        return new RadioFrequencyPacket(buf.m_130242_());
    }

    public static void handle(RadioFrequencyPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            // Without a sender there is no player to take the radio from, so the request is
            // dropped.
            if (player == null) {
                return;
            }
            // Takes the m_21205_ stack if it is a radio, and otherwise the m_21206_ stack,
            // whatever it holds. The check below then discards a non-radio. For example, a sword
            // plus a radio steps the second stack, while a sword plus a torch does nothing.
            ItemStack radio = player.m_21205_().m_150930_(ModItems.RADIO.get()) ? player.m_21205_() : player.m_21206_();
            if (radio.m_150930_(ModItems.RADIO.get())) {
                RadioItem.shiftFrequency(radio, packet.delta);
            }
        });
        context.get().setPacketHandled(true);
    }
}
