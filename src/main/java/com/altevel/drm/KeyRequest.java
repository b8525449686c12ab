package com.altevel.drm;

/**
 * A key request of a native sigma DRM session, as NativeHelper.getKeyRequest returns it.
 */
public class KeyRequest {
}
