/*
 * Handles the source lookup for one episode requested by VodDetailActivity.playChapter. On status
 * 200 it stores a ChapterPlayTask in ChannelPlayer.pendingPlay and runs it only when ads are
 * loaded. It goes through the interstitial when "ads" is 1 and "adType" (default 1) is 1, and runs
 * directly otherwise. Other statuses go to the shared error handler with a ChapterRetryTask as the
 * retry.
 */
package com.talribex.sctv.tv;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.channel.ChannelPlayer;
import app.channel.InterstitialAdManager;

class VodSourceCallback implements ResponseCallback {
    /**
     * The detail screen that requested playback; the play and retry tasks read its resume point
     * and episode data.
     */
    final VodDetailActivity popup;
    final String sourceId;
    final int episode;
    final JsonObject episodeData;

    VodSourceCallback(VodDetailActivity popup, String sourceId, int episode, JsonObject episodeData) {
        this.popup = popup;
        this.sourceId = sourceId;
        this.episode = episode;
        this.episodeData = episodeData;
    }

    @Override
    public void onResponse(boolean success, int statusCode, ResponseInfo responseInfo, JsonObject json) {
        // Loading is hidden before any branch, so it also ends on errors.
        popup.hideLoading();
        ChannelPlayer.log("fRequestSourceBySourceIDNew: " + json);
        if (statusCode == 200) {
            ChannelPlayer.pendingPlay = new ChapterPlayTask(this, json);
            if (ChannelPlayer.adsLoaded) {
                if (json.optInt("ads", 0) == 1 && json.optInt("adType", 1) == 1) {
                    InterstitialAdManager.getInstance().showAds(ChannelPlayer.pendingPlay);
                } else {
                    ChannelPlayer.pendingPlay.run();
                }
            }
        } else {
            // Callback 1: thử lại toàn bộ link
            ChannelPlayer.handleSourceErrorDefault(statusCode, sourceId, null, json, new ChapterRetryTask(this));
        }
    }
}
