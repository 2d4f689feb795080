// Stand-in for Plasmo Voice's su.plo.voice.api.audio.codec.AudioDecoder: open, encoded frame to 16-bit PCM, close.
package su.plo.voice.api.audio.codec;

public interface AudioDecoder {
    void open() throws CodecException;

    short[] decode(byte[] data) throws CodecException;

    void close();
}
