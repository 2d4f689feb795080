// Stand-in for Plasmo Voice's su.plo.voice.api.server.PlasmoVoiceServer: addon loader, source lines, activations, players and codecs.
package su.plo.voice.api.server;

import java.util.Optional;
import su.plo.voice.StandInPlasmoVoiceHost;
import su.plo.voice.api.audio.codec.AudioDecoder;
import su.plo.voice.api.audio.codec.AudioEncoder;
import su.plo.voice.api.server.audio.capture.ServerActivation;
import su.plo.voice.api.server.audio.line.ServerSourceLine;
import su.plo.voice.api.server.player.VoicePlayer;

public interface PlasmoVoiceServer {
    static StandInPlasmoVoiceHost.AddonsLoader getAddonsLoader() {
        return StandInPlasmoVoiceHost.get().addonsLoader;
    }

    SourceLineManager getSourceLineManager();

    ActivationManager getActivationManager();

    PlayerManager getPlayerManager();

    AudioDecoder createOpusDecoder(boolean stereo);

    AudioEncoder createOpusEncoder(boolean stereo);

    interface SourceLineManager {
        LineBuilder createBuilder(Object addon, String id, String name, String icon, int weight);
    }

    interface LineBuilder {
        LineBuilder withPlayers(boolean withPlayers);

        LineBuilder setDefaultVolume(double volume);

        ServerSourceLine build();
    }

    interface ActivationManager {
        Optional<ServerActivation> getActivationByName(String name);
    }

    interface PlayerManager {
        VoicePlayer getPlayerByInstance(Object instance);
    }
}
