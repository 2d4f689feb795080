// Stand-in for Plasmo Voice's su.plo.voice.api.server.audio.capture.PlayerActivationInfo: the speaking player and its audio packet.
package su.plo.voice.api.server.audio.capture;

import su.plo.voice.api.server.player.VoicePlayer;
import su.plo.voice.proto.packets.udp.serverbound.PlayerAudioPacket;

public record PlayerActivationInfo(VoicePlayer player, PlayerAudioPacket packet) {
}
