/*
 * Holds the fields of a handshake JSON object: the session id, the offered upgrade names, and the
 * ping interval and timeout. The string constructor parses the text and delegates to the JSON
 * constructor, which throws JSONException when a key is missing or cannot be converted.
 */
package app.transport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandshakeData {

    public long pingInterval;
    public long pingTimeout;
    public String[] upgrades;
    public String sid;

    HandshakeData(String data) throws JSONException {
        this(new JSONObject(data));
    }

    HandshakeData(JSONObject data) throws JSONException {
        // The names are copied into a new array in JSON order; an empty array gives an empty one.
        JSONArray upgradesJson = data.getJSONArray("upgrades");
        int l = upgradesJson.length();
        String[] upgrades = new String[l];
        for (int i = 0; i < l; ++i) {
            upgrades[i] = upgradesJson.getString(i);
        }

        this.sid = data.getString("sid");
        this.upgrades = upgrades;
        this.pingInterval = data.getLong("pingInterval");
        this.pingTimeout = data.getLong("pingTimeout");
    }
}
