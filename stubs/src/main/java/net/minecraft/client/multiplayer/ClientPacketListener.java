// Stand-in for Minecraft 1.19.2's net.minecraft.client.multiplayer.ClientPacketListener: the connection's player list.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    public final Map<UUID, PlayerInfo> players = new HashMap<>();

    public PlayerInfo m_104949_(UUID id) { return players.get(id); }
}
