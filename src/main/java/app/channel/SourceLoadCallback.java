/*
 * Receives the result of an ad-tracking session init and launches the channel player. The
 * constructor captures the channel and source values; onInitSuccess copies them into Intent extras
 * along with flags from the response data and the ChannelPlayer ad settings, then starts the
 * activity. onError posts a SourceErrorRunnable to the UI thread.
 */
package app.channel;

import android.content.Intent;

import com.talribex.application.TVApplication;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.tracking2.AdTrackingManager;
import com.talribex.sctv.tv.PlayerActivity;

final class SourceLoadCallback implements AdTrackingManager.InitSessionListener {
    /**
     * The launcher supplies isFirstOpen and isReload for the intent, and its callback, info and
     * json for the error path.
     */
    final ChannelPlayLauncher launcher;
    final String id;
    final JsonObject data;
    final int pressedIndex;
    final String name;
    final String sourceVersion;
    final String programSub;
    final String startTime;
    final String endTime;
    final int progress;
    final String qualityName;
    final String qualityId;
    final JsonObject sourceModes;
    /**
     * A value of -1 means no interval, and the extra is then left out of the intent.
     */
    final int intervalTrackingSeconds;
    final JsonObject baseDrm;
    final String extraValue;
    final String idSPilot;
    final int startDuration;
    final String queryKeyName;
    final int minSeconds;
    final String drmInfo;
    final String sourceId;

    /**
     * Every field is set once here and only read later, in onInitSuccess and in
     * SourceErrorRunnable.
     */
    SourceLoadCallback(ChannelPlayLauncher launcher, String id, JsonObject data, int pressedIndex, String name, String sourceVersion, String programSub, String startTime, String endTime, int progress, String qualityName, String qualityId, JsonObject sourceModes, int intervalTrackingSeconds, JsonObject baseDrm, String extraValue, String idSPilot, int startDuration, String queryKeyName, int minSeconds, String drmInfo, String sourceId) {
        this.launcher = launcher;
        this.id = id;
        this.data = data;
        this.pressedIndex = pressedIndex;
        this.name = name;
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
        this.extraValue = extraValue;
        this.idSPilot = idSPilot;
        this.startDuration = startDuration;
        this.queryKeyName = queryKeyName;
        this.minSeconds = minSeconds;
        this.drmInfo = drmInfo;
        this.sourceId = sourceId;
    }

    @Override
    public void onInitSuccess(int responseCode, String sourceUrl) {
        // When sourceUrl is empty, the callback ends without a launch, without a toast and without
        // calling the error path.
        if (sourceUrl.length() > 0) {
            Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
            intent.putExtra("id", this.id);
            // Integer flags in data become booleans that are true only for the value 1, and absent
            // keys count as 0. For example, p2p 2 gives false.
            intent.putExtra("akamaiAnalytic", data.getInt("akamaiAnalytic", 0) == 1);
            intent.putExtra("assetId", data.getString("assetId", ""));
            intent.putExtra("streamRootP2P", data.getInt("streamRootP2P", 0) == 1);
            intent.putExtra("muxId", data.getString("muxId", ""));
            intent.putExtra("p2p", data.getInt("p2p", 0) == 1);
            intent.putExtra("shls", data.getInt("shls", 0) == 1);
            intent.putExtra("pressedIndex", this.pressedIndex);
            intent.putExtra("name", this.name);
            intent.putExtra("showInfo", true);
            intent.putExtra("url", sourceUrl);
            // isFirstOpen is sent as the string "1" or "0", not as a boolean.
            intent.putExtra("isFirstOpen", launcher.isFirstOpen ? "1" : "0");
            intent.putExtra("sourceVersion", this.sourceVersion);
            intent.putExtra("thumbnail", data.getString("thumbnail"));
            intent.putExtra("programSub", this.programSub);
            intent.putExtra("startTime", this.startTime);
            intent.putExtra("endTime", this.endTime);
            intent.putExtra("progress", this.progress);
            intent.putExtra("qualityName", this.qualityName);
            intent.putExtra("qualityId", this.qualityId);
            if (this.sourceModes != null) {
                intent.putExtra("sourceModes", this.sourceModes.toString());
            }

            if (this.intervalTrackingSeconds != -1) {
                intent.putExtra("intervalTrackingSeconds", this.intervalTrackingSeconds);
            }

            if (data.has("kplusValidation")) {
                intent.putExtra("kplusValidation", data.getJsonObject("kplusValidation").toString());
            }

            if (this.baseDrm != null) {
                intent.putExtra("baseDrm", this.baseDrm.toString());
            }

            // Only the first source mode is read, and the sources extra is added only when that
            // mode has a sources object.
            if (data.has("sourceModes") && data.getJsonObject("sourceModes").getJsonObject(0).has("sources")) {
                intent.putExtra(
                        "sources",
                        data.getJsonObject("sourceModes").getJsonObject(0).getJsonObject("sources").toString()
                );
            }

            intent.putExtra("idSPilot", this.idSPilot);
            if (data.has("isP2P")) {
                intent.putExtra("isP2P", data.getBoolean("isP2P"));
            }

            intent.putExtra("startDuration", this.startDuration);
            intent.putExtra("queryKeyName", this.queryKeyName);
            intent.putExtra("minSeconds", this.minSeconds);

            // categories is always set, to an empty string when the key is missing, so the extra
            // is never absent.
            if (data.has("categories")) {
                intent.putExtra("categories", data.getString("categories", ""));
            } else {
                intent.putExtra("categories", "");
            }

            if (data.has("kplusValidation")) {
                intent.putExtra("kplusValidation", data.getJsonObject("kplusValidation").toString());
            }

            if (data.has("sourceExtra")) {
                intent.putExtra("sourceExtra", data.getJsonObject("sourceExtra").toString());
            }

            intent.putExtra("isReload", launcher.isReload);
            // The JWT comes from multiScreenToken for v2 sources and from jwtToken for any other
            // version, with an empty string as the default in both cases.
            if (this.sourceVersion.equals("v2")) {
                intent.putExtra("jwtToken", data.getString("multiScreenToken", ""));
            } else {
                intent.putExtra("jwtToken", data.getString("jwtToken", ""));
            }

            intent.putExtra("drmInfo", this.drmInfo);
            intent.putExtra("sourceId", this.sourceId);
            if (data.has("checkContinueTime")) {
                intent.putExtra("checkContinueTime", data.getBoolean("checkContinueTime"));
            }

            intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
            intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
            if (data.has("guestControl")) {
                intent.putExtra("guestControl", data.getJsonObject("guestControl").toString());
            }

            // Type 1 separates this channel launch from the program launch in
            // PendingSourceRunnable, which sends 1001.
            intent.putExtra("type", 1);
            // endToken is an absolute deadline in milliseconds: the current time plus
            // requestInterval seconds, which defaults to 10. For example, requestInterval 30 at
            // time T gives T + 30000.
            intent.putExtra("endToken", System.currentTimeMillis() + data.getInt("requestInterval", 10) * 1000);
            // The phone interval and phone time arrive in seconds and are converted to
            // milliseconds, so 60 becomes 60000.
            intent.putExtra("showPhoneInterval", data.getLong("showPhoneInterval") * 1000L);
            intent.putExtra("showPhoneTime", data.getLong("showPhoneTime") * 1000L);
            intent.putExtra("extension", data.getString("extension"));
            // For v2 sources, interactiveData and interactiveExtraData are each forwarded when
            // present, and the interactive URL from preferences goes only with interactiveData.
            // Other versions need interactive equal to 1 instead.
            if (this.sourceVersion.equals("v2")) {
                JsonObject interactiveJson = data.getJsonObject("interactiveData");
                if (interactiveJson != null) {
                    intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                    intent.putExtra("interactiveData", interactiveJson.toString());
                }

                JsonObject interactiveExtraJson = data.getJsonObject("interactiveExtraData");
                ChannelPlayer.log("check interactiveExtraData: " + interactiveExtraJson);
                if (interactiveExtraJson != null) {
                    intent.putExtra("interactiveExtraData", interactiveExtraJson.toString());
                }
            } else if (data.getInt("interactive", 0) == 1) {
                intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                intent.putExtra("interactiveData", data.getJsonObject("interactiveData").toString());
            }

            ChannelPlayer.log("checkReload intent");
            // The extra launch flag is added only when the current activity is already a
            // PlayerActivity.
            if (ScreenScaler.activity instanceof PlayerActivity) {
                intent.addFlags(67108864);
            }

            // ScreenScaler.activity is used both to start the intent and to reach the application,
            // so it must be set when this callback fires.
            ScreenScaler.activity.startActivity(intent);
            ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
        }
    }

    @Override
    public void onError(int responseCode) {
        // The error handling touches the UI, so it is posted with runOnUiThread. responseCode is
        // not passed on, and SourceErrorRunnable reports 404.
        ScreenScaler.activity.runOnUiThread(new SourceErrorRunnable(this));
    }
}
