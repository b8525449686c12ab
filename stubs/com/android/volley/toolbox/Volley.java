/*
 * Stand-in for Volley's toolbox.Volley (Volley is not served by Maven Central):
 * newRequestQueue() gives the working queue of this stand-in.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
