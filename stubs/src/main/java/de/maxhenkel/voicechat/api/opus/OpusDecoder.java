// Stand-in for Simple Voice Chat's de.maxhenkel.voicechat.api.opus.OpusDecoder: encoded frame to 16-bit PCM.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    short[] decode(byte[] data);

    // The stand-in codec holds no native state, so there is nothing to free.
    default void close() {
    }
}
