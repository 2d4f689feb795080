// Stand-in for Plasmo Voice's su.plo.voice.api.server.audio.source.ServerBroadcastSource: sender, name, flags, listeners; sends frames and end markers.
package su.plo.voice.api.server.audio.source;

import java.util.Collection;
import su.plo.voice.api.server.audio.capture.PlayerActivationInfo;
import su.plo.voice.api.server.player.VoicePlayer;

public interface ServerBroadcastSource {
    void setSender(VoicePlayer sender);

    void setName(String name);

    void setIconVisible(boolean visible);

    void setStereo(boolean stereo);

    void setPlayers(Collection<VoicePlayer> players);

    void sendAudioFrame(byte[] frame, long sequenceNumber, PlayerActivationInfo info);

    void sendAudioEnd(long sequenceNumber);

    void remove();
}
