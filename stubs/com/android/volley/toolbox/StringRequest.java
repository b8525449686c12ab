/*
 * Stand-in for Volley's StringRequest (Volley is not served by Maven Central): delivers the body
 * as a UTF-8 string.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected String parseResponse(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
