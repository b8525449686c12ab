package app.api;

import android.util.Base64;

/**
 * Base64 codec (RFC 4648, no line breaks) for the signature digest and socket payloads.
 */
public class ByteCodec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws ByteCodecException {
        if (text == null) {
            throw new ByteCodecException("no input", null);
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new ByteCodecException("bad base64 input", e);
        }
    }
}
