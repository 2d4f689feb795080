// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent: the UUID of a player whose voice connection ended.
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

public final class PlayerDisconnectedEvent {
    private final UUID playerUuid;

    public PlayerDisconnectedEvent(UUID playerUuid) {
        this.playerUuid = playerUuid;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }
}
