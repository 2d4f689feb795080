// Stand-in for Plasmo Voice's su.plo.voice.api.server.player.VoiceServerPlayer: the game's player behind a voice player and its voice flags.
package su.plo.voice.api.server.player;

public interface VoiceServerPlayer extends VoicePlayer {
    Instance getInstance();

    boolean hasVoiceChat();

    boolean isVoiceDisabled();

    interface Instance {
        Object getInstance();
    }
}
