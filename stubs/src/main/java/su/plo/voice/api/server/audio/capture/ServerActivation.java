// Stand-in for Plasmo Voice's su.plo.voice.api.server.audio.capture.ServerActivation: registers start, frame and end handlers.
package su.plo.voice.api.server.audio.capture;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import su.plo.voice.api.server.player.VoicePlayer;
import su.plo.voice.proto.packets.tcp.serverbound.PlayerAudioEndPacket;
import su.plo.voice.proto.packets.udp.serverbound.PlayerAudioPacket;

public interface ServerActivation {
    void onPlayerActivationStart(Consumer<VoicePlayer> handler);

    void onPlayerActivation(BiFunction<VoicePlayer, PlayerAudioPacket, Result> handler);

    void onPlayerActivationEnd(BiFunction<VoicePlayer, PlayerAudioEndPacket, Result> handler);

    enum Result {
        IGNORED,
        HANDLED
    }
}
