/*
 * Handles the VOD source reply in the same way ChannelSourceCallback handles channels. Errors go
 * to the default source error handler with a retry that reloads the whole VOD detail. Success
 * stores a VodPlayRunnable in pendingPlay, which runs now or after an ad when adsLoaded is set.
 */
package app.player;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.channel.ChannelPlayer;
import app.channel.InterstitialAdManager;

class VodSourceCallback implements ResponseCallback {
    final VodDetailCallback owner;
    final String title;

    VodSourceCallback(VodDetailCallback o, String t) {
        this.owner = o;
        this.title = t;
    }

    @Override
    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {
        ChannelPlayer.log("fRequestSourceBySourceID: " + response);
        ChannelPlayer.hideLoading();
        if (code != 200) {
            ChannelPlayer.handleSourceErrorDefault(code, owner.vodId, null, response, new VodSourceRetryRunnable(this));
        } else {
            // Stored even when ads are not loaded, in which case it is not run here.
            ChannelPlayer.pendingPlay = new VodPlayRunnable(this, response);
            if (ChannelPlayer.adsLoaded) {
                if (response.optInt("ads", 0) == 1 && response.optInt("adType", 1) == 1) {
                    InterstitialAdManager.getInstance().showAds(ChannelPlayer.pendingPlay);
                } else {
                    ChannelPlayer.pendingPlay.run();
                }
            }
        }
    }
}
