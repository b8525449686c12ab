/*
 * Fallback for the home-channel response: it clears the globally saved channelLast entry, then
 * requests a channel with an empty id under the same source and callbacks.
 */
package app.channel;

import app.api.TvHelper;

class HomeChannelFirstOpenRetry implements Runnable {
    final HomeChannelCallback outer;
    HomeChannelFirstOpenRetry(HomeChannelCallback outer) {
        this.outer = outer;
    }
    @Override
    public void run() {
        TvHelper.savePrefGlobal("channelLast", "");
        ChannelPlayer.callChannelWithSource("", outer.source, outer.callback, outer.actionCallback);
    }
}
