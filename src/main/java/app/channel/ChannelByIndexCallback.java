package app.channel;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

/**
 * Processes a channel-by-index response with both flags false, hiding loading first; the retry
 * replays the same index. A 404 (no channel has that number) goes straight to the callback.
 */
final class ChannelByIndexCallback implements ResponseCallback {
    final ResponseCallback callback;
    final int index;
    ChannelByIndexCallback(ResponseCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }
    @Override
    public void onResponse(boolean isSuccess, int responseCode, ResponseInfo info, JsonObject jsonObject) {
        ChannelPlayer.log("playChannelByIndex: " + jsonObject.toString());
        ChannelPlayer.hideLoading();
        if (responseCode == 404) {
            callback.onResponse(isSuccess, responseCode, info, jsonObject);
            return;
        }
        ChannelPlayer.processChannelSource(callback, isSuccess, responseCode, false, false, info, jsonObject, new ChannelByIndexRetry(this));
    }
}
