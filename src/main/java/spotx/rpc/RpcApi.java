/*
 * Turns ad player commands into RPC requests over RpcTransport and blocks for each reply. Control
 * and set commands carry the prefixes "control." and "set.", wait up to 5 seconds and report
 * success as a boolean; "get.ads" and "get.config" wait up to 15 seconds, send a body assembled by
 * buildRequest from device, app, consent and player data, and throw exceptions on failure.
 * Environment supplies device IDs, location, app info, the activity and the VPI list, while the
 * transport supplies the user agent and delivery.
 */
package spotx.rpc;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brarevio.v4.SpotXRequest;
import com.brarevio.v4.datamodel.SPXConfig;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXException;
import com.brarevio.v4.exceptions.SPXNoAdsException;
import com.brarevio.v4.exceptions.SPXRpcException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.Environment;
import geo.GeoCache;
import info.AppInfo;
import info.ConsentInfo;
import info.DeviceIds;
import util.Logger2;
import util.ResultFuture;

public class RpcApi {

    private static final String logTag = "a";
    private final RpcTransport transport;
    private final Environment environment;

    public RpcApi(Environment environment, RpcTransport transport) {
        this.environment = environment;
        this.transport = transport;
    }

    /**
     * Blocks the caller for up to 5000 ms; a null data becomes empty params inside RpcMessage.
     * Success needs both no error on the future and a non-null reply, and interruption, execution
     * failure or timeout are logged and return false instead of throwing.
     */
    private boolean sendControl(String name, JSONObject data) {
        RpcMessage rpcMessage = new RpcMessage("control." + name, data);
        ResultFuture<RpcMessage, SPXException> result = transport.sendRequest(rpcMessage);
        try {
            rpcMessage = result.get(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger2.logError(logTag, "Failed to send control." + name);
            return false;
        }
        return result.getError() == null && rpcMessage != null;
    }

    /**
     * Same wait and success rule as sendControl, under the "set." prefix.
     */
    private boolean sendSet(String name, JSONObject data) {
        RpcMessage rpcMessage = new RpcMessage("set." + name, data);
        ResultFuture<RpcMessage, SPXException> result = transport.sendRequest(rpcMessage);
        try {
            rpcMessage = result.get(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger2.logError(logTag, "Failed to send set." + name);
            return false;
        }
        return result.getError() == null && rpcMessage != null;
    }

    private JSONObject buildBasicRequest(SpotXRequest spotXRequest) {
        return buildRequest(spotXRequest, null);
    }

    /**
     * Each section is built in its own try block, so a JSON failure in one is logged and leaves
     * that section partly filled rather than aborting the request; only a failure while assembling
     * the top-level object returns null. cap_waterfall_metadata may be null.
     */
    private JSONObject buildRequest(SpotXRequest spotXRequest, HashMap<String, List<String>> cap_waterfall_metadata) {
        DeviceIds ids = environment.getDeviceIds();

        JSONObject device = new JSONObject();
        try {
            device.put("ifa", ids.getAdvertisingId());
            device.put("ua", transport.getUserAgent());
            device.put("lang", Locale.getDefault().getLanguage());
            device.put("make", Build.MANUFACTURER);
            device.put("model", Build.MODEL);
            device.put("os", "Android");
            device.put("osv", Build.VERSION.RELEASE);
            device.put("dnt", ids.isLimitAdTracking());
            device.put("lmt", ids.isLimitAdTracking());

            Environment context = environment;
            GeoCache geoCache = context.getGeoCache();
            Location location = geoCache.getLocation();
            JSONObject geo = new JSONObject();
            // Country is sent only when a location is also known, so a cached country without a
            // location still yields null; JSONObject.NULL keeps every geo key present as JSON null
            // instead of dropping it, and type is set only alongside real coordinates.
            geo.put("country", location == null || geoCache.getCountry() == null ? JSONObject.NULL : geoCache.getCountry());
            geo.put("lat", location == null ? JSONObject.NULL : location.getLatitude());
            geo.put("lon", location == null ? JSONObject.NULL : location.getLongitude());
            geo.put("type", location == null ? JSONObject.NULL : 1);
            device.put("geo", geo);
        } catch (JSONException e) {
            Logger2.logError(logTag, "Failed to create device JSON");
        }

        JSONObject app = new JSONObject();
        try {
            Environment context = environment;
            AppInfo apps = context.getAppInfo();
            JSONObject ext = new JSONObject();
            JSONObject sdk = new JSONObject();
            sdk.put("ver", AppInfo.getSdkVersion());
            sdk.put("name", AppInfo.getSdkName());
            ext.put("spotxsdk", sdk);
            app.put("ext", ext);

            app.put("bundle", apps.getBundle());
            app.put("uid", apps.getId());
            app.put("ver", apps.getVersion());
            app.put("name", apps.getName());
            app.put("id", apps.getId());
        } catch (JSONException | NumberFormatException e) {
            Logger2.logError(logTag, "Failed to create app JSON");
        }

        JSONObject imp = new JSONObject();
        JSONObject params;

        try {
            // params starts from the request's own parameter JSON and gains placement, platform,
            // VPI and consent fields; the gdpr and consent keys are added only when ConsentInfo
            // returns non-null.
            params = spotXRequest.getParamJSON();
            params.put("placement_type", spotXRequest.placementType);
            params.put("platform_type", "android");
            params.put("vpi", new JSONArray(Arrays.asList(environment.getVpiList())));

            ConsentInfo consent = new ConsentInfo(environment);
            String gdpr = consent.getGdpr();
            if (gdpr != null) {
                params.put("regs[gdpr]", gdpr);
            }
            String consentStr = consent.getConsent();
            if (consentStr != null) {
                params.put("user[consent]", consentStr);
            }
        } catch (JSONException | NumberFormatException e) {
            Logger2.logError(logTag, "Failed to create param JSON");
            // Replacing params discards any fields already added before the failure.
            params = new JSONObject();
        }

        JSONObject custom = null;
        try {
            custom = spotXRequest.getCustomJSON();

            // Player size is computed only when the custom JSON lacks either dimension, and then
            // both are overwritten; an existing pair is sent as given.
            if (!custom.has("player_width") || !custom.has("player_height")) {
                float density = 1;
                int displayWidth = 640;
                int displayHeight = 480;
                int vw = spotXRequest.playerWidth;
                int vh = spotXRequest.playerHeight;

                Activity activity = environment.getActivity();
                if (activity != null) {
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        DisplayMetrics dm = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(dm);
                        density = dm.density;
                        displayWidth = (int) (dm.widthPixels / density);
                        displayHeight = (int) (dm.heightPixels / density);
                    }
                }

                // Player pixels are divided by density, so a 1080x1920 px player at density 3.0
                // becomes 360x640. If either result is below 20, the display size in the same
                // units is used instead, or 640x480 when there is no activity or WindowManager.
                vw = (int) (vw / density);
                vh = (int) (vh / density);

                if (vw < 20 || vh < 20) {
                    vw = displayWidth;
                    vh = displayHeight;
                }

                custom.put("player_width", vw);
                custom.put("player_height", vh);
            }

            // Each metadata list becomes a JSON array and overwrites any custom key with the same
            // name.
            if (cap_waterfall_metadata != null) {
                for (Map.Entry<String, List<String>> entry : cap_waterfall_metadata.entrySet()) {
                    custom.put(entry.getKey(), new JSONArray(entry.getValue()));
                }
            }
        } catch (JSONException e) {
            Logger2.logError(logTag, "Failed to create custom JSON");
        }

        JSONObject playback = null;
        try {
            playback = spotXRequest.getPlaybackJSON();
            // The advertising ID type goes into the playback section, while the ID itself is sent
            // under device as "ifa".
            playback.put("device[ifatype]", ids.getAdvertisingIdType());
        } catch (JSONException e) {
            Logger2.logError(logTag, "Failed to create playback JSON");
        }

        // custom or playback stay null if their getters threw, and putting a null value with
        // org.json removes that key, so the section is left out.
        try {
            JSONObject request = new JSONObject();

            request.put("apikey", spotXRequest.apiKey);

            request.put("params", params);
            request.put("custom", custom);
            request.put("playback", playback);

            request.put("app", app);
            request.put("imp", imp);
            request.put("device", device);
            return request;
        } catch (JSONException e) {
            Logger2.logError(logTag, "Failed to create request JSON");
        }
        return null;
    }

    public boolean sendClose() {
        return sendControl("close", null);
    }

    /**
     * Waits up to 15000 ms. A transport failure becomes SPXRpcException, an error set on the
     * future is rethrown unchanged, and a reply without a usable "data" object becomes
     * SPXNoAdsException.
     */
    public SpotXAdGroup fetchAds(SpotXRequest spotXRequest) throws SPXException {
        RpcMessage rpcMessage = new RpcMessage("get.ads", buildBasicRequest(spotXRequest));
        ResultFuture<RpcMessage, SPXException> result = transport.sendRequest(rpcMessage);
        try {
            rpcMessage = result.get(15000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger2.logError(logTag, "Failed to send get.ads");
            throw new SPXRpcException(e);
        }

        if (result.getError() != null)
            throw result.getError();

        try {
            JSONObject body = rpcMessage.result;
            return new SpotXAdGroup(body.getJSONObject("data"));
        } catch (NullPointerException | JSONException e) {
            Logger2.logError(logTag, "Unable to get.ads");
            throw new SPXNoAdsException(e);
        }
    }

    /**
     * Same flow as fetchAds with the "get.config" method, except that a bad reply body raises
     * SPXRpcException rather than SPXNoAdsException.
     */
    public SPXConfig fetchConfig(SpotXRequest spotXRequest) throws SPXException {
        RpcMessage rpcMessage = new RpcMessage("get.config", buildBasicRequest(spotXRequest));
        ResultFuture<RpcMessage, SPXException> result = transport.sendRequest(rpcMessage);
        try {
            rpcMessage = result.get(15000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Logger2.logError(logTag, "Failed to send get.config");
            throw new SPXRpcException(e);
        }

        if (result.getError() != null)
            throw result.getError();

        try {
            JSONObject body = rpcMessage.result;
            return new SPXConfig(body.getJSONObject("data"));
        } catch (NullPointerException | JSONException e) {
            Logger2.logError(logTag, "Unable to get.config");
            throw new SPXRpcException(e);
        }
    }

    public boolean sendPause() {
        return sendControl("pause", null);
    }

    public boolean sendPlay() {
        return sendControl("play", null);
    }

    public boolean sendResume() {
        return sendControl("resume", null);
    }

    /**
     * Returns false without sending anything if the JSON cannot be built.
     */
    public boolean sendClip(String type, String url) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("url", url);
            return sendSet("clip", data);
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * Returns false without sending anything if the JSON cannot be built.
     */
    public boolean sendVisibility(boolean isVisible) {
        try {
            JSONObject data = new JSONObject();
            data.put("isVisible", isVisible);
            return sendSet("visibility", data);
        } catch (JSONException ignored) {
        }
        return false;
    }

    public void disconnect() {
        transport.close();
    }

    /**
     * The flag is nested one level down, as params.data.skipAll, unlike the flat params that
     * sendClip and sendVisibility send.
     */
    public boolean sendSkip(boolean all) {
        JSONObject jo = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("skipAll", all);
            jo.put("data", data);
        } catch (JSONException ignored) {
        }
        return sendControl("skip", jo);
    }

    public boolean sendStart() {
        return sendControl("start", null);
    }

    public boolean sendStop() {
        return sendControl("stop", null);
    }
}
