package com.altevel.qnetdrmtoday;

import android.util.Base64;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The DRM callback SdkQnet builds for one piece of content: it sends the Widevine key and provisioning requests
 * to the DRMtoday license proxy (sandbox or production), with the user, session and merchant as DRMtoday custom
 * data, and tells the license callback before and after each license fetch.
 */
public class QnetCallbackRequest implements MediaDrmCallback {

    /**
     * Told when a license fetch starts and when it has finished.
     */
    public interface LicenseCallback {
        void onFetchingLicense();

        void onFetchedLicense();
    }

    static final String LICENSE_URL = "https://lic.drmtoday.com/license-proxy-widevine/cenc/?specConform=true";
    static final String SANDBOX_LICENSE_URL = "https://lic.staging.drmtoday.com/license-proxy-widevine/cenc/?specConform=true";

    private final String contentId;
    private final String uri;
    private final HttpDataSource.Factory dataSourceFactory;
    private LicenseCallback licenseCallback;
    private Boolean sandbox = Boolean.FALSE;
    private String merchant;
    private String operatorId;

    public QnetCallbackRequest(String contentId, String uri, HttpDataSource.Factory dataSourceFactory) {
        this.contentId = contentId;
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setLicenseCallback(LicenseCallback licenseCallback) {
        this.licenseCallback = licenseCallback;
    }

    public void setSandbox(Boolean sandbox) {
        this.sandbox = sandbox;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        return newHttpCallback().executeProvisionRequest(uuid, request);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        if (licenseCallback != null) {
            licenseCallback.onFetchingLicense();
        }
        try {
            return newHttpCallback().executeKeyRequest(uuid, request);
        } finally {
            if (licenseCallback != null) {
                licenseCallback.onFetchedLicense();
            }
        }
    }

    /**
     * The license URL follows the sandbox flag; the custom data names the user (contentId), the session (uri)
     * and, when set, the merchant.
     */
    private HttpMediaDrmCallback newHttpCallback() throws JSONException {
        HttpMediaDrmCallback callback = new HttpMediaDrmCallback(
                Boolean.TRUE.equals(sandbox) ? SANDBOX_LICENSE_URL : LICENSE_URL, true, dataSourceFactory);
        JSONObject customData = new JSONObject();
        customData.put("userId", contentId);
        customData.put("sessionId", uri);
        if (merchant != null) {
            customData.put("merchant", merchant);
        }
        callback.setKeyRequestProperty("dt-custom-data", Base64.encodeToString(
                customData.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return callback;
    }
}
