package app.channel;

import android.content.Intent;

import com.talribex.application.TVApplication;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.ping.StringIds;

/**
 * Answer to the VOD source request of ChannelPlayer.sendEvent. An error goes to the source error
 * popups, with the same sendEvent as the retry. A source is launched in the player as type 2,
 * resuming at the user's last episode and position, once the ad settings have arrived (behind an
 * interstitial when ads is 1 and adType is 1 or absent), as the other source callbacks do.
 */
class VodTypeCallback implements ResponseCallback {
    final String id;
    final String contextString;
    final int pressedIndex;
    final int episode;
    final int duration;
    final String title;

    VodTypeCallback(String id, String contextString, int pressedIndex, int episode, int duration, String title) {
        this.id = id;
        this.contextString = contextString;
        this.pressedIndex = pressedIndex;
        this.episode = episode;
        this.duration = duration;
        this.title = title;
    }

    @Override
    public void onResponse(boolean success, int code, ResponseInfo info, final JsonObject response) {
        ChannelPlayer.log("fRequestSourceBySourceID: " + response);
        ChannelPlayer.hideLoading();
        if (code != 200) {
            ChannelPlayer.processSourceErrorWithMessage(code, id, null, response, new Runnable() {
                @Override
                public void run() {
                    ChannelPlayer.sendEvent(id, contextString, title, pressedIndex, duration, episode, null);
                }
            });
            return;
        }
        ChannelPlayer.pendingPlay = new Runnable() {
            @Override
            public void run() {
                launch(response);
            }
        };
        if (ChannelPlayer.adsLoaded) {
            if (response.optInt("ads", 0) == 1 && response.optInt("adType", 1) == 1) {
                InterstitialAdManager.getInstance().showAds(ChannelPlayer.pendingPlay);
            } else {
                ChannelPlayer.pendingPlay.run();
            }
        }
    }

    /**
     * Only the first source mode and its first source are used. Nothing starts without data or
     * with an unsupported DRM type.
     */
    void launch(JsonObject response) {
        JsonObject data = response.getObject("data");
        if (data == null) {
            return;
        }
        String sourceId = data.getString("channelId");
        String url = "";
        String drmInfo = "";
        JsonObject sourceModes = data.getObject("sourceModes");
        if (sourceModes != null && sourceModes.length() > 0) {
            JsonObject sources = sourceModes.getItem(0).getObject("sources");
            if (sources != null && sources.length() > 0) {
                url = sources.getItem(0).getString("url");
                JsonObject drm = sourceModes.getItem(0).getObject("drmInfo");
                if (drm != null) {
                    if (!DrmSupport.isSupportCached(drm.getString("drmType"))) {
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                        return;
                    }
                    // Absolute expiry: now plus expire seconds, one day when absent.
                    drm.put("drmExpire", System.currentTimeMillis() + drm.optInt("expire", 86400) * 1000L);
                    drmInfo = drm.toString();
                }
            }
        }
        Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
        intent.putExtra("url", url);
        if (data.has("intro")) {
            JsonObject intro = data.getObject("intro");
            if (intro.has("from") && intro.has("to")) {
                intent.putExtra("introFrom", intro.getInt("from"));
                intent.putExtra("introTo", intro.getInt("to"));
            }
        }
        if (data.has("outro")) {
            intent.putExtra("outro", data.getInt("outro"));
        }
        if (response.has("sources")) {
            intent.putExtra("sources", response.getObject("sources").toString());
        }
        if (response.has("sourceExtra")) {
            intent.putExtra("sourceExtra", response.getObject("sourceExtra").toString());
        }
        JsonObject baseDrmInfo = data.getObject("baseDrmInfo");
        if (baseDrmInfo != null) {
            intent.putExtra("baseDrm", baseDrmInfo.toString());
        }
        if (response.has("sourceVersion")) {
            intent.putExtra("sourceVersion", response.getString("sourceVersion"));
        }
        intent.putExtra("akamaiAnalytic", response.optInt("akamaiAnalytic", 0) == 1);
        intent.putExtra("assetId", response.optString("assetId", ""));
        intent.putExtra("streamRootP2P", response.optInt("streamRootP2P", 0) == 1);
        intent.putExtra("muxId", response.optString("muxId", ""));
        intent.putExtra("p2p", response.optInt("p2p", 0) == 1);
        intent.putExtra("drmInfo", drmInfo);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("type", 2);
        intent.putExtra("id", id);
        intent.putExtra("name", title);
        // The resume point: -1 (no stored state) passes neither value.
        if (episode >= 0) {
            intent.putExtra("episodeNumber", episode);
        }
        intent.putExtra("continueSecond", duration > 0 ? duration : 0);
        // A VOD source carries no expiry of its own.
        intent.putExtra("endToken", System.currentTimeMillis() + 1215752192L);
        intent.putExtra("contextString", contextString);
        intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
        intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
        ScreenScaler.activity.startActivity(intent);
        ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
        ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllMovieActivity();
        ActivityEventReporter.addEvent("watch", "play", "vod", id);
    }
}
