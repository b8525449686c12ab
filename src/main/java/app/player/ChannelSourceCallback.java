/*
 * Handles the reply to a channel-source request. Non-200 replies go to the legacy error handler
 * with a retry that reloads the same channel. A 200 reply builds a ChannelPlayRunnable that runs
 * now, runs after an interstitial ad, or waits.
 */
package app.player;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.channel.ChannelPlayer;
import app.channel.InterstitialAdManager;

class ChannelSourceCallback implements ResponseCallback {
    final PlaybackController controller;
    final String channelId;
    final String sourceTag;

    ChannelSourceCallback(PlaybackController c, String id, String tag) {
        this.controller = c;
        this.channelId = id;
        this.sourceTag = tag;
    }

    @Override
    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {
        ChannelPlayer.hideLoading();
        ChannelPlayer.log("processChannelSource: " + response);
        if (code != 200) {
            // The id given to the error handler comes from the reply body; the retry uses the
            // stored channelId and sourceTag.
            ChannelPlayer.handleSourceErrorLegacy(code, response.getString("id"), null, response, new ChannelErrorRetryRunnable(this));
        } else {
            // The runnable is always stored in ChannelPlayer.pendingPlay, but it only runs
            // here when adsLoaded is true.
            ChannelPlayer.pendingPlay = new ChannelPlayRunnable(this, response);
            if (ChannelPlayer.adsLoaded) {
                // An ad is shown only when ads is 1 and adType is 1 or absent; for example ads=1
                // with adType=2 plays directly.
                if (response.optInt("ads", 0) == 1 && response.optInt("adType", 1) == 1) {
                    InterstitialAdManager.getInstance().showAds(ChannelPlayer.pendingPlay);
                } else {
                    ChannelPlayer.pendingPlay.run();
                }
            }
        }
    }
}
