// Stand-in for Plasmo Voice's su.plo.voice.api.audio.codec.AudioEncoder: open, 16-bit PCM to encoded frame, close.
package su.plo.voice.api.audio.codec;

public interface AudioEncoder {
    void open() throws CodecException;

    byte[] encode(short[] pcm) throws CodecException;

    void close();
}
