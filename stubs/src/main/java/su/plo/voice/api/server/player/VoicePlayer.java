// Stand-in for Plasmo Voice's su.plo.voice.api.server.player.VoicePlayer: a voice-chat participant.
package su.plo.voice.api.server.player;

public interface VoicePlayer {
}
