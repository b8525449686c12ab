// Registers the device stand-in (stubs/com/altevel/drm/NativeHelperDevice) as NativeHelper's native methods under Robolectric
// (src/test/resources/robolectric.properties: shadows=com.altevel.drm.ShadowNativeHelper).
package com.altevel.drm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric calls these static methods in place of NativeHelper's native ones. Each passes its
 * arguments unchanged to the NativeHelperDevice method of the same name and returns that method's
 * result, so the calls never reach native code.
 */
@Implements(NativeHelper.class)
public class ShadowNativeHelper {
    @Implementation
    protected static String getHdcpLevelSupport() {
        return NativeHelperDevice.getHdcpLevelSupport();
    }

    @Implementation
    protected static String generateRequestInfo() {
        return NativeHelperDevice.generateRequestInfo();
    }

    /**
     * The long from newObj is passed through as is; what it refers to is up to NativeHelperDevice.
     */
    @Implementation
    protected static long newObj(long sessionId) {
        return NativeHelperDevice.newObj(sessionId);
    }

    @Implementation
    protected static void delObj(long cipherPtr) {
        NativeHelperDevice.delObj(cipherPtr);
    }

    @Implementation
    protected static void reset(long cipherPtr) {
        NativeHelperDevice.reset(cipherPtr);
    }

    @Implementation
    protected static void setKeyIv(long cipherPtr, byte[] key, long sessionId) {
        NativeHelperDevice.setKeyIv(cipherPtr, key, sessionId);
    }

    /**
     * offset and length are forwarded without checks; any range handling belongs to
     * NativeHelperDevice.
     */
    @Implementation
    protected static byte[] doUpdate(long cipherPtr, byte[] data, int offset, int length) {
        return NativeHelperDevice.doUpdate(cipherPtr, data, offset, length);
    }

    @Implementation
    protected static byte[] doFinal(long cipherPtr) {
        return NativeHelperDevice.doFinal(cipherPtr);
    }

    @Implementation
    protected static void logInfo(long cipherPtr) {
        NativeHelperDevice.logInfo(cipherPtr);
    }
}
