/*
 * Turns a channel-play response into a launch of the player screen, or into a failure report when
 * the stream cannot be played. run() reads the "data" object and only the first entry of its
 * "sourceModes" list, taking the stream URL, DRM details, start-over settings and current-program
 * details from it. If that entry has an "ssaiConfig", launching is handed to
 * AdTrackingManager.init together with a SourceLoadCallback that carries every value gathered
 * here. Otherwise an Intent is built and started directly. An unsupported DRM type or an empty URL
 * ends with hideLoading, a false/404 callback and a toast.
 */
package app.channel;

import android.content.Intent;

import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.PlayerActivity;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.res.StringIds;
import app.tracking2.AdTrackingManager;

/**
 * Runnable that does all its work in one run() call; the fields only carry its inputs.
 */
final class ChannelPlayLauncher implements Runnable {

        /**
         * Full response: playback fields come from its "data" child, while "sourceVersion" is read
         * at the top level, and this same object is returned to the callback on failure.
         */
        final JsonObject json;
        /**
         * Sent to the player as the string "1" or "0", not as a boolean.
         */
        final boolean isFirstOpen;
        final boolean isReload;
        /**
         * May be null; it is only called on the failure paths, always with false and 404.
         */
        final ResponseCallback callback;
        final ResponseInfo info;

        ChannelPlayLauncher(JsonObject json, boolean isFirstOpen,
                boolean isReload, ResponseCallback callback,
                ResponseInfo info) {
            this.json = json;
            this.isFirstOpen = isFirstOpen;
            this.isReload = isReload;
            this.callback = callback;
            this.info = info;
        }

        /**
         * Returns without doing anything, and without calling the callback, when "data" is missing
         * or "sourceModes" is null or empty.
         */
        @Override
        public void run() {
            json.toString();
            JsonObject data = json.getObject("data");
            if (data != null) {
                String channelId = data.getString("channelId");
                // The watch event, the saved last channel and the pressed index are handled before
                // any source check, so they take effect even when playback later fails.
                ActivityEventReporter.addEvent("watch", "play", "live", channelId);
                String channelName = data.getString("channelName");
                TvHelper.savePrefGlobal("channelLast", channelId);
                int pressedIndex = ChannelCache.getInstance().getPressedIndex(channelId);
                // Kept as "v1" when the response has no "sourceVersion"; only the exact value "v2"
                // changes the token and interactive handling further down.
                String sourceVersion = "v1";
                if (json.has("sourceVersion")) {
                    sourceVersion = json.getString("sourceVersion");
                }
                JsonObject sourceModes = data.getObject("sourceModes");
                JsonObject baseDrm = data.getObject("baseDrmInfo");
                JsonObject currentProgram = data.getObject("currentProgram");
                // Only the first source mode is used, and any others are ignored here, though the
                // full list is still forwarded to the player.
                if (sourceModes != null && sourceModes.length() > 0) {
                    JsonObject sources = sourceModes.get(0).getObject("sources");
                    JsonObject spilot = sourceModes.get(0).getObject("spilot");
                    String idSPilot = "";
                    if (spilot != null && spilot.has("id")) {
                        idSPilot = spilot.getString("id");
                    }
                    String url = "";
                    String srcMode = "";
                    String drmInfo = "";
                    // Without a non-empty "sources" list the url stays "" and the code ends in the
                    // empty-URL failure below, not in the DRM check.
                    if (sources != null && sources.length() > 0) {
                        srcMode = sources.toString();
                        url = sources.get(0).getString("url");
                        //check Drm Support
                        JsonObject drmInfoJsonObject = sourceModes.get(0).getObject("drmInfo");
                        if (drmInfoJsonObject != null) {
                            String drmInfoType = drmInfoJsonObject.getString("drmType");
                            if (DrmSupport.isSupportCached(drmInfoType)) {
                                // "expire" is in seconds and defaults to 86400, one day; for
                                // expire 3600 the stored "drmExpire" is the current millisecond
                                // time plus 3,600,000.
                                int ttl = drmInfoJsonObject.getInt("expire", 60 * 60 * 24);
                                drmInfoJsonObject.put("drmExpire", System.currentTimeMillis()+(ttl*1000));
                                drmInfo = drmInfoJsonObject.toString();
                            } else {
                                // An unsupported DRM type hides loading, reports failure to the
                                // caller and returns right after the toast.
                                ChannelPlayer.hideLoading();
                                if (callback != null) {
                                    callback.onResponse(false, 404, info, json);
                                }
                                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                                return;
                            }
                        }
                    }
                    // sourceId and qualityId are both read from the same "id" key of the first
                    // mode.
                    String sourceId = sourceModes.get(0).getString("id");
                    String qualityName = sourceModes.get(0).getString("name");
                    String qualityId = sourceModes.get(0).getString("id");
                    // Defaults used when "startOver" or its keys are missing: no start duration
                    // (-1), no query key (""), and 40 for minSeconds.
                    int startDuration = -1;
                    String queryKeyName = "";
                    int minSeconds = 40;
                    if (sourceModes.get(0).has("startOver") && sourceModes.get(0).getObject("startOver") != null) {
                        JsonObject startOver = sourceModes.get(0).getObject("startOver");
                        if (startOver.has("startDuration")) {
                            startDuration = startOver.getInt("startDuration");
                        }
                        if (startOver.has("queryKeyName")) {
                            queryKeyName = startOver.getString("queryKeyName");
                        }
                        if (startOver.has("minSeconds")) {
                            minSeconds = startOver.getInt("minSeconds");
                        }
                    }

                    String programSub = "";
                    String startTime = "";
                    String endTime = "";
                    // When there is no current program, these stay "", "", "" and 0.
                    int progress = 0;
                    if (currentProgram != null) {
                        if (currentProgram.has("name")) {
                            programSub = currentProgram.getString("name");
                        }
                        if (currentProgram.has("startTime")) {
                            startTime = currentProgram.getString("startTime");
                        }
                        if (currentProgram.has("endTime")) {
                            endTime = currentProgram.getString("endTime");
                        }
                        if (currentProgram.has("progressPercent")) {
                            progress = currentProgram.getInt("progressPercent");
                        }
                    }
                    // The presence of "ssaiConfig" decides the path: with it, the URL first goes
                    // through an ad-tracking session, and without it the player is started at
                    // once.
                    JsonObject ssaiConfig = sourceModes.get(0).getObject("ssaiConfig");
                    if (ssaiConfig != null) {
                        // Defaults to 10 when the key is absent; if the key is present but cannot
                        // be read as an int, -1 is used.
                        int intervalTrackingSeconds = 10;
                        if (ssaiConfig.has("intervalTrackingSeconds")) {
                            intervalTrackingSeconds = ssaiConfig.getInt("intervalTrackingSeconds", -1);
                        }
                        if (url.length()>0) {
                            // Launching is deferred: the callback receives every parsed value and
                            // this Runnable, so it can read the launch flags and the failure
                            // callback later.
                            AdTrackingManager.getInstance().init(url, new SourceLoadCallback(this, channelId, data, pressedIndex, channelName, sourceVersion, programSub, startTime, endTime, progress, qualityName, qualityId, sourceModes, intervalTrackingSeconds, baseDrm, srcMode, idSPilot, startDuration, queryKeyName, minSeconds, drmInfo, sourceId));
                        } else {
                            //empty url
                            ChannelPlayer.hideLoading();
                            if (callback != null) {
                                callback.onResponse(false, 404, info, json);
                            }
                            // Reported as "Source Empty", so an empty URL is told apart from other
                            // play failures.
                            ChannelPlayer.reportView(channelId, "Source Empty", "");
                            ChannelPlayer.log("Call channel " + channelId + " fail, src empty");

                            ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.channelPlayFailed));
                        }
                    } else {
                        //non use ssai
                        if (url.length()>0) {
                            // The intent carries the whole description of the stream; the player
                            // screen reads every value from these extras.
                            Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
                            intent.putExtra("id", channelId);
                            // Numeric flags in data count as true only when they equal 1; a
                            // missing key defaults to 0, which gives false.
                            intent.putExtra("akamaiAnalytic", data.getInt("akamaiAnalytic", 0) == 1);
                            intent.putExtra("assetId", data.getString("assetId", ""));
                            intent.putExtra("streamRootP2P", data.getInt("streamRootP2P", 0) == 1);
                            intent.putExtra("muxId", data.getString("muxId", ""));
                            intent.putExtra("p2p", data.getInt("p2p", 0) == 1);
                            intent.putExtra("shls", data.getInt("shls", 0) == 1);
                            intent.putExtra("pressedIndex", pressedIndex);
                            intent.putExtra("name", channelName);
                            intent.putExtra("showInfo", true);
                            intent.putExtra("url", url);
                            intent.putExtra("isFirstOpen", isFirstOpen ? "1" : "0");
                            intent.putExtra("sourceVersion", sourceVersion);
                            intent.putExtra("thumbnail", data.getString("thumbnail"));
                            intent.putExtra("programSub", programSub);
                            intent.putExtra("startTime", startTime);
                            intent.putExtra("endTime", endTime);
                            intent.putExtra("progress", progress);
                            intent.putExtra("qualityName", qualityName);
                            intent.putExtra("qualityId", qualityId);
                            // The complete mode list is sent, not just the first entry that was
                            // parsed above.
                            intent.putExtra("sourceModes", sourceModes.toString());
                            if (data.has("kplusValidation")) {
                                intent.putExtra("kplusValidation", data.getObject("kplusValidation").toString());
                            }

                            if(baseDrm!= null) {
                                intent.putExtra("baseDrm", baseDrm.toString());
                            }
                            // Read again from data rather than reused from srcMode, and added only
                            // when the first mode has "sources".
                            if (data.has("sourceModes") && data.getObject("sourceModes").get(0).has("sources")){
                                intent.putExtra("sources", data.getObject("sourceModes").get(0).getObject("sources").toString());
                            }

                            intent.putExtra("idSPilot", idSPilot);
                            if (data.has("isP2P")){
                                intent.putExtra("isP2P", data.getInt("isP2P"));
                            }

                            intent.putExtra("startDuration", startDuration);
                            intent.putExtra("queryKeyName", queryKeyName);

                            intent.putExtra("minSeconds", minSeconds);

                            // Always set, as "" when absent, so the player never finds the key
                            // missing.
                            if (data.has("categories")) {
                                intent.putExtra("categories", data.getString("categories", ""));
                            } else {
                                intent.putExtra("categories", "");
                            }

                            if (data.has("sourceExtra")){
                                intent.putExtra("sourceExtra", data.getObject("sourceExtra").toString());
                            }

                            intent.putExtra("isReload", isReload);
                            // A v2 response takes its token from "multiScreenToken", while any
                            // other version uses "jwtToken"; a missing key gives "".
                            if (sourceVersion.equals("v2")) {
                                intent.putExtra("jwtToken", data.getString("multiScreenToken", ""));
                            } else {
                                intent.putExtra("jwtToken", data.getString("jwtToken", ""));
                            }
                            intent.putExtra("drmInfo", drmInfo);
                            intent.putExtra("sourceId", sourceId);

                            if (data.has("checkContinueTime")) {
                                intent.putExtra("checkContinueTime", data.getInt("checkContinueTime"));
                            }

                            // The ad tag and skip time come from static state on ChannelPlayer,
                            // not from this response.
                            intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
                            intent.putExtra("skipTime", ChannelPlayer.adSkipTime);

                            if (data.has("guestControl")) {
                                intent.putExtra("guestControl", data.getObject("guestControl").toString());
                            }
                            intent.putExtra("type", 1);
                            // The token deadline is in milliseconds: with the default
                            // requestInterval of 10 it is the current time plus 10,000.
                            intent.putExtra("endToken", System.currentTimeMillis() + data.getInt("requestInterval", 10) * 1000);
                            // Both values arrive in seconds and are converted to milliseconds, for
                            // example 30 becomes 30,000.
                            intent.putExtra("showPhoneInterval", data.getLong("showPhoneInterval") * 1000);
                            intent.putExtra("showPhoneTime", data.getLong("showPhoneTime") * 1000);
                            intent.putExtra("extension", data.getString("extension"));

                            // For v2, interactive data is forwarded whenever present;
                            // interactiveExtraData is logged and forwarded only when it is not
                            // null.
                            if (sourceVersion.equals("v2")) {
                                JsonObject interactiveData = data.getObject("interactiveData");
                                if (interactiveData != null) {
                                    intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                                    intent.putExtra("interactiveData", interactiveData.toString());
                                }

                                JsonObject interactiveExtraData = data.getObject("interactiveExtraData");
                                ChannelPlayer.log("check interactiveExtraData: " + interactiveExtraData);
                                if (interactiveExtraData != null) intent.putExtra("interactiveExtraData", interactiveExtraData.toString());
                            } else {
                                // For other versions, interactive data is forwarded only when the
                                // "interactive" flag equals 1, and "interactiveData" is then read
                                // without a null check.
                                int isInteractive = data.getInt("interactive", 0);
                                if (isInteractive == 1) {
                                    intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                                    intent.putExtra("interactiveData", data.getObject("interactiveData").toString());
                                }
                            }

                            ChannelPlayer.log("checkReload intent");

                            // When the current screen is already a PlayerActivity,
                            // FLAG_ACTIVITY_CLEAR_TOP makes Android clear the activities above an
                            // existing instance of the target in the task.
                            if (ScreenScaler.activity instanceof PlayerActivity) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            // The new player is started first, and then the application's
                            // destroyAllPlayActivity is called.
                            ScreenScaler.activity.startActivity(intent);
                            ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
                        } else {
                            //empty url
                            ChannelPlayer.hideLoading();
                            // Same failure steps as the SSAI branch's empty-URL case, so both
                            // paths report identically.
                            if (callback != null) {
                                callback.onResponse(false, 404, info, json);
                            }
                            ChannelPlayer.reportView(channelId, "Source Empty", "");
                            ChannelPlayer.log("Call channel " + channelId + " fail, src empty");

                            ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.channelPlayFailed));
                        }
                    }
                }
            }
        }
    }
