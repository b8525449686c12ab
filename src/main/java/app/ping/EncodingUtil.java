/*
 * Provides two string helpers for building and checking ping requests: URL encoding adjusted
 * toward plain percent-encoding, and a lowercase hex MD5 digest.
 */
package app.ping;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodingUtil {

    public static String urlEncode(String string) {
        String encodedString = null;
        if (string != null) {
            try {
                // URLEncoder uses form encoding, which turns a space into '+', leaves '*' alone
                // and escapes '~'; the replacements undo that, so "a b*~" gives "a%20b%2A~". Null
                // input or an encoding failure returns null.
                encodedString = URLEncoder.encode(string, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encodedString;
    }

    public static String md5(String value) {
        String md5 = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null value throws NullPointerException out of this method, since only
            // NoSuchAlgorithmException is caught.
            messageDigest.update(value.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking makes the byte unsigned, and padding keeps two digits per byte, so 0x0A
                // gives "0a" and the digest is 32 characters.
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2)
                    h = "0" + h;

                hexString.append(h);
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }
        return md5;
    }

}
