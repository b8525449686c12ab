/*
 * Handles the server's answer to a VOD source request. Answers for a source that is no longer
 * current are dropped. Errors are shown, and error code -1 also schedules a retry after five
 * seconds. A successful answer is wrapped in a CacheSourceRunnable that runs at once only if ads
 * are already loaded.
 */
package com.talribex.sctv.tv;

import java.util.HashMap;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.channel.ChannelPlayer;

class SourceResponseCallback implements ResponseCallback {
    final VodPlayerActivity activity;
    final String sourceId;
    final HashMap params;
    final VodPlayerActivity.SourceCallback callback;

    SourceResponseCallback(VodPlayerActivity activity, String sourceId, HashMap params, VodPlayerActivity.SourceCallback callback) {
        this.activity = activity;
        this.sourceId = sourceId;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onResponse(boolean success, int status, ResponseInfo info, JsonObject json) {
        ChannelPlayer.log("fRequestSourceBySourceID: " + json);
        ChannelPlayer.hideLoading();
        // Responses for a source that is no longer current are ignored.
        if (!sourceId.equals(activity.currentId) && activity.currentId.length() > 0) {
            return;
        }
        if (status != 200) {
            // Only ec == -1 is retried. Any pending reload is removed first, so at most one retry
            // stays queued.
            if (json.getInt("ec") == -1) {
                if (activity.reloadSource != null) {
                    ChannelPlayer.getHandler().removeCallbacks(activity.reloadSource);
                }
                activity.reloadSource = new ReloadSourceRunnable(this);
                ChannelPlayer.getHandler().postDelayed(activity.reloadSource, 5000);
            }
            ChannelPlayer.showError(json);
        } else {
            // The runnable is always stored in pendingPlay; if ads are not yet loaded it stays
            // there unexecuted.
            ChannelPlayer.pendingPlay = new CacheSourceRunnable(this, json);
            if (ChannelPlayer.adsLoaded) {
                ChannelPlayer.pendingPlay.run();
            }
        }
    }
}
