package app.encoding;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Form/query encoding (application/x-www-form-urlencoded) in UTF-8.
 */
public class UrlEncoder {
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            return value;
        }
    }
}
