// Stand-in for Plasmo Voice's su.plo.voice.api.audio.codec.CodecException: codec failure with a message.
package su.plo.voice.api.audio.codec;

public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }
}
