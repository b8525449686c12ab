/*
 * Carries a request URL, timeout and retry count through read-only accessors. deliver() hands a
 * response to the stored ResponseCallback, passing its arguments through unchanged.
 */
package app.player;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

public class LoadRequest {
    private int timeout = 0;
    private int retries = 0;
    private String url;
    private ResponseCallback callback;

    public String getUrl() {
        return url;
    }
    public int getTimeout() {
        return timeout;
    }
    public int getRetries() {
        return retries;
    }

    public void deliver(boolean ok, int status, ResponseInfo r, JsonObject info) {
        callback.onResponse(ok, status, r, info);
    }
}
