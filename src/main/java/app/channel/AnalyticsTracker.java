/*
 * Forwards named analytics events to Firebase Analytics and, for events with parameters, also
 * posts a JSON copy of the parameters through ApiRequests.logCrash. A single lazily created
 * instance holds the FirebaseAnalytics object, which is built from ScreenScaler.activity, so that
 * activity must be set before the first getInstance call. A static flag makes a Home_Click event
 * also emit Home_First_Click only once, until resetFirstClickFlag clears the flag.
 */
package app.channel;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;

public class AnalyticsTracker {

    /**
     * Static, so it keeps its value across calls, and only resetFirstClickFlag sets it back to
     * false.
     */
    private static boolean firstHomeClickSent;
    private static AnalyticsTracker instance;

    private FirebaseAnalytics firebaseAnalytics;

    private AnalyticsTracker() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(ScreenScaler.activity);
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null)
            instance = new AnalyticsTracker();
        return instance;
    }

    public static void resetFirstClickFlag() {
        firstHomeClickSent = false;
    }

    public void logEvent(String name) {
        firebaseAnalytics.logEvent(name, null);
    }

    public void logEventWithParams(String name, Bundle bundle) {
        // log params on api
        JSONObject jsonParams = new JSONObject();
        // The bundle must not be null. Each key's value is wrapped by JSONObject.wrap, so a bundle
        // {channel: 5} for an event becomes {"eventName": name, "data": {"channel": 5}}.
        Set<String> keys = bundle.keySet();

        try {
            for (String k : keys) {
                jsonParams.put(k, JSONObject.wrap(bundle.get(k)));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventName", name);
            jsonObject.put("data", jsonParams);
            String body = jsonObject.toString();

            ApiRequests.logCrash(ScreenScaler.activity, body.getBytes(StandardCharsets.UTF_8), new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int responseCode, ResponseInfo info, JsonObject resultJson) {
                    ChannelPlayer.log("checkParseJson: " + resultJson);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ChannelPlayer.log("checkParseJson: " + e.getMessage());
        }

        ChannelPlayer.log("checkParseJson: " + jsonParams.toString());

        // The Firebase event is logged even when building or posting the JSON copy failed.
        firebaseAnalytics.logEvent(name, bundle);

        if (name.equals("Home_Click")) {
            // Check if the log has been sent, send only the first time
            if (!firstHomeClickSent) {
                firebaseAnalytics.logEvent("Home_First_Click", bundle);
            }
            firstHomeClickSent = true;
        }
    }

    public void setUserProperty (String userPropertyName, String userPropertyValue) {
        firebaseAnalytics.setUserProperty (userPropertyName, userPropertyValue);
    }

}
