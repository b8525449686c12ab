/*
 * JSON-RPC 2.0 message that can act as a request, a response or an error. The full constructor
 * replaces null params, result and error with empty objects and a missing id with a generated one,
 * so those fields are never null. A message counts as a response when its result or error is
 * non-empty or its method is empty. Ids come from a synchronized counter seeded with the current
 * time in milliseconds, and equality and hashing use only the id.
 */
package spotx.rpc;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;
import util.StringUtil;

public class RpcMessage implements Comparable<RpcMessage> {

    private static final String TAG = "c";
    private static long nextId = new Date().getTime();
    public final JSONObject error;
    public final String method;
    public final JSONObject params;
    public final JSONObject result;
    public final String id;

    public RpcMessage(String method, JSONObject params) {
        this(null, method, params, null, null);
    }

    private static synchronized long generateId() {
        return nextId++;
    }

    /**
     * Returns null for an empty JSON object or any parse failure, which is logged. A message
     * without an id gets a generated one, and a missing method becomes the empty string through
     * optString, which makes the message a response.
     */
    public static RpcMessage parse(String str) {
        try {
            JSONObject json = new JSONObject(str);
            if (json.length() <= 0) {
                return null;
            }

            String id;
            if (json.has("id")) {
                id = json.getString("id");
            } else {
                id = Long.toString(generateId(), 10);
            }

            String method = json.optString("method");
            JSONObject params = json.optJSONObject("params");
            JSONObject result = json.optJSONObject("result");
            JSONObject error = json.optJSONObject("error");

            return new RpcMessage(id, method, params, result, error);

        } catch (Exception e) {
            Logger2.logException(TAG, "Unable to parse RPC", e);
        }

        return null;
    }

    /**
     * Orders by method, then by id; ids compare as strings, so "9" sorts after "10".
     */
    @Override
    public int compareTo(RpcMessage other) {
        int methodResult = this.method.compareTo(other.method);
        if (methodResult != 0) {
            return methodResult;
        }
        return this.id.compareTo(other.id);
    }

    public boolean hasError() {
        return error.length() > 0;
    }

    @Override
    public boolean equals(Object obj) {
        RpcMessage other = (RpcMessage) obj;
        return other != null && this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    public boolean hasResult() {
        return result.length() > 0;
    }

    public boolean isResponse() {
        return hasResult() || hasError() || StringUtil.isEmpty(method);
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("jsonrpc", "2.0");
            json.put("id", id);

            // Requests write method and params; responses write result if it is non-empty and
            // otherwise error, so a response with neither carries only jsonrpc and id.
            if (!isResponse()) {
                json.put("method", method);
                json.put("params", params);
            } else if (hasResult()) {
                json.put("result", result);
            } else if (hasError()) {
                json.put("error", error);
            }
        } catch (JSONException e) {
            Logger2.logException(TAG, "Unable to encode RPC", e);
        }

        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    RpcMessage(String id, String method, JSONObject params, JSONObject result, JSONObject error) {
        if (StringUtil.isEmpty(id)) {
            id = Long.toString(generateId(), 10);
        }

        if (params == null) {
            params = new JSONObject();
        }

        if (result == null) {
            result = new JSONObject();
        }

        if (error == null) {
            error = new JSONObject();
        }

        this.id = id;
        this.method = method;
        this.params = params;
        this.result = result;
        this.error = error;
    }
}
