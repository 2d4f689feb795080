// Stand-in for Minecraft 1.19.2's net.minecraft.network.protocol.Packet: marker for a message sent over a connection.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
