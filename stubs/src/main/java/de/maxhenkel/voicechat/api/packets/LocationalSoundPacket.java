// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.packets.LocationalSoundPacket: position and encoded frame, copied through a builder.
package de.maxhenkel.voicechat.api.packets;

import de.maxhenkel.voicechat.api.Position;

public record LocationalSoundPacket(Position position, byte[] opusEncodedData) {
    public Builder locationalSoundPacketBuilder() {
        return new Builder(position, opusEncodedData);
    }

    public static final class Builder {
        private final Position position;
        private byte[] data;

        private Builder(Position position, byte[] data) {
            this.position = position;
            this.data = data;
        }

        public Builder opusEncodedData(byte[] data) {
            this.data = data;
            return this;
        }

        public LocationalSoundPacket build() {
            return new LocationalSoundPacket(position, data);
        }
    }
}
