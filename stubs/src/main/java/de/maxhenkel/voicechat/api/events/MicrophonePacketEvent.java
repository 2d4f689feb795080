// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.events.MicrophonePacketEvent: sender, packet, api and cancelled flag.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/**
 * A final class built by its constructor here; in Simple Voice Chat this event is an interface.
 */
public final class MicrophonePacketEvent {
    private final VoicechatServerApi api;
    private final VoicechatConnection sender;
    private final MicrophonePacket packet;
    private boolean cancelled;

    public MicrophonePacketEvent(VoicechatServerApi api, VoicechatConnection sender, MicrophonePacket packet) {
        this.api = api;
        this.sender = sender;
        this.packet = packet;
    }

    public VoicechatServerApi getVoicechat() {
        return api;
    }

    public VoicechatConnection getSenderConnection() {
        return sender;
    }

    public MicrophonePacket getPacket() {
        return packet;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
