/*
 * Stand-in for the Facebook app events logger (not served here): there is no Facebook service,
 * so events are written to the Android log only.
 */
package com.facebook.appevents;

import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEventsLogger", "event " + eventName + (parameters != null ? " " + parameters : ""));
    }
}
