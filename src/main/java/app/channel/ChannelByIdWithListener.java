/*
 * Follows the same flow as ChannelByIdCallback but sends the response through
 * processChannelSourceExpire. It also carries an ActionCallback, which goes both to that call and,
 * through ChannelByIdWithListenerRetry, to callChannel when the request is replayed.
 */
package app.channel;

import app.api.ActionCallback;
import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

class ChannelByIdWithListener implements ResponseCallback {
    final ResponseCallback callback;
    final boolean playOnSuccess;
    final String channelId;
    final int index;
    final ActionCallback actionCallback;

    ChannelByIdWithListener(ResponseCallback callback, boolean playOnSuccess, String channelId, int index, ActionCallback actionCallback) {
        this.callback = callback;
        this.playOnSuccess = playOnSuccess;
        this.channelId = channelId;
        this.index = index;
        this.actionCallback = actionCallback;
    }

    @Override
    public void onResponse(boolean isSuccess, int responseCode, ResponseInfo info, JsonObject jsonObject) {
        ChannelPlayer.log("requestChannelById: " + jsonObject.toString());
        // The retry reads this object's fields, so a replay reuses the same id, index, flag and
        // both callbacks.
        ChannelPlayer.processChannelSourceExpire(callback, isSuccess, responseCode, playOnSuccess, false, info, jsonObject, new ChannelByIdWithListenerRetry(this, jsonObject), actionCallback);
    }
}
