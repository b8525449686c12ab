package app.pilot;

import android.net.Uri;

import app.api.TvHelper;

/**
 * MD5 URL authentication of the pilot CDN, in the "timestamp-rand-uid-md5hash" form China CDNs
 * use: the hash covers the URL path, the same three values and the private key kept in the
 * KEY_PILOT preference. The pilot id is the uid.
 */
public class Md5China {
    public static String signUrl(String url, String pilotId) {
        String key = TvHelper.getPrefString("KEY_PILOT", "");
        long timestamp = System.currentTimeMillis() / 1000L;
        String rand = "0";
        String path = Uri.parse(url).getPath();
        String hash = TvHelper.Md5Util.md5(path + "-" + timestamp + "-" + rand + "-" + pilotId + "-" + key);
        String authKey = timestamp + "-" + rand + "-" + pilotId + "-" + hash;
        return url + (url.contains("?") ? "&" : "?") + "auth_key=" + authKey;
    }
}
