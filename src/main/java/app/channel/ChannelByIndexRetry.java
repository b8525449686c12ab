/*
 * Replays a channel-by-index request by calling playChannelByIndex again with the owning
 * callback's index and response callback.
 */
package app.channel;

class ChannelByIndexRetry implements Runnable {
    final ChannelByIndexCallback outer;

    ChannelByIndexRetry(ChannelByIndexCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ChannelPlayer.playChannelByIndex(this.outer.index, outer.callback);
    }
}
