/*
 * Handles the response to a channel-by-id request. It logs the response, then passes it to
 * ChannelPlayer.processChannelSource with the stored callback and play flag, plus a
 * ChannelByIdRetry that can replay the request.
 */
package app.channel;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

class ChannelByIdCallback implements ResponseCallback {
    final ResponseCallback callback;
    final boolean playOnSuccess;
    final String channelId;
    final int index;

    ChannelByIdCallback(ResponseCallback callback, boolean playOnSuccess, String channelId, int index) {
        this.callback = callback;
        this.playOnSuccess = playOnSuccess;
        this.channelId = channelId;
        this.index = index;
    }

    @Override
    public void onResponse(boolean isSuccess, int responseCode, ResponseInfo info, JsonObject jsonObject) {
        ChannelPlayer.log("requestChannelById: " + jsonObject.toString());
        // The fifth argument is fixed at false here, and unlike the by-index path this class hides
        // no loading and does not treat a 404 specially.
        ChannelPlayer.processChannelSource(callback, isSuccess, responseCode, playOnSuccess, false, info, jsonObject, new ChannelByIdRetry(this, jsonObject));
    }
}
