/*
 * Wraps the caller's callback for a schedule-add request. A 200 with an OK body schedules a popup
 * refresh after 1000 ms and shows the scheduleAdded toast.
 */
package app.channel;

import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.JsonObject;
import app.api.TvHelper;
import app.res.StringIds;

import com.talribex.sctv.tv.popup.PopupManager;

class SetScheduleCallback implements ResponseCallback {

    final String channelId;
    final ResponseCallback callback;

    SetScheduleCallback(String chanId, ResponseCallback callBack) {
        channelId = chanId;
        callback = callBack;
    }

    /**
     * A failure is routed to processLoadError with a retry task. The caller's callback is
     * forwarded afterwards in every case.
     */
    public void onResponse(boolean success, int httpCode, ResponseInfo errorInfo, JsonObject response) {
        ChannelPlayer.log("checkSetSchedule: " + response);

        if (httpCode == 200) {
            // A 200 whose body fails isResponseOk shows nothing and is not routed as an error.
            if (ChannelPlayer.isResponseOk(response)) {
                PopupManager.getInstance().scheduleRefresh(1000L);
                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.scheduleAdded));
            }
        } else {
            // The retry task repeats postById with this channel and the caller's original callback
            // rather than this wrapper.
            ChannelPlayer.processLoadError(httpCode, response, new SetScheduleRetryTask(this));
        }

        if (callback != null) {
            callback.onResponse(success, httpCode, errorInfo, response);
        }
    }
}
