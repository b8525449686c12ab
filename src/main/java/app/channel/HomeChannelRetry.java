/*
 * Retries the home-channel request unchanged, calling callChannelWithSource with the original
 * channel id, source and both callbacks.
 */
package app.channel;

class HomeChannelRetry implements Runnable {
    final HomeChannelCallback outer;
    HomeChannelRetry(HomeChannelCallback outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        ChannelPlayer.callChannelWithSource(outer.channelId, outer.source, outer.callback, outer.actionCallback);
    }
}
