/*
 * Runs on ChannelPlayer's handler and delivers the response held by a RetryListener to the owning
 * RetryCallback's callback, if one is set.
 */
package app.channel;

class RetryDispatchTask implements Runnable {
    private final RetryListener listener;

    RetryDispatchTask(RetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RetryListener owner = listener;
        if (owner.owner.callback != null) {
            owner.owner.callback.onResponse(owner.success, owner.code, owner.info, owner.json);
        }
    }
}
