/*
 * Wraps the caller's callback for a schedule-removal request. A 200 with an OK body schedules a
 * popup refresh after 1000 ms and shows the scheduleRemoved toast. The caller is then always given
 * the original arguments.
 */
package app.channel;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.TvHelper;
import app.res.StringIds;

import com.talribex.sctv.tv.popup.PopupManager;

class RemoveScheduleCallback implements ResponseCallback {

    final String channelId;
    final ResponseCallback callback;

    RemoveScheduleCallback(String chanId, ResponseCallback callBack) {
        channelId = chanId;
        callback = callBack;
    }

    /**
     * Unlike the set-schedule path, a failure goes to processRequestError. Success also updates the
     * schedule cache for this channel.
     */
    public void onResponse(boolean success, int httpCode, ResponseInfo errorInfo, JsonObject response) {
        ChannelPlayer.log("checkRemoveSchedule: " + response);

        if (httpCode == 200) {
            // A 200 whose body fails isResponseOk does nothing extra and is not passed to
            // processRequestError.
            if (ChannelPlayer.isResponseOk(response)) {
                PopupManager.getInstance().scheduleRefresh(1000L);
                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.scheduleRemoved));
                ChannelPlayer.updateScheduleCache(channelId);
            }
        } else {
            // The retry task calls fetchById with the channel id and the caller's original
            // callback, not with this wrapper.
            ChannelPlayer.processRequestError(httpCode, response, new RemoveScheduleRetryTask(this));
        }

        if (callback != null) {
            callback.onResponse(success, httpCode, errorInfo, response);
        }
    }
}
