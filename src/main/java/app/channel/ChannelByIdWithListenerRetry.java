/*
 * Replays a channel-by-id request after logging the earlier response. It calls
 * ChannelPlayer.callChannel with the id, index, play flag, response callback and action callback
 * held by the owning ChannelByIdWithListener.
 */
package app.channel;

import app.api.JsonObject;

class ChannelByIdWithListenerRetry implements Runnable {
    final ChannelByIdWithListener outer;
    final JsonObject json;
    ChannelByIdWithListenerRetry(ChannelByIdWithListener outer, JsonObject json) {
        this.outer = outer;
        this.json = json;
    }
    @Override
    public void run() {
        ChannelPlayer.log("requestChannelById: after " + json.toString());
        ChannelPlayer.callChannel(outer.channelId, outer.index, outer.playOnSuccess, outer.callback, outer.actionCallback);
    }
}
