/*
 * Device stand-in for the "sigmaott" native library behind com.altevel.drm.NativeHelper (the library is not in
 * the project and cannot load on the host). The start and the tests register it as the implementation of
 * NativeHelper's native methods (a Robolectric shadow of NativeHelper that calls these methods).
 * - getHdcpLevelSupport(): the HDCP version the display path supports: the setting (system property)
 *   "tvapp.hdcpLevel" when given (a host without Widevine, like Robolectric, has no other source), else the
 *   platform's Widevine MediaDrm property "hdcpLevel" (e.g. "HDCP-2.2" -> "2.2"); "0" when there is no Widevine or no HDCP.
 * - generateRequestInfo(): "" (this device has no native request info).
 * - the sigma cipher (newObj ... doFinal): this device has no sigma cipher, so creating one fails.
 */
package com.altevel.drm;

import android.media.MediaDrm;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NativeHelperDevice {
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static final Pattern HDCP_VERSION = Pattern.compile("([0-9]+(\\.[0-9]+)*)");

    private NativeHelperDevice() {
    }

    public static String getHdcpLevelSupport() {
        String setting = System.getProperty("tvapp.hdcpLevel");
        if (setting != null) {
            return setting;
        }
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            String level = mediaDrm.getPropertyString("hdcpLevel");
            Matcher matcher = HDCP_VERSION.matcher(level == null ? "" : level);
            return matcher.find() ? matcher.group(1) : "0";
        } catch (Exception | LinkageError e) {
            return "0";
        } finally {
            if (mediaDrm != null) {
                mediaDrm.release();
            }
        }
    }

    public static String generateRequestInfo() {
        return "";
    }

    public static long newObj(long sessionId) {
        throw new UnsupportedOperationException("No sigma cipher on this device");
    }

    public static void delObj(long cipherPtr) {
        throw new UnsupportedOperationException("No sigma cipher on this device");
    }

    public static void reset(long cipherPtr) {
        throw new UnsupportedOperationException("No sigma cipher on this device");
    }

    public static void setKeyIv(long cipherPtr, byte[] key, long sessionId) {
        throw new UnsupportedOperationException("No sigma cipher on this device");
    }

    public static byte[] doUpdate(long cipherPtr, byte[] data, int offset, int length) {
        throw new UnsupportedOperationException("No sigma cipher on this device");
    }

    public static byte[] doFinal(long cipherPtr) {
        throw new UnsupportedOperationException("No sigma cipher on this device");
    }

    public static void logInfo(long cipherPtr) {
        throw new UnsupportedOperationException("No sigma cipher on this device");
    }
}
