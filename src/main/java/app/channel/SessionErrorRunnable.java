/*
 * On the UI thread, handles a failed ad-session setup for a PlaySourceCallback: it hides loading,
 * calls the owner's callback with false/404, reports the view and shows a toast.
 */
package app.channel;

import app.api.TvHelper;
import app.res.StringIds;

class SessionErrorRunnable implements Runnable {

    private final PlaySourceCallback playCallback;

    SessionErrorRunnable(final PlaySourceCallback playCallback) {
        this.playCallback = playCallback;
    }

    @Override
    public void run() {
        ChannelPlayer.hideLoading();
        if (playCallback.owner.responseCallback != null) {
            playCallback.owner.responseCallback.onResponse(false, 404, playCallback.owner.responseInfo, playCallback.owner.response);
        }
        // This failure is reported as "init session errors", which sets it apart from the "Source
        // Empty" report.
        ChannelPlayer.reportView(playCallback.channelId, "init session errors", "");
        ChannelPlayer.log("Call channel " + playCallback.channelId + " fail, src empty");

        ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.channelPlayFailed));
    }
}
