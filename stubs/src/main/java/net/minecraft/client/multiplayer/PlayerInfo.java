// Stand-in for Minecraft 1.19.2's net.minecraft.client.multiplayer.PlayerInfo: a listed player and their skin.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    public final UUID id;
    private final ResourceLocation skin;

    public PlayerInfo(UUID id, ResourceLocation skin) {
        this.id = id;
        this.skin = skin;
    }

    public ResourceLocation m_105337_() { return skin; }
}
