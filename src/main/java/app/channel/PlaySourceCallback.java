/*
 * Builds and starts the player Intent once an ad-tracking session has been set up, using values
 * parsed earlier and stored in final fields. onInitSuccess uses the URL it receives, not one held
 * here, and with a non-empty URL it fills the same extras as the direct launch path. The launch
 * flags and the failure callback come from the owning ChannelLaunchTask. An empty URL goes through
 * the usual failure steps, and onError posts a SessionErrorRunnable to the UI thread.
 */
package app.channel;

import android.content.Intent;

import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.PlayerActivity;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.res.StringIds;
import app.tracking2.AdTrackingManager;

/**
 * Listener for AdTrackingManager session setup; each field is fixed at construction.
 */
final class PlaySourceCallback implements AdTrackingManager.InitSessionListener {

        /**
         * Supplies isFirstOpen, isReload and, on failure, responseCallback, responseInfo and
         * response, all read when the callback fires.
         */
        final ChannelLaunchTask owner;
        final String channelId;
        /**
         * Holds the channel's data object: every json.get* call here reads keys from it, such as
         * "thumbnail" and "jwtToken".
         */
        final JsonObject json;
        final int pressedIndex;
        final String channelName;
        final String sourceVersion;
        final String programSub;
        final String startTime;
        final String endTime;
        final int progress;
        final String qualityName;
        final String qualityId;
        final JsonObject sourceModes;
        /**
         * A value of -1 means the interval could not be read, and the extra is then omitted.
         */
        final int intervalTrackingSeconds;
        final JsonObject baseDrm;
        final String sources;
        final String idSPilot;
        final int startDuration;
        final String queryKeyName;
        final int minSeconds;
        final String drmInfo;
        final String sourceId;

        /**
         * The parameter order differs from the field order, with baseDrm and sources coming before
         * intervalTrackingSeconds, so callers must pass arguments in exactly this order.
         */
        PlaySourceCallback(ChannelLaunchTask owner,
                String channelId, JsonObject json, int pressedIndex,
                String channelName, String sourceVersion, String programSub, String startTime, String endTime, int progress, String qualityName, String qualityId, JsonObject sourceModes, JsonObject baseDrm, String sources, int intervalTrackingSeconds, String idSPilot, int startDuration, String queryKeyName, int minSeconds,
                String drmInfo, String sourceId) {
            this.owner = owner;
            this.channelId = channelId;
            this.json = json;
            this.pressedIndex = pressedIndex;
            this.channelName = channelName;
            this.sourceVersion = sourceVersion;
            this.programSub = programSub;
            this.startTime = startTime;
            this.endTime = endTime;
            this.progress = progress;
            this.qualityName = qualityName;
            this.qualityId = qualityId;
            this.sourceModes = sourceModes;
            this.intervalTrackingSeconds = intervalTrackingSeconds;
            this.baseDrm = baseDrm;

            this.sources = sources;
            this.idSPilot = idSPilot;

            this.startDuration = startDuration;
            this.queryKeyName = queryKeyName;

            this.minSeconds = minSeconds;
            this.drmInfo = drmInfo;
            this.sourceId = sourceId;
        }

        /**
         * The url parameter is what gets played; a non-empty value launches the player and an
         * empty one is reported as a failure.
         */
        @Override
        public void onInitSuccess(int statusCode, final String url) {
            if (url.length() > 0) {

                Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
                intent.putExtra("id", channelId);
                intent.putExtra("akamaiAnalytic", json.getInt("akamaiAnalytic", 0) == 1);
                intent.putExtra("assetId", json.getString("assetId", ""));
                intent.putExtra("streamRootP2P", json.getInt("streamRootP2P", 0) == 1);
                intent.putExtra("muxId", json.getString("muxId", ""));
                intent.putExtra("p2p", json.getInt("p2p", 0) == 1);
                intent.putExtra("shls", json.getInt("shls", 0) == 1);
                intent.putExtra("pressedIndex", pressedIndex);
                intent.putExtra("name", channelName);
                intent.putExtra("showInfo", true);
                intent.putExtra("url", url);
                // Read from the owner when the callback runs, not copied at construction.
                intent.putExtra("isFirstOpen", (owner.isFirstOpen) ? "1" : "0");
                intent.putExtra("sourceVersion", sourceVersion);
                intent.putExtra("thumbnail", json.getString("thumbnail"));
                intent.putExtra("programSub", programSub);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("progress", progress);
                intent.putExtra("qualityName", qualityName);
                intent.putExtra("qualityId", qualityId);

                // Null-checked here, unlike in the direct path, so a missing mode list just leaves
                // the extra out.
                if (sourceModes != null) {
                    intent.putExtra("sourceModes", sourceModes.toString());
                }

                if (baseDrm != null) {
                    intent.putExtra("baseDrm", baseDrm.toString());
                }

                // Taken again from json's first source mode; the stored sources string is not used
                // for this extra.
                if (json.has("sourceModes") && json.getObject("sourceModes").get(0).has("sources")){
                    intent.putExtra("sources", json.getObject("sourceModes").get(0).getObject("sources").toString());
                }

                // -1 marks an unreadable interval, so the player gets no "intervalTrackingSeconds"
                // extra and must fall back on its own default.
                if (intervalTrackingSeconds != -1) {
                    intent.putExtra("intervalTrackingSeconds", intervalTrackingSeconds);
                }

                if (json.has("kplusValidation")) {
                    intent.putExtra("kplusValidation", json.getObject("kplusValidation").toString());
                }
                intent.putExtra("idSPilot", idSPilot);
                if (json.has("isP2P")){
                    intent.putExtra("isP2P", json.getInt("isP2P"));
                }

                intent.putExtra("startDuration", startDuration);
                intent.putExtra("queryKeyName", queryKeyName);

                intent.putExtra("minSeconds", minSeconds);

                if (json.has("categories")) {
                    intent.putExtra("categories", json.getString("categories", ""));
                } else {
                    intent.putExtra("categories", "");
                }

                if (json.has("sourceExtra")){
                    intent.putExtra("sourceExtra", json.getObject("sourceExtra").toString());
                }

                // Like isFirstOpen, this is read from the owner; here it is forwarded as a
                // boolean.
                intent.putExtra("isReload", owner.isReload);
                if (sourceVersion.equals("v2")) {
                    intent.putExtra("jwtToken", json.getString("multiScreenToken", ""));
                } else {
                    intent.putExtra("jwtToken", json.getString("jwtToken", ""));
                }

                intent.putExtra("drmInfo", drmInfo);
                intent.putExtra("sourceId", sourceId);

                if (json.has("checkContinueTime")) {
                    intent.putExtra("checkContinueTime", json.getInt("checkContinueTime"));
                }

                intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);

                intent.putExtra("skipTime", ChannelPlayer.adSkipTime);

                if (json.has("guestControl")) {
                    intent.putExtra("guestControl", json.getObject("guestControl").toString());
                }

                intent.putExtra("type", 1);
                // Deadline in milliseconds: for a requestInterval of 20 it is the current time
                // plus 20,000.
                intent.putExtra("endToken", System.currentTimeMillis() + json.getInt("requestInterval", 10) * 1000);

                // Converted from seconds to milliseconds, for example 5 becomes 5,000.
                intent.putExtra("showPhoneInterval", json.getLong("showPhoneInterval") * 1000);
                intent.putExtra("showPhoneTime", json.getLong("showPhoneTime") * 1000);
                intent.putExtra("extension", json.getString("extension"));

                if (sourceVersion.equals("v2")) {
                    JsonObject interactiveData = json.getObject("interactiveData");
                    if (interactiveData != null) {
                        intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                        intent.putExtra("interactiveData", interactiveData.toString());
                    }

                    JsonObject interactiveExtraData = json.getObject("interactiveExtraData");
                    ChannelPlayer.log("check interactiveExtraData: " + interactiveExtraData);
                    if (interactiveExtraData != null) intent.putExtra("interactiveExtraData", interactiveExtraData.toString());
                } else {
                    int isInteractive = json.getInt("interactive", 0);
                    if (isInteractive == 1) {
                        intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                        intent.putExtra("interactiveData", json.getObject("interactiveData").toString());
                    }
                }

                // Keeps a single player on the back stack when it is started from an existing
                // PlayerActivity.
                if (ScreenScaler.activity instanceof PlayerActivity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                ScreenScaler.activity.startActivity(intent);
                ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
            } else {
                //empty url
                ChannelPlayer.hideLoading();
                // Failure goes back through the owner's callback with the owner's response, always
                // as false with code 404.
                if (owner.responseCallback != null) {
                    owner.responseCallback.onResponse(false, 404, owner.responseInfo, owner.response);
                }
                ChannelPlayer.reportView(channelId, "Source Empty", "");
                ChannelPlayer.log("Call channel " + channelId + " fail, src empty");

                ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.channelPlayFailed));
            }
        }

        /**
         * Moves error handling onto the UI thread with runOnUiThread, since it hides loading and
         * shows a toast; the error code is not passed on.
         */
        @Override
        public void onError(final int errorCode) {
            ScreenScaler.activity.runOnUiThread(new SessionErrorRunnable(this));
        }
    }
