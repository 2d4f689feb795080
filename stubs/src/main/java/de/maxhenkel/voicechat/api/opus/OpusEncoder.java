// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.opus.OpusEncoder: 16-bit PCM to encoded frame.
package de.maxhenkel.voicechat.api.opus;

public interface OpusEncoder {
    byte[] encode(short[] pcm);

    // The stand-in codec holds no native state, so there is nothing to free.
    default void close() {
    }
}
