/*
 * Holds a successful response until the socket manager reports the connection ready, then posts
 * its delivery to ChannelPlayer's handler through LoginRetryDispatchTask. onFailure is empty, so
 * only onReady releases the held response.
 */
package app.channel;

import app.api.JsonObject;
import app.api.ResponseInfo;

class LoginRetryListener implements SocketManager.ConnectionListener {
    final LoginRetryCallback owner;
    final boolean success;
    final int code;
    final ResponseInfo info;
    final JsonObject json;

    LoginRetryListener(LoginRetryCallback owner, boolean success, int code, ResponseInfo info, JsonObject json) {
        this.owner = owner;
        this.success = success;
        this.code = code;
        this.info = info;
        this.json = json;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onReady() {
        ChannelPlayer.getHandler().post(new LoginRetryDispatchTask(this));
    }
}
