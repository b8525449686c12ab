/*
 * Runs on ChannelPlayer's handler and delivers the response a LoginRetryListener held back to the
 * owning callback, if one is set.
 */
package app.channel;

class LoginRetryDispatchTask implements Runnable {
    private final LoginRetryListener o;

    LoginRetryDispatchTask(LoginRetryListener o) {
        this.o = o;
    }

    @Override
    public void run() {
        LoginRetryListener o = this.o;
        if (o.owner.callback != null) {
            o.owner.callback.onResponse(o.success, o.code, o.info, o.json);
        }
    }
}
