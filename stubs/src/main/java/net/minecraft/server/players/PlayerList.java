// Stand-in for Minecraft 1.19.2's net.minecraft.server.players.PlayerList: online players, login/logout events, players added to and dropped from their level, each player's data saved at logout and read back at the next login of the run, the game's default view distance 10.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag data = saved.get(player.m_20148_());
        if (data != null) {
            player.m_20258_(data);
            ServerLevel level = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation(data.m_128461_("Dimension"))));
            if (level != null) player.f_19853_ = level;
        }
        players.add(player);
        player.f_19853_.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
        players.remove(player);
        player.f_19853_.removeEntityQuietly(player);
    }

    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    public int m_11312_() { return 10; }
}
