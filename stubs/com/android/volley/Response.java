/*
 * Stand-in for Volley's Response (Volley is not served by Maven Central): the two callback types
 * a Request delivers to on the main thread.
 */
package com.android.volley;

public class Response<T> {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
