package app.api;

/**
 * Answer of a request sent through ResponseInfo, delivered on the main thread.
 * ok is true only for an HTTP 2xx answer with a JSON body; code is the HTTP status, or -1 when no
 * connection was made; data is the JSON body (never null: on failure it carries "ec" = code).
 */
public interface ResponseCallback {
    void onResponse(boolean ok, int code, ResponseInfo info, JsonObject data);
}
