package app.api;

/**
 * Thrown by ByteCodec.decode when the text is not valid Base64.
 */
public class ByteCodecException extends Exception {
    public ByteCodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
