/*
 * Runs on the UI thread to report a failed ad tracking session: it sends false with code 404 to
 * the task's callback when one is set, files an init session errors view report and shows a Source
 * Not Found toast.
 */
package app.channel;

import app.api.TvHelper;
import app.res.StringIds;

class SessionErrorTask implements Runnable {
    final PlaybackSessionListener listener;

    SessionErrorTask(PlaybackSessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.task.callback != null) {
            listener.task.callback.onResponse(false, 404, listener.task.info, listener.task.response);
        }
        ChannelPlayer.reportView(listener.channelId, "init session errors", "");
        ChannelPlayer.log("Call channel " + listener.channelId + " fail, src empty");
        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.SOURCE_NOT_FOUND));
    }
}
