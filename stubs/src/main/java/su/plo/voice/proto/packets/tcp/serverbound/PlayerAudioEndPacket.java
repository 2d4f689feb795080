// Stand-in for Plasmo Voice's su.plo.voice.proto.packets.tcp.serverbound.PlayerAudioEndPacket: sequence number of the last frame.
package su.plo.voice.proto.packets.tcp.serverbound;

public final class PlayerAudioEndPacket {
    private final long sequenceNumber;

    public PlayerAudioEndPacket(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }
}
