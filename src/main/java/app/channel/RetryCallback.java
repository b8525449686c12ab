/*
 * Handles responses to AuthManager.sendRequestWithTimeout, which every body or timeout send goes
 * through. It applies the same success, 403 and 401 rules as LoginRetryCallback. It also keeps the
 * body, content type and timeout, so a request retried after a token refresh is sent with the same
 * payload and settings.
 */
package app.channel;

import android.content.Context;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

import java.util.HashMap;

class RetryCallback implements ResponseCallback {
    private final long startTime;
    private final String path;
    protected final ResponseCallback callback;
    private final boolean allowRefresh;
    private final Context context;
    private final HashMap params;
    private final byte[] body;
    private final String contentType;
    private final int timeout;

    RetryCallback(long startTime, String path, ResponseCallback callback, boolean allowRefresh, Context context, HashMap params, byte[] body, String contentType, int timeout) {
        this.startTime = startTime;
        this.path = path;
        this.callback = callback;
        this.allowRefresh = allowRefresh;
        this.context = context;
        this.params = params;
        this.body = body;
        this.contentType = contentType;
        this.timeout = timeout;
    }

    /**
     * Resends only when the refresh reported 200, and with retry false, so the resend cannot
     * refresh again. Any other code is passed to the caller as a failure carrying the refresh's
     * own code and data; for example, a cancelled refresh arrives as -1 with an empty object.
     */
    private static void retryRequest(final Context context, String path, HashMap params, ResponseCallback callback, byte[] body,
                                     String contentType, int timeout, boolean retry, int code, ResponseInfo info, JsonObject data) {
        if (code == 200) {
            AuthManager.sendRequestWithTimeout(context, path, params, callback, body, contentType, false, timeout);
        } else {
            callback.onResponse(false, code, info, data);
        }
    }

    @Override
    public void onResponse(boolean z, int code, ResponseInfo head, JsonObject data) {
        // The code is copied into the body as "ec" so the caller can read it; a null body is left
        // as it is.
        if (code == 497) {
            if (data != null) {
                data.put("ec", code);
            }
        }
        if (z) {
            // "1": deliver the result only once the socket is ready
            if (head.getHeader("x-socket").equals("1")) {
                SocketManager.getInstance().setConnectionListener(new RetryListener(this, z, code, head, data));
            } else {
                // "2" passes null as the socket connection listener before delivering, replacing
                // any listener a held response registered.
                if (head.getHeader("x-socket").equals("2")) {
                    SocketManager.getInstance().setConnectionListener(null);
                }

                if (callback != null) {
                    callback.onResponse(z, code, head, data);
                }
            }
        } else {
            // On 403 the message screen opens and the caller's callback is not called.
            if (code == 403) {
                ChannelPlayer.openMessageScreen(data.getString("message"));
            } else if (code == 401) {
                if(allowRefresh) {
                    // The refresh may be shared with other waiting requests; this lambda resends
                    // only this request once the shared result arrives.
                    final Context context = this.context;
                    AuthManager.requestTokenRefresh(context, (success, code1, head1, data1) -> {
                        retryRequest(context, path, params, callback, body, contentType, timeout, success, code1, head1, data1);
                    });
                }
                else if (callback != null) {
                    callback.onResponse(false, code, head, data);
                }
            } else {
                if (callback != null) {
                    callback.onResponse(z, code, head, data);
                }
            }
        }
    }
}
