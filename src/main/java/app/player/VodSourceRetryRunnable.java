/*
 * Retries by reloading the VOD detail with the stored id and context, restarting the whole detail
 * flow.
 */
package app.player;

class VodSourceRetryRunnable implements Runnable {
    final VodSourceCallback callback;

    VodSourceRetryRunnable(VodSourceCallback c) {
        this.callback = c;
    }

    @Override
    public void run() {
        callback.owner.controller.loadVodDetail(callback.owner.vodId, callback.owner.contextString);
    }
}
