package app.listener;

import org.json.JSONObject;

/**
 * Answer of an app.net.HttpFetcher GET: onResponse for HTTP 200 (code = the body's "ec", or the
 * HTTP status when the body could not be read), onError for any other status.
 */
public interface ResponseListener {
    void onResponse(int code, JSONObject body);

    void onError(int code, String msg);
}
