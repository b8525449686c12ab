/*
 * Stand-in for Volley's VolleyError (Volley is not served by Maven Central): the failure handed
 * to a Response.ErrorListener, with the HTTP status when the server answered (0 otherwise).
 */
package com.android.volley;

public class VolleyError extends Exception {
    public final int statusCode;

    public VolleyError(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
