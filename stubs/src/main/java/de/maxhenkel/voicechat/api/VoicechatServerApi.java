// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.VoicechatServerApi: connections, positions, codecs, sending sound packets.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;
import java.util.UUID;

/**
 * Unlike Simple Voice Chat's interface, which extends VoicechatApi, this one extends nothing.
 */
public interface VoicechatServerApi {
    VoicechatConnection getConnectionOf(UUID player);

    Position createPosition(double x, double y, double z);

    OpusDecoder createDecoder();

    OpusEncoder createEncoder();

    void sendLocationalSoundPacketTo(VoicechatConnection connection, LocationalSoundPacket packet);
}
