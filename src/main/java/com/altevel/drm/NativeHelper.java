/*
 * Declares static native methods in three groups. One group covers cipher handles: create, reset,
 * set key, update, final, log and delete. Another covers DRM session handles for key and
 * provisioning requests and responses. The last holds two queries without a handle, for request
 * info and HDCP level support. All but those two take or return a long handle.
 */
package com.altevel.drm;

public class NativeHelper {
    /**
     * CipherSession passes its session id here and keeps the result as its handle.
     */
    public static native long newObj(long jCipherPtr);

    public static native void delObj(long jCipherPtr);

    public static native void reset(long jCipherPtr);

    public static native boolean isRequireKey(String str, long jCipherPtr);

    public static native boolean isRequireProvision(String str, long jCipherPtr);

    /**
     * CipherSession passes its cipher handle as the first argument and its session id as the last.
     */
    public static native void setKeyIv(long jKeyRequestPtr, byte[] bArr, long jCipherPtr);

    public static native byte[] doUpdate(long jCipherPtr, byte[] bArr, int i, int i2);

    public static native byte[] doFinal(long jCipherPtr);

    public static native void logInfo(long jCipherPtr);

    public static native void provideKeyResponse(byte[] bArr, long jDrmPtr);

    public static native void provideProvisionResponse(byte[] bArr, long jDrmPtr);

    public static native void releaseSession(long jDrmPtr);

    public static native long createNewSession();

    public static native KeyRequest getKeyRequest(long jDrmPtr);

    public static native ProvisionRequest getProvisionRequest(long jDrmPtr);

    public static native String generateRequestInfo();

    public static native String getHdcpLevelSupport();
}
