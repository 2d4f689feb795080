// Stand-in for Minecraft 1.19.2's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection, recording sent packets and the disconnect reason.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    public final List<Packet<?>> sentPackets = new ArrayList<>();
    public Component disconnectReason;

    public void m_9829_(Packet<?> packet) { sentPackets.add(packet); }
    public void m_9942_(Component reason) { disconnectReason = reason; }
}
