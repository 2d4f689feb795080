/*
 * A server-to-client packet with one boolean. On the client's main thread it is passed to
 * ClientForgeEvents.setStructureFogDisabled.
 */
package com.garsavo.no_one_here.network;

import com.garsavo.no_one_here.client.ClientForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells the client whether the structure dimension's black fog is turned off.
 */
public final class StructureFogTogglePacket {
    private final boolean disabled;

    public StructureFogTogglePacket(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * One boolean is the whole payload; decode reads it straight back.
     */
    public static void encode(StructureFogTogglePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.disabled);
    }

    public static StructureFogTogglePacket decode(FriendlyByteBuf buf) {
        return new StructureFogTogglePacket(buf.readBoolean());
    }

    /**
     * handle passes the value exactly as received and does not invert it or merge it with earlier
     * packets.
     */
    public static void handle(StructureFogTogglePacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ClientForgeEvents.setStructureFogDisabled(packet.disabled)
        ));
        context.get().setPacketHandled(true);
    }
}
