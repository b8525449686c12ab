/*
 * Retries a failed channel-source request by reloading the same channel id and source tag through
 * the controller.
 */
package app.player;

class ChannelErrorRetryRunnable implements Runnable {
    final ChannelSourceCallback callback;

    ChannelErrorRetryRunnable(ChannelSourceCallback c) {
        this.callback = c;
    }

    @Override
    public void run() {
        callback.controller.loadSourceById(callback.channelId, callback.sourceTag);
    }
}
