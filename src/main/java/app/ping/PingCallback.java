/*
 * Receives the JSON reply for each ping phase together with the session sent in the request;
 * errors arrive through the inherited error callback.
 */
package app.ping;

import callback.ErrorCallback;

public interface PingCallback<T> extends ErrorCallback {
    void onStartPing(T response, String session);

    void onDoPing(T response, String session);

    void onEndPing(T response, String session);
}
