/*
 * Wraps one native cipher object, reached through a handle from NativeHelper, and counts the bytes
 * that pass in and out of it. The constructor creates the native object for a session id, and
 * setKey resets it and loads key bytes. After that, update takes ciphertext chunks and finish
 * returns the last output. The handle is released in finalize.
 */
package com.altevel.drm;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class CipherSession {
    private boolean started = false;
    private long outputBytes = 0;
    private long inputBytes = 0;
    /**
     * Handle returned by newObj. Every native call in this class passes it, and finalize frees it.
     */
    private long nativeHandle;
    private long sessionId;

    public CipherSession(long sessionId) {
        this.sessionId = sessionId;
        nativeHandle = NativeHelper.newObj(sessionId);
    }

    public void setKey(byte[] keyBytes) {
        NativeHelper.reset(nativeHandle);
        NativeHelper.setKeyIv(nativeHandle, keyBytes, sessionId);
    }

    @Override
    protected void finalize() throws Throwable {
        NativeHelper.delObj(nativeHandle);
        super.finalize();
    }

    public byte[] finish() throws IllegalBlockSizeException, BadPaddingException {
        byte[] bytes = NativeHelper.doFinal(nativeHandle);
        if (bytes != null) {
            outputBytes += bytes.length;
        }
        return bytes;
    }

    public byte[] update(byte[] data, int offset, int length) {
        if (!started) {
            started = true;
        }

        // inputBytes is zero only before the first chunk with a nonzero length, so logInfo runs
        // once, after that first real update. A zero-length call leaves it pending.
        boolean firstUpdate = inputBytes == 0;
        inputBytes += length;

        byte[] out = NativeHelper.doUpdate(nativeHandle, data, offset, length);
        if (firstUpdate) {
            NativeHelper.logInfo(nativeHandle);
        }

        if (out != null) {
            outputBytes += out.length;
        }
        return out;
    }
}
