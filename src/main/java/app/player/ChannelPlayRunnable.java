/*
 * Turns a successful channel-source reply into a launch of the player screen. It reads the first
 * source mode, checks DRM support, gathers start-over and current-program details, and packs
 * everything into Intent extras. ChannelSourceCallback builds it and either runs it directly or
 * hands it to the interstitial ad manager, so it may run later than the reply arrived. When no
 * stream URL is found it reports the failure instead of launching. A DRM type that DrmSupport
 * reports as unsupported stops it with only a toast.
 */
package app.player;

import android.content.Intent;

import com.talribex.application.TVApplication;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ActivityEventReporter;
import app.channel.ChannelCache;
import app.channel.ChannelPlayer;
import app.channel.DrmSupport;
import app.ping.StringIds;

class ChannelPlayRunnable implements Runnable {
    final ChannelSourceCallback owner;
    /**
     * Full reply object: its data child holds the channel fields, while sourceVersion and the ads
     * flags sit at the top level.
     */
    final JsonObject response;

    ChannelPlayRunnable(ChannelSourceCallback c, JsonObject d) {
        this.owner = c;
        this.response = d;
    }

    @Override
    public void run() {
        // The version is logged before the data check, so it appears even when data turns out to
        // be missing.
        if (response.has("sourceVersion")) {
            ChannelPlayer.log("sourceVersion " + response.getString("sourceVersion"));
        }
        response.toString();
        // Without a data object there is nothing to play, so the runnable returns with no message
        // at all.
        JsonObject data = response.getObject("data");
        if (data == null) {
            return;
        }

        String channelId = data.getString("channelId");
        // The watch event and the last-channel preference are recorded before any source check, so
        // they are kept even when playback then fails for an empty source or unsupported DRM.
        ActivityEventReporter.addEvent("watch", "play", "live", channelId);
        String channelName = data.getString("channelName");
        TvHelper.savePrefGlobal("channelLast", channelId);
        int pressedIndex = ChannelCache.getInstance().getPressedIndex(channelId);

        // Replies without sourceVersion are treated as v1; v2 changes which token and which
        // interactive fields are read further down.
        String sourceVersion;
        if (response.has("sourceVersion")) {
            sourceVersion = response.getString("sourceVersion");
        } else {
            sourceVersion = "v1";
        }

        // These stay empty unless a source mode supplies them, and an empty url is what selects
        // the error branch at the end.
        String sourceId = "";
        String url = "";
        String drminfo = "";

        JsonObject sourceModes = data.getObject("sourceModes");
        JsonObject baseDrmInfo = data.getObject("baseDrmInfo");
        JsonObject currentProgram = data.getObject("currentProgram");

        String streamName = "";
        String quality = "";
        String qualityId = "";

        // Start-over defaults: startDuration stays -1 and minSeconds stays 40 unless the
        // start-over object provides them.
        int startDuration = -1;
        String queryKeyName = "";
        int minSeconds = 40;
        String spilotId = "";

        String programSub = "";
        String startTime = "";
        String endTime = "";
        int progress = 0;

        // Only the first entry of sourceModes is read here; all modes still reach the player
        // through the serialized sourceModes extra.
        if (sourceModes != null) {
            JsonObject sources = sourceModes.getItem(0).getObject("sources");
            JsonObject spilot = sourceModes.getItem(0).getObject("spilot");

            if (spilot != null && spilot.has("id")) {
                spilotId = spilot.getString("id");
            }

            // Only the first source's URL is taken, and DRM is checked only when a source exists,
            // so a mode with DRM but no sources gives an empty url and the error branch.
            if (sources != null && sources.length() > 0) {
                sources.toString();
                url = sources.getItem(0).getString("url");

                JsonObject drmInfo = sourceModes.getItem(0).getObject("drmInfo");
                if (drmInfo != null) {
                    // An unsupported DRM type returns before any Intent is built, so neither the
                    // player nor the empty-source error is shown.
                    if (!DrmSupport.isSupportCached(drmInfo.getString("drmType"))) {
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                        return;
                    }
                    // drmExpire is an absolute time in ms: expire is in seconds with a default of
                    // 86400, so at clock T the default gives T + 86,400,000.
                    drmInfo.put("drmExpire", System.currentTimeMillis() + drmInfo.optInt("expire", 86400) * 1000);
                    drminfo = drmInfo.toString();
                }
            }

            // sourceId and qualityId both come from the mode's id, and the quality id is also
            // saved through TvHelper.saveQuality.
            sourceId = sourceModes.getItem(0).getString("id");
            streamName = sourceModes.getItem(0).getString("name");
            qualityId = sourceModes.getItem(0).getString("id");
            TvHelper.saveQuality(qualityId);

            // Start-over values are read only when the key exists and holds a non-null object;
            // each field it omits keeps its default.
            if (sourceModes.getItem(0).has("startOver") && sourceModes.getItem(0).getObject("startOver") != null) {
                JsonObject startOver = sourceModes.getItem(0).getObject("startOver");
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
        }

        // Program fields are optional; missing ones stay as empty strings or 0 progress.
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

        ChannelPlayer.log("source : " + url);
        ChannelPlayer.log("drminfo : " + drminfo);

        // A non-empty URL is the only condition for launching; everything gathered above becomes
        // Intent extras.
        if (url.length() > 0) {
            Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
            intent.putExtra("id", channelId);
            // Integer flags in data are passed as booleans: only 1 counts as true, and a missing
            // key counts as 0.
            intent.putExtra("akamaiAnalytic", data.optInt("akamaiAnalytic", 0) == 1);
            intent.putExtra("assetId", data.optString("assetId", ""));
            intent.putExtra("streamRootP2P", data.optInt("streamRootP2P", 0) == 1);
            intent.putExtra("muxId", data.optString("muxId", ""));
            intent.putExtra("p2p", data.optInt("p2p", 0) == 1);
            intent.putExtra("shls", data.optInt("shls", 0) == 1);
            intent.putExtra("pressedIndex", pressedIndex);
            intent.putExtra("name", channelName);
            intent.putExtra("showInfo", true);
            intent.putExtra("url", url);
            intent.putExtra("isFirstOpen", "0");
            intent.putExtra("sourceVersion", sourceVersion);
            intent.putExtra("thumbnail", data.getString("thumbnail"));
            intent.putExtra("programSub", programSub);
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("progress", progress);
            intent.putExtra("qualityName", streamName);
            intent.putExtra("qualityId", qualityId);

            if (sourceModes != null) {
                intent.putExtra("sourceModes", sourceModes.toString());
            }
            if (baseDrmInfo != null) {
                intent.putExtra("baseDrm", baseDrmInfo.toString());
            }
            // The sources extra is the first mode's sources, read again from data and added only
            // when that mode has the key.
            if (data.has("sourceModes")) {
                JsonObject srcModes = data.getObject("sourceModes");
                if (srcModes.getItem(0).has("sources")) {
                    intent.putExtra("sources", srcModes.getItem(0).getObject("sources").toString());
                }
            }

            intent.putExtra("idSPilot", spilotId);
            intent.putExtra("startDuration", startDuration);
            intent.putExtra("queryKeyName", queryKeyName);
            intent.putExtra("minSeconds", minSeconds);

            if (data.has("sourceExtra")) {
                intent.putExtra("sourceExtra", data.getObject("sourceExtra").toString());
            }

            intent.putExtra("isReload", false);

            // For v2 the multiScreenToken is sent under the jwtToken extra, otherwise jwtToken
            // itself; both default to an empty string.
            if (sourceVersion.equals("v2")) {
                intent.putExtra("jwtToken", data.optString("multiScreenToken", ""));
            } else {
                intent.putExtra("jwtToken", data.optString("jwtToken", ""));
            }

            intent.putExtra("drmInfo", drminfo);
            intent.putExtra("sourceId", sourceId);

            if (data.has("checkContinueTime")) {
                intent.putExtra("checkContinueTime", data.getInt("checkContinueTime"));
            }

            // Ad tag and skip time come from ChannelPlayer's shared static fields as they stand at
            // launch time.
            intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
            intent.putExtra("skipTime", ChannelPlayer.adSkipTime);

            if (data.has("guestControl")) {
                intent.putExtra("guestControl", data.getObject("guestControl").toString());
            }

            intent.putExtra("type", 1);
            // endToken is an absolute deadline: now plus requestInterval seconds, default 10, so
            // at clock T it becomes T + 10,000 ms.
            intent.putExtra("endToken", System.currentTimeMillis() + data.optInt("requestInterval", 10) * 1000);
            // These two values arrive in seconds and are scaled as long to ms, so 30 becomes
            // 30,000.
            intent.putExtra("showPhoneInterval", data.getLong("showPhoneInterval") * 1000L);
            intent.putExtra("showPhoneTime", data.getLong("showPhoneTime") * 1000L);
            intent.putExtra("extension", data.getString("extension"));

            // Interactive extras depend on the version: v2 adds them whenever interactiveData
            // exists, other versions only when interactive is 1. Both read the URL from the
            // androidInterativeUrl preference, which defaults to empty.
            if (sourceVersion.equals("v2")) {
                JsonObject interactiveData = data.getObject("interactiveData");
                if (interactiveData != null) {
                    intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                    intent.putExtra("interactiveData", interactiveData.toString());
                }
            } else if (data.optInt("interactive", 0) == 1) {
                intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                intent.putExtra("interactiveData", data.getObject("interactiveData").toString());
            }

            ChannelPlayer.log("checkReload intent");
            ScreenScaler.activity.startActivity(intent);
            ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
        } else {
            // Reached when there is no mode, no sources, or a first source without a URL. The
            // failure is shown, reported and logged, and no activity starts.
            ChannelPlayer.hideLoading();
            ChannelPlayer.showError(response);
            ChannelPlayer.reportView(channelId, "Source Empty", "");
            ChannelPlayer.log("Call channel " + channelId + " fail, src empty");
            ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.sourceEmpty));
        }
    }
}
