/*
 * Retry for a channel-by-id response: it logs the response it was built with, then calls
 * playChannelDirect with the owning callback's id, index, play flag and callback.
 */
package app.channel;

import app.api.JsonObject;

class ChannelByIdRetry implements Runnable {
    final ChannelByIdCallback outer;
    final JsonObject json;
    ChannelByIdRetry(ChannelByIdCallback outer, JsonObject json) {
        this.outer = outer;
        this.json = json;
    }
    @Override
    public void run() {
        ChannelPlayer.log("requestChannelById: after " + json.toString());
        ChannelPlayer.playChannelDirect(outer.channelId, outer.index, outer.playOnSuccess, outer.callback);
    }
}
