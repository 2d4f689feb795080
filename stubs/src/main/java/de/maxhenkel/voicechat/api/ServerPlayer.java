// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.ServerPlayer: wraps the game's player object.
package de.maxhenkel.voicechat.api;

public interface ServerPlayer {
    Object getPlayer();
}
