/*
 * Turns one channel response into a player launch. It logs the watch event and saves the last
 * channel. It then takes the first entry of data.sourceModes, rejects it if its DRM type is
 * unsupported, and gathers its URL, DRM, start-over and current-program fields. When that mode has
 * an ssaiConfig, the gathered values go into a PlaySourceCallback handed to
 * AdTrackingManager.init, and the launch goes on from there; otherwise the player activity is
 * started right here with the values as intent extras. Failures report false with code 404 to the
 * optional callback and show a toast.
 */
package app.channel;

import android.content.Intent;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.res.StringIds;
import app.tracking2.AdTrackingManager;
import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.PlayerActivity;

/**
 * Reads a channel response and opens the player, either directly or after an
 * ad tracking session when the source has an SSAI config.
 */
class ChannelLaunchTask implements Runnable {
    /**
     * The task never branches on either flag; isFirstOpen and isReload are only copied into the
     * player intent.
     */
    final boolean isFirstOpen;
    /**
     * May be null; each failure path checks it before calling, and a successful direct launch
     * never calls it.
     */
    final ResponseCallback responseCallback;
    final ResponseInfo responseInfo;
    final JsonObject response;
    final boolean isReload;

    ChannelLaunchTask(JsonObject res, boolean isFirstOpen, boolean isReload, ResponseCallback callback, ResponseInfo responseInfo) {
        this.response = res;
        this.isFirstOpen = isFirstOpen;
        this.isReload = isReload;
        this.responseCallback = callback;
        this.responseInfo = responseInfo;
    }

    @Override
    public void run() {
        // Logged only; the value is read again further down, where a missing key defaults to v1.
        if (response.hasKey("sourceVersion")) {
            String sourceVersion = response.getString("sourceVersion");
            ChannelPlayer.log("sourceVersion " + sourceVersion);
        }

        String responeObjData = response.toString();
        // A response without a data object ends the task with no callback, toast or launch.
        JsonObject data = response.getObject("data");
        if (data != null) {
            String channelId = data.getString("channelId");
            // The watch event and the channelLast preference are written before any source or DRM
            // check, so both remain even when the launch fails below.
            ActivityEventReporter.addEvent("watch", "play", "live", channelId);
            String channelName = data.getString("channelName");
            TvHelper.savePrefGlobal("channelLast", channelId);

            ChannelCache chc = ChannelCache.getInstance();
            // The position the channel holds in ChannelCache, passed to the player unchanged.
            int pressedIndex = chc.getPressedIndex(channelId);
            // A missing sourceVersion counts as v1; only the exact string v2 switches the token
            // key and the interactive handling further down.
            String sourceVersion = response.hasKey("sourceVersion") ? response.getString("sourceVersion") : "v1";
            // get source modes
            JsonObject sourceModes = data.getObject("sourceModes");
            // Filled only when the first mode has a non-empty sources object; in this file it is
            // only passed on to the SSAI callback.
            String strSources = "";
            // dung de get sourceId
            String sourceId = "";
            // get base drm
            JsonObject baseDrmInfo = data.getObject("baseDrmInfo");
            // get current program
            JsonObject currentProgram = data.getObject("currentProgram");
            // Program fields default to empty strings and 0 percent when currentProgram is absent
            // or lacks a key.
            String startTime = "";
            String endTime = "";
            int progressPercent = 0;
            String programSub = "";

            // Only the first source mode is ever used. An absent or empty sourceModes ends the
            // task silently: no callback, toast or player.
            if (sourceModes != null && sourceModes.size() > 0) {
                JsonObject src = sourceModes.getObjectAt(0);
                JsonObject sources = src.getObject("sources");
                String spilotId = "";
                String src_url = "";
                String drmInfo= "";
                // Without sources, src_url, drmInfo and spilotId stay empty; in the direct branch
                // the empty URL leads to the Source Not Found failure.
                if (sources != null && sources.size() > 0) {
                    strSources = sources.toString();
                    // Only the first source's url is played; the whole sources object still
                    // travels along as JSON.
                    src_url = sources.getObjectAt(0).getString("url");
                    JsonObject src_0 = sourceModes.getObjectAt(0);
                    JsonObject drm_obj = src_0.getObject("drmInfo");
                    JsonObject spilot = src_0.getObject("spilot");
                    // An spilot object without an id yields an empty id, the same as no spilot at
                    // all.
                    spilotId = (spilot != null && spilot.hasKey("id")) ? spilot.getString("id") : "";
                    if (drm_obj != null) {
                        // An unsupported DRM type stops the launch here with a toast and reports
                        // failure to the caller; no player is opened.
                        if (!DrmSupport.isSupportCached(drm_obj.getString("drmType"))) {
                            if (responseCallback != null) {
                                // The same 404 code is used for a missing source, so a caller
                                // cannot tell a DRM rejection apart by code alone.
                                responseCallback.onResponse(false, 404, responseInfo, response);
                            }
                            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.DRM_NOT_SUPPORTED));
                            return;
                        }
                        // Expiry becomes an absolute time in milliseconds before serialising, so
                        // drmInfo carries drmExpire: with the default 86400 seconds, drmExpire =
                        // now + 86,400,000.
                        int expire = drm_obj.getIntOrDefault("expire", 86400);
                        drm_obj.put("drmExpire", System.currentTimeMillis() + (expire * 1000));
                        drmInfo = drm_obj.toString();
                    }
                }

                //get sourceId
                sourceId = sourceModes.getObjectAt(0).getString("id");
                String qualityName = sourceModes.getObjectAt(0).getString("name");
                String qualityId = sourceModes.getObjectAt(0).getString("id");
                // Start-over defaults when the block or a key is missing: startDuration -1,
                // queryKeyName empty, minSeconds 30.
                int startDuration = -1;
                String queryKeyName = "";
                int minSeconds = 30;
                if (sourceModes.getObjectAt(0).hasKey("startOver") && sourceModes.getObjectAt(0).getObject("startOver") != null) {
                    JsonObject jsonObjectStartOver = sourceModes.getObjectAt(0).getObject("startOver");
                    if (jsonObjectStartOver.hasKey("startDuration")) {
                        startDuration = jsonObjectStartOver.getInt("startDuration");
                    }
                    if (jsonObjectStartOver.hasKey("queryKeyName")) {
                        queryKeyName = jsonObjectStartOver.getString("queryKeyName");
                    }
                    if (jsonObjectStartOver.hasKey("minSeconds")) {
                        minSeconds = jsonObjectStartOver.getInt("minSeconds");
                    }
                }

                // get thong tin current program
                if (currentProgram != null) {

                    if (currentProgram.hasKey("name")) {
                        programSub = currentProgram.getString("name");
                    }
                    if (currentProgram.hasKey("startTime")) {
                        startTime = currentProgram.getString("startTime");
                    }
                    if (currentProgram.hasKey("endTime")) {
                        endTime = currentProgram.getString("endTime");
                    }
                    if (currentProgram.hasKey("progressPercent")) {
                        progressPercent = currentProgram.getInt("progressPercent");
                    }
                }
                //-- START: [ready SDK] Get ssaiConfig
                JsonObject ssai = sourceModes.getObjectAt(0).getObject("ssaiConfig");
                // With an ssaiConfig the player is not started here; all gathered values go to the
                // callback and the launch continues when AdTrackingManager.init reports back. The
                // interval is 10 when the key is absent; when the key is present it is read with
                // -1 as the getIntOrDefault fallback.
                if (ssai != null) {
                    int time = 10;
                    if (ssai.hasKey("intervalTrackingSeconds")) {
                        time = ssai.getIntOrDefault("intervalTrackingSeconds", -1);
                    }
                    final int finalTime = time;
                    final String fDrmInfo = drmInfo;
                    final String ffSpilotId = spilotId, fSourceId = sourceId;
                    int finalProgressPercent = progressPercent;
                    AdTrackingManager.getInstance().init(src_url, new PlaySourceCallback(this, channelId, data, pressedIndex, channelName, sourceVersion, programSub, startTime, endTime, finalProgressPercent, qualityName, qualityId, sourceModes, baseDrmInfo, strSources, finalTime, ffSpilotId, startDuration, queryKeyName, minSeconds, fDrmInfo, fSourceId)
                    );
                } else {
                    // A non-empty URL is required for a direct launch; an empty one goes to the
                    // failure branch at the end.
                    if (src_url.length() > 0) {
                        Intent i = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
                        i.putExtra("id", channelId);
                        // Integer flags in data become booleans: only the value 1 gives true, and
                        // a missing key gives false.
                        i.putExtra("akamaiAnalytic", data.getIntOrDefault("akamaiAnalytic", 0) == 1);
                        i.putExtra("assetId", data.getStringOrDefault("assetId", ""));
                        i.putExtra("streamRootP2P", data.getIntOrDefault("streamRootP2P", 0) == 1);
                        i.putExtra("muxId", data.getStringOrDefault("muxId", ""));
                        i.putExtra("p2p", data.getIntOrDefault("p2p", 0) == 1);
                        i.putExtra("shls", data.getIntOrDefault("shls", 0) == 1);
                        i.putExtra("pressedIndex", pressedIndex);
                        i.putExtra("name", channelName);
                        i.putExtra("showInfo", true);
                        i.putExtra("url", src_url);
                        // isFirstOpen is sent as the string "1" or "0" on this path.
                        i.putExtra("isFirstOpen", isFirstOpen ? "1" : "0");
                        i.putExtra("sourceVersion", sourceVersion);
                        i.putExtra("thumbnail", data.getString("thumbnail"));
                        i.putExtra("programSub", programSub);
                        i.putExtra("startTime", startTime);
                        i.putExtra("endTime", endTime);
                        i.putExtra("progress", progressPercent);
                        i.putExtra("qualityName", qualityName);
                        i.putExtra("qualityId", qualityId);
                        // The complete sourceModes list is sent, not only the first mode that was
                        // chosen.
                        i.putExtra("sourceModes", sourceModes.toString());

                        if (baseDrmInfo != null) {
                            i.putExtra("baseDrm", baseDrmInfo.toString());
                        }
                        // Re-reads the first mode's sources through data; the extra is added only
                        // when that mode has a sources key.
                        if (data.hasKey("sourceModes") && data.getObject("sourceModes").getObjectAt(0).hasKey("sources")) {
                            i.putExtra("sources", data.getObject("sourceModes").getObjectAt(0).getObject("sources").toString());
                        }

                        if (data.hasKey("kplusValidation")) {
                            i.putExtra("kplusValidation", data.getObject("kplusValidation").toString());
                        }
                        i.putExtra("idSPilot", spilotId);

                        if (data.hasKey("isP2P")) {
                            i.putExtra("isP2P", data.getInt("isP2P"));
                        }

                        i.putExtra("startDuration", startDuration);
                        i.putExtra("queryKeyName", queryKeyName);
                        i.putExtra("minSeconds", minSeconds);

                        // categories is always present in the intent, as an empty string when data
                        // lacks it.
                        if (data.hasKey("categories")) {
                            String categories = data.getStringOrDefault("categories", "");
                            i.putExtra("categories", categories);
                        } else {
                            i.putExtra("categories", "");
                        }

                        if (data.hasKey("sourceExtra")) {
                            i.putExtra("sourceExtra", data.getObject("sourceExtra").toString());
                        }

                        i.putExtra("isReload", isReload);

                        // For v2 the jwtToken extra carries data.multiScreenToken; for any other
                        // version it carries data.jwtToken. A missing key gives an empty string.
                        if (sourceVersion.equals("v2")) {
                            i.putExtra("jwtToken", data.getStringOrDefault("multiScreenToken", ""));
                        } else {
                            i.putExtra("jwtToken", data.getStringOrDefault("jwtToken", ""));
                        }
                        i.putExtra("drmInfo", drmInfo);
                        i.putExtra("sourceId", sourceId);

                        if (data.hasKey("checkContinueTime")) {
                            i.putExtra("checkContinueTime", data.getInt("checkContinueTime"));
                        }
                        // Them vmap neu co
                        {
                            // The ad tag URL and skip time come from ChannelPlayer static state
                            // and are added on every launch, whatever the response holds.
                            i.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
                            i.putExtra("skipTime", ChannelPlayer.adSkipTime);
                        }
                        if (data.hasKey("guestControl")) {
                            i.putExtra("guestControl", data.getObject("guestControl").toString());
                        }
                        i.putExtra("type", 1);
                        // The token deadline is absolute: with the default requestInterval of 10
                        // seconds, endToken = now + 10,000 ms.
                        i.putExtra("endToken", System.currentTimeMillis() + (data.getIntOrDefault("requestInterval", 10) * 1000));
                        // Both phone display values arrive in seconds and are sent in
                        // milliseconds, e.g. 30 becomes 30,000.
                        i.putExtra("showPhoneInterval", data.getLong("showPhoneInterval") * 1000);
                        i.putExtra("showPhoneTime", data.getLong("showPhoneTime") * 1000);
                        i.putExtra("extension", data.getString("extension"));

                        //-- Put URL for interactive
                        if (sourceVersion.equals("v2")){
                            JsonObject interactiveData = data.getObject("interactiveData");
                            if (interactiveData != null) {
                                i.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                                i.putExtra("interactiveData", interactiveData.toString());
                            }
                            JsonObject interactiveExtraData = data.getObject("interactiveExtraData");
                            ChannelPlayer.log("check interactiveExtraData: " + interactiveExtraData);
                            if (interactiveExtraData != null) {
                                i.putExtra("interactiveExtraData", interactiveExtraData.toString());
                            }
                        } else {
                            if (data.getIntOrDefault("interactive", 0) == 1) {
                                i.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                                i.putExtra("interactiveData", data.getObject("interactiveData").toString());
                            }
                        }
                        //-- Flag clear top activity
                        if (ScreenScaler.activity instanceof PlayerActivity) {
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        ScreenScaler.activity.startActivity(i);
                        ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
                    } else {
                        // An empty URL hides the loading indicator, reports 404 to the callback,
                        // files a Source Empty view report and shows Source Not Found.
                        ChannelPlayer.hideLoading();
                        if (responseCallback != null) {
                            responseCallback.onResponse(false, 404, responseInfo, response);
                        }
                        ChannelPlayer.reportView(channelId, "Source Empty", "");
                        ChannelPlayer.log("Call channel " + channelId + " fail, src empty");
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.SOURCE_NOT_FOUND));
                    }
                }
            }
        }
    }
}
