/*
 * Turns a stats JSON object into one "key : value" line per key and passes that text, with its
 * connection id, to SigmaPeerSDK.
 */
package com.talribex.sigmapeer;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsParser {
    public static void deliverStats(int id, String statJson) {
        String stats = "";
        try {
            JSONObject jsonObject = new JSONObject(statJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object value = jsonObject.get(key);
                    stats += key + " : " + value + "\n";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even when parsing fails, so the callback then gets an empty string.
        SigmaPeerSDK.onStats(id, stats);
    }
}
