/*
 * Completes the signed-in playNow path of VodDetailCallback. It turns the server's user-state
 * reply into resume values. Every branch ends in one ChannelPlayer.sendEvent call with the owner's
 * id, contextString and pressedIndex and the metadata parsed from the detail data.
 */
package app.channel;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

class VodUserStateCallback implements ResponseCallback {

    final VodDetailCallback owner;
    final String title;
    /**
     * Holds the detail data object, not the user-state reply; parseMetadata is always run on it.
     */
    final JsonObject data;

    VodUserStateCallback(VodDetailCallback ownerCallback, String titleStr, JsonObject dataObj) {
        owner = ownerCallback;
        title = titleStr;
        data = dataObj;
    }

    public void onResponse(boolean success, int httpCode, ResponseInfo errorInfo, JsonObject response) {
        String logTag = "fGetVODUserState";
        ChannelPlayer.log(logTag + ": " + response);

        // Any failure, including a non-200 code, an error body or no data, still starts playback
        // with -1 for both resume values.
        if (httpCode == 200) {
            if (ChannelPlayer.isResponseOk(response)) {
                if (response.hasKey("data")) {
                    JsonObject dataObj = response.getObject("data");
                    String id = owner.id;
                    String contextString = owner.contextString;
                    int pressedIndex = owner.pressedIndex;
                    // A missing key sends -1, and a present key is read through getIntOr with 0 as
                    // fallback. For example, recentDuration 120 with no recentEpisode gives 120
                    // and -1.
                    int recentDuration = dataObj.hasKey("recentDuration") ? dataObj.getIntOr("recentDuration", 0) : -1;
                    int recentEpisode = dataObj.hasKey("recentEpisode") ? dataObj.getIntOr("recentEpisode", 0) : -1;
                    ChannelPlayer.sendEvent(id, contextString, title, pressedIndex, recentDuration, recentEpisode, ChannelPlayer.parseMetadata(data));
                } else {
                    ChannelPlayer.sendEvent(owner.id, owner.contextString, title, owner.pressedIndex, -1, -1, ChannelPlayer.parseMetadata(data));
                }
            } else {
                ChannelPlayer.sendEvent(owner.id, owner.contextString, title, owner.pressedIndex, -1, -1, ChannelPlayer.parseMetadata(data));
            }
        } else {
            ChannelPlayer.sendEvent(owner.id, owner.contextString, title, owner.pressedIndex, -1, -1, ChannelPlayer.parseMetadata(data));
        }
    }
}
