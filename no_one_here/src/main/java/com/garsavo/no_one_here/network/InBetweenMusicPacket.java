/*
 * Carries a single flag from the server that makes the client start or stop
 * InBetweenMusicController. The change is applied on the client's main thread.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.InBetweenMusicController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class InBetweenMusicPacket {
    private final boolean playing;

    public InBetweenMusicPacket(boolean playing) {
        this.playing = playing;
    }

    public static void encode(InBetweenMusicPacket packet, FriendlyByteBuf buf) {
        // The whole payload is this one boolean.
        buf.writeBoolean(packet.playing);
    }

    public static InBetweenMusicPacket decode(FriendlyByteBuf buf) {
        return new InBetweenMusicPacket(buf.readBoolean());
    }

    public static void handle(InBetweenMusicPacket packet, Supplier<NetworkEvent.Context> context) {
        // True calls play and false calls stop. The client distribution is the only one that runs
        // either call.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (packet.playing) {
                InBetweenMusicController.play();
            } else {
                InBetweenMusicController.stop();
            }
        }));
        context.get().setPacketHandled(true);
    }
}
