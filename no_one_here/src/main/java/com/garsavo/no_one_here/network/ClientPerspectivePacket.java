/*
 * The client reports whether it is in third-person view, and the server keeps that flag in the
 * player's persistent data. Server code can then read it through isThirdPerson.
 */
package com.garsavo.no_one_here.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class ClientPerspectivePacket {
    /**
     * Key in the player's persistent data. Handle and isThirdPerson must use the same key.
     */
    private static final String THIRD_PERSON_TAG = "no_one_here.third_person_camera";

    private final boolean thirdPerson;

    public ClientPerspectivePacket(boolean thirdPerson) {
        this.thirdPerson = thirdPerson;
    }

    public static void encode(ClientPerspectivePacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.thirdPerson);
    }

    public static ClientPerspectivePacket decode(FriendlyByteBuf buffer) {
        return new ClientPerspectivePacket(buffer.readBoolean());
    }

    public static void handle(ClientPerspectivePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Written on the main thread through enqueueWork. A packet without a sending player is
        // ignored.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                player.getPersistentData().m_128379_(THIRD_PERSON_TAG, packet.thirdPerson);
            }
        });
        context.setPacketHandled(true);
    }

    public static boolean isThirdPerson(ServerPlayer player) {
        return player.getPersistentData().m_128471_(THIRD_PERSON_TAG);
    }
}
