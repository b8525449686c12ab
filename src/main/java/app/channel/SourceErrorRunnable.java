/*
 * Error path for a failed source-session init, posted to the UI thread by
 * SourceLoadCallback.onError. It hides loading, reports a failure to the launcher's callback when
 * one exists, records the view error, logs and shows a toast.
 */
package app.channel;

import app.api.TvHelper;
import app.strings.StringIds;

class SourceErrorRunnable implements Runnable {
    final SourceLoadCallback callback;

    SourceErrorRunnable(SourceLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ChannelPlayer.hideLoading();
        ChannelPlayLauncher launcher = callback.launcher;
        // The launcher callback may be null, and the code it receives is always 404, whatever code
        // onError got.
        if (launcher.callback != null) {
            launcher.callback.onResponse(false, 404, launcher.info, launcher.json);
        }
        ChannelPlayer.reportView(callback.id, "init session errors", "");
        ChannelPlayer.log("Call channel " + callback.id + " fail, src empty");
        ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.sourceLoadFailed));
    }
}
