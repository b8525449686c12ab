package app.player;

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
 * License callback of the "multidrm" scheme: key requests go to the given license URL (Widevine or PlayReady)
 * with the user, session (join token), merchant and app ids as base64 JSON in the "custom-data" header, plus
 * any key request properties set by the caller.
 */
public class MultiDrmLicenseCallback implements MediaDrmCallback {
    private final HttpMediaDrmCallback httpCallback;

    public MultiDrmLicenseCallback(String licenseUrl, HttpDataSource.Factory dataSourceFactory, String userId,
                                   String joinToken, String mID, String appId) {
        httpCallback = new HttpMediaDrmCallback(licenseUrl, true, dataSourceFactory);
        JSONObject customData = new JSONObject();
        try {
            customData.put("userId", userId);
            customData.put("sessionId", joinToken);
            customData.put("merchantId", mID);
            customData.put("appId", appId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        httpCallback.setKeyRequestProperty("custom-data", Base64.encodeToString(
                customData.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    public void setKeyRequestProperty(String name, String value) {
        httpCallback.setKeyRequestProperty(name, value);
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        return httpCallback.executeProvisionRequest(uuid, request);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        return httpCallback.executeKeyRequest(uuid, request);
    }
}
