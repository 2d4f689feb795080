// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.VoicechatConnection: a player's voice link with installed/connected flags.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    ServerPlayer getPlayer();

    boolean isConnected();

    boolean isInstalled();
}
