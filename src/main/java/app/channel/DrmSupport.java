/*
 * Decides whether each named DRM scheme can be used on the device and records the answer in
 * preferences. cacheSupport probes sigma, drmtoday and multidrm on separate background threads and
 * saves "1" or "0" under a per-scheme key, which isSupportCached later reads. resolveSchemeValue
 * checks Widevine live rather than reading that cache.
 */
package app.channel;

import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import app.api.TvHelper;
import app.resources.StringIds;

import com.google.android.exoplayer2.C;

public class DrmSupport {
    public static int errorCode = 10002;
    /**
     * Sigma always passes. Drmtoday and multidrm pass only if a Widevine MediaDrm can be created,
     * and it is released at once so no instance stays open. Any other name returns false.
     */
    private static boolean probeScheme(String scheme) {
        if (scheme.equals("sigma")) {
            return true;
        }
        if (scheme.equals("drmtoday")) {
            try {
                new MediaDrm(C.WIDEVINE_UUID).release();
                return true;
            } catch (UnsupportedSchemeException e) {
                return false;
            }
        }
        if (scheme.equals("multidrm")) {
            try {
                new MediaDrm(C.WIDEVINE_UUID).release();
                return true;
            } catch (UnsupportedSchemeException e) {
                return false;
            }
        }
        return false;
    }

    public static String resolveSchemeValue(String scheme) {
        // Handle sigma first — no MediaDrm needed
        if (scheme.equals("sigma")) {
            return "";
        }
        if (scheme.equals("drmtoday") && MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)) {
            return TvHelper.getStringRes(StringIds.DRM_VALUE_ID);
        }
        if (scheme.equals("multidrm") && MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)) {
            return TvHelper.getStringRes(StringIds.DRM_VALUE_ID);
        }

        return "";
    }
    /**
     * The default of "0" makes this false for a name never probed, or for one whose probe thread
     * has not yet saved its result.
     */
    public static boolean isSupportCached(String scheme) {
        return TvHelper.getPrefString("3drm_support_" + scheme, "0").equals("1");
    }

    public static void cacheSupport(final Context context) {
        String[] schemes = {"sigma", "drmtoday", "multidrm"};
        for (int i = 0; i < schemes.length; i++) {
            final String scheme = schemes[i];
            // The threads are never joined, so the method returns before any result is saved, and
            // the three writes may finish in any order.
            new Thread() {
                @Override
                public void run() {
                    boolean isSupport = probeScheme(scheme);
                    TvHelper.savePref(context, "3drm_support_" + scheme, isSupport ? "1" : "0");
                }
            }.start();
        }
    }

    /**
     * Holds a dot-separated numeric version such as 1.10.2 and orders versions part by part as
     * integers.
     */
    static class Version2 implements Comparable<Version2> {
        private String version;

        public final String getVersion()
        {
            return version;
        }

        public Version2(String version) {
            if (version == null)
                throw new IllegalArgumentException("Version can not be null");
            // Rejects empty parts and non-digits, so "1..2" or "1.a" throws here instead of
            // reaching parseInt in compareTo.
            if (!version.matches("[0-9]+(\\.[0-9]+)*"))
                throw new IllegalArgumentException("Invalid version format");
            this.version = version;
        }

        @Override
        public int compareTo(Version2 that) {
            if (that == null)
                return 1;
            String[] thisParts = this.getVersion().split("\\.");
            String[] thatParts = that.getVersion().split("\\.");
            int length = Math.max(thisParts.length, thatParts.length);
            for(int i = 0; i < length; i++) {
                // A missing part counts as 0, so 1.2 equals 1.2.0. Also, 1.10 ranks above 1.9
                // because 10 > 9 as numbers.
                int thisPart = i < thisParts.length ?
                        Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                        Integer.parseInt(thatParts[i]) : 0;
                if(thisPart < thatPart)
                    return -1;
                if(thisPart > thatPart)
                    return 1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that)
                return true;
            if (that == null)
                return false;
            if (this.getClass() != that.getClass())
                return false;
            // Equality follows compareTo, so versions that differ only in trailing zeros are
            // equal.
            return this.compareTo((Version2) that) == 0;
        }
    }
}
