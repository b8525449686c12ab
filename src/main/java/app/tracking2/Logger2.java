package app.tracking2;

import android.util.Log;

/**
 * Log lines of the ad tracking and HTTP helpers, written to the Android log under one tag.
 */
public class Logger2 {
    private static final String TAG = "Logger2";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
