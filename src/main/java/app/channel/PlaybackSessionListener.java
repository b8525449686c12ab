/*
 * Receives the result of starting an ad tracking session and finishes a channel launch with it. At
 * construction it holds every value taken earlier from the channel response, plus the
 * ChannelPlayTask whose flags, callback, info and response it reads. On success the URL returned
 * by the session becomes the player URL, and the intent gets the same extras as a direct launch,
 * plus the tracking interval. An empty URL reports false with code 404, files a view report and
 * shows a Source Not Found toast. onError hands the same kind of failure to SessionErrorTask on
 * the UI thread.
 */
package app.channel;

import android.content.Intent;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.res.StringIds;
import app.tracking2.AdTrackingManager;
import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.PlayerActivity;

class PlaybackSessionListener implements AdTrackingManager.InitSessionListener {
    /**
     * All fields are set once in the constructor; onInitSuccess reads them, and SessionErrorTask
     * reads task and channelId.
     */
    final JsonObject data;
    final ChannelPlayTask task;
    final String channelId;
    final int pressedIndex;
    final String channelName;
    final String programName;
    final String startTime;
    final String sourceVersion;
    final String endTime;
    final int progress;
    final String qualityName;
    final String qualityId;
    final JsonObject sourceModes;
    /**
     * -1 means no interval was set; onInitSuccess then leaves intervalTrackingSeconds out of the
     * intent.
     */
    final int intervalSeconds;
    final JsonObject baseDrmInfo;
    final String sourcesJson;
    final String spilotId;
    final int startDuration;
    final String queryKeyName;
    final int minSeconds;
    final String drmInfo;
    final String sourceId;

    PlaybackSessionListener(ChannelPlayTask task, String channelId, JsonObject data, int pressedIndex, String channelName,
                            String sourceVersion,
                            String programName, String startTime, String endTime, int progressPercent,
                            String qualityName, String qualityId, JsonObject sourceModes, int intervalSeconds,
                            JsonObject baseDrmInfo, String sources, String spilotId, int startDuration, String queryKeyName, int minSeconds, String drmInfo, String sourceId
    ) {
        this.task = task;
        this.channelId = channelId;
        this.data = data;
        this.pressedIndex = pressedIndex;
        this.channelName = channelName;
        this.sourceVersion = sourceVersion;
        this.programName = programName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.progress = progressPercent;
        this.qualityName = qualityName;
        this.qualityId = qualityId;
        this.sourceModes = sourceModes;
        this.intervalSeconds = intervalSeconds;
        this.baseDrmInfo = baseDrmInfo;
        this.sourcesJson = sources;
        this.spilotId = spilotId;
        this.startDuration = startDuration;
        this.queryKeyName = queryKeyName;
        this.minSeconds = minSeconds;
        this.drmInfo = drmInfo;
        this.sourceId = sourceId;
    }

    @Override
    public void onInitSuccess(int disable, String res) {
        // The session's result, not the channel's source URL, is what the player opens; an empty
        // result is treated as a missing source.
        String src_url = res;
        if (src_url.length() > 0) {
            Intent i = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
            i.putExtra("id", channelId);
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
            // isFirstOpen is sent as the task's boolean on this path.
            i.putExtra("isFirstOpen", this.task.isFirstOpen);
            i.putExtra("sourceVersion", sourceVersion);
            i.putExtra("thumbnail", data.getString("thumbnail"));
            i.putExtra("programSub", programName);
            i.putExtra("startTime", startTime);
            i.putExtra("endTime", endTime);
            i.putExtra("progress", progress);
            i.putExtra("qualityName", qualityName);
            i.putExtra("qualityId", qualityId);
            JsonObject sModes = sourceModes;
            // sourceModes is checked for null here; when it is null, both the sourceModes and
            // sources extras are left out.
            if (sModes != null) {
                i.putExtra("sourceModes", sModes.toString());
            }

            // Only this path adds the tracking interval. With the value 10 the extra is 10; with
            // -1 it is absent.
            if (intervalSeconds != -1) {
                i.putExtra("intervalTrackingSeconds", intervalSeconds);
            }

            if (baseDrmInfo != null) {
                i.putExtra("baseDrm", baseDrmInfo.toString());
            }
            // The sources extra needs a non-empty sourceModes whose first mode has a sources key.
            if (sourceModes != null && sourceModes.size() > 0 && sourceModes.getObjectAt(0).hasKey("sources")) {
                i.putExtra("sources", sourceModes.getObjectAt(0).getObject("sources").toString());
            }
            i.putExtra("idSPilot", spilotId);

            if (data.hasKey("isP2P")) {
                i.putExtra("isP2P", data.getInt("isP2P"));
            }

            i.putExtra("startDuration", startDuration);
            i.putExtra("queryKeyName", queryKeyName);
            i.putExtra("minSeconds", minSeconds);

            // categories is always present, as an empty string when data lacks it.
            if (this.data.hasKey("categories")) {
                String categories = this.data.getStringOrDefault("categories", "");
                i.putExtra("categories", categories);
            } else {
                i.putExtra("categories", "");
            }

            if (data.hasKey("kplusValidation")) {
                i.putExtra("kplusValidation", data.getObject("kplusValidation").toString());
            }

            if (data.hasKey("sourceExtra")) {
                i.putExtra("sourceExtra", data.getObject("sourceExtra").toString());
            }

            i.putExtra("isReload", this.task.isReload);

            // v2 sends multiScreenToken as jwtToken; any other version sends jwtToken, and an
            // empty string when missing.
            if (this.sourceVersion.equals("v2")) {
                i.putExtra("jwtToken", data.getStringOrDefault("multiScreenToken", ""));
            } else {
                i.putExtra("jwtToken", data.getStringOrDefault("jwtToken", ""));
            }
            i.putExtra("drmInfo", this.drmInfo);
            i.putExtra("sourceId", this.sourceId);

            if (data.hasKey("checkContinueTime")) {
                i.putExtra("checkContinueTime", data.getInt("checkContinueTime"));
            }
            // Them vmap neu co
            {
                // The ad tag URL and skip time are read from ChannelPlayer static state at the
                // moment the session succeeds, not when the response arrived.
                i.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
                i.putExtra("skipTime", ChannelPlayer.adSkipTime);
            }
            if (data.hasKey("guestControl")) {
                i.putExtra("guestControl", data.getObject("guestControl").toString());
            }
            i.putExtra("type", 1);
            // The deadline is measured from the session's success: with requestInterval 10,
            // endToken = now + 10,000 ms.
            i.putExtra("endToken", System.currentTimeMillis() + (data.getIntOrDefault("requestInterval", 10) * 1000));
            // Seconds become milliseconds, e.g. 30 becomes 30,000.
            i.putExtra("showPhoneInterval", data.getLong("showPhoneInterval") * 1000);
            i.putExtra("showPhoneTime", data.getLong("showPhoneTime") * 1000);
            i.putExtra("extension", data.getString("extension"));
            //-- Put URL for interactive
            if (sourceVersion.equals("v2")) {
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
            // Failure uses the task's callback, info and response. The loading indicator is not
            // touched in this branch.
            if (this.task.callback != null) {
                this.task.callback.onResponse(false, 404, this.task.info, this.task.response);
            }
            ChannelPlayer.reportView(channelId, "Source Empty", "");
            ChannelPlayer.log("Call channel " + channelId + " fail, src empty");
            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.SOURCE_NOT_FOUND));
        }
    }

    @Override
    public void onError(int code) {
        // Failure handling is posted through runOnUiThread on the current activity; the error code
        // is not passed on.
        ScreenScaler.activity.runOnUiThread(new SessionErrorTask(this));
    }
}
