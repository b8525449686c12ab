package com.altevel.drm;

/**
 * A provisioning request of the native sigma DRM, as NativeHelper.getProvisionRequest returns it.
 */
public class ProvisionRequest {
}
