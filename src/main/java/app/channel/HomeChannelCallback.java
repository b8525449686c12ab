/*
 * Handles the response for a channel requested from the home screen: after logging and hiding
 * loading, it passes the response to processChannelSourceDefault together with the first-open
 * preference and three follow-ups. HomeChannelRetry asks for the same channel again, while
 * HomeChannelFirstOpenRetry and HomeChannelPopupCallback both clear the saved last channel and ask
 * with an empty id.
 */
package app.channel;

import app.api.ActionCallback;
import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.TvHelper;

class HomeChannelCallback implements ResponseCallback {
    final ResponseCallback callback;
    final String channelId;
    final String source;
    final ActionCallback actionCallback;
    HomeChannelCallback(ResponseCallback callback, String channelId, String source, ActionCallback actionCallback) {
        this.callback = callback;
        this.channelId = channelId;
        this.source = source;
        this.actionCallback = actionCallback;
    }
    @Override
    public void onResponse(boolean isSuccess, int responseCode, ResponseInfo info, JsonObject jsonObject) {
        ChannelPlayer.log("requestChannelByIdFromHome: playChannelFromHome" + "code: " + responseCode + ", " + jsonObject.toString());
        ChannelPlayer.logLine("checkLastChannelFromHome 5: " + System.currentTimeMillis() / 1000L);
        ChannelPlayer.hideLoading();
        // KEY_FIRST_OPEN is read when the response arrives, not when the request was made, and is
        // an empty string when unset.
        ChannelPlayer.processChannelSourceDefault(callback, isSuccess, responseCode, false, TvHelper.getPrefString("KEY_FIRST_OPEN", ""), info, jsonObject, new HomeChannelRetry(this), new HomeChannelFirstOpenRetry(this), new HomeChannelPopupCallback(this), actionCallback);
    }
}
