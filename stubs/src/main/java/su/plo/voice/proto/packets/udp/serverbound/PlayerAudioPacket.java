// Stand-in for Plasmo Voice's su.plo.voice.proto.packets.udp.serverbound.PlayerAudioPacket: sequence number, encoded frame, stereo flag.
package su.plo.voice.proto.packets.udp.serverbound;

public final class PlayerAudioPacket {
    private final long sequenceNumber;
    private final byte[] data;
    private final boolean stereo;

    public PlayerAudioPacket(long sequenceNumber, byte[] data, boolean stereo) {
        this.sequenceNumber = sequenceNumber;
        this.data = data;
        this.stereo = stereo;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isStereo() {
        return stereo;
    }
}
