/*
 * Handles responses to requests sent through AuthManager.sendRequestWithRetry. A success is
 * delivered at once, or held in a LoginRetryListener until the socket is ready when the x-socket
 * header is "1". A 401 goes through AuthManager.requestTokenRefresh with a TokenRefreshCallback,
 * which resends the request once with refresh disabled.
 */
package app.channel;

import android.content.Context;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

import java.util.HashMap;

class LoginRetryCallback implements ResponseCallback {
    private final long startTime;
    /**
     * path, callback, context and params are read by TokenRefreshCallback to resend this same
     * request after a refresh.
     */
    final String path;
    protected final ResponseCallback callback;
    private final boolean allowRefresh;
    final Context context;
    final HashMap params;

    LoginRetryCallback(long startTime, String path, ResponseCallback callback, boolean allowRefresh, Context context, HashMap params) {
        this.startTime = startTime;
        this.path = path;
        this.callback = callback;
        this.allowRefresh = allowRefresh;
        this.context = context;
        this.params = params;
    }

    @Override
    public void onResponse(boolean result, int code, ResponseInfo head, JsonObject data) {
        // The code is copied into the body as "ec" so the caller can read it from data; a null
        // body is left as it is.
        if (code == 497) {
            if (data != null) {
                data.put("ec", code);
            }
        }
        if (result) {
            // "1": deliver the result only once the socket is ready
            if (head.getHeader("x-socket").equals("1")) {
                SocketManager.getInstance().setConnectionListener(new LoginRetryListener(this, result, code, head, data));
            } else {
                // "2" passes null as the socket connection listener before delivering, replacing
                // any listener a held response registered.
                if (head.getHeader("x-socket").equals("2")) {
                    SocketManager.getInstance().setConnectionListener(null);
                }
                if (callback != null) {
                    callback.onResponse(result, code, head, data);
                }
            }
        } else {
            // On 403 the message screen opens and the caller's callback is not called.
            if (code == 403) {
                ChannelPlayer.openMessageScreen(data != null ? data.getString("message") : null);
            } else if (code == 401) {
                // allowRefresh is false on the resent request, so a second 401 is reported to the
                // caller instead of starting another refresh.
                if(allowRefresh) {
                    AuthManager.requestTokenRefresh(context, new TokenRefreshCallback(this));
                }
                else if (callback != null) {
                    callback.onResponse(false, code, head, data);
                }
            } else {
                if (callback != null) {
                    callback.onResponse(result, code, head, data);
                }
            }
        }
    }
}
