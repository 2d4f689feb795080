// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.packets.MicrophonePacket: a sender's encoded frame.
package de.maxhenkel.voicechat.api.packets;

import de.maxhenkel.voicechat.api.Position;

public record MicrophonePacket(byte[] opusEncodedData) {
    public byte[] getOpusEncodedData() {
        return opusEncodedData;
    }

    public LocationalSoundPacket toLocationalSoundPacket(Position position) {
        return new LocationalSoundPacket(position, opusEncodedData);
    }
}
