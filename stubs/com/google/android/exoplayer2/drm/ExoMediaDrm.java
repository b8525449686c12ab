// Stand-in for ExoPlayer 2.9.6 ExoMediaDrm: a DRM scheme's media drm (the members the app uses).
package com.google.android.exoplayer2.drm;

/**
 * ExoPlayer's interface declares many more members, such as openSession and getKeyRequest, where
 * this stub keeps two.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {

    final class KeyRequest {
        private final byte[] data;
        private final String licenseServerUrl;

        public KeyRequest(byte[] data, String licenseServerUrl) {
            this.data = data;
            this.licenseServerUrl = licenseServerUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getLicenseServerUrl() {
            return licenseServerUrl;
        }
    }

    final class ProvisionRequest {
        private final byte[] data;
        private final String defaultUrl;

        public ProvisionRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }

    String getPropertyString(String propertyName);

    void release();
}
