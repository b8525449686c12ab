/*
 * Stand-in for Volley's RequestQueue (Volley is not served by Maven Central): add() really sends
 * the request with HttpURLConnection on a worker thread and delivers the answer (2xx) or the
 * error on the main thread, as Volley does.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each added request is sent at once on an unbounded thread pool, with no cache, no retries and
 * fixed 15-second timeouts. Volley's queue instead uses a fixed set of network threads, its cache
 * and each request's retry policy (2.5 s timeout by default).
 */
public class RequestQueue {
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(methodName(request.getMethod()));
                    code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                    }
                    conn.disconnect();
                    if (code < 200 || code > 299) {
                        postError(request, new VolleyError("HTTP " + code, code, null));
                        return;
                    }
                    final T value = request.parseResponse(out.toByteArray());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(value);
                        }
                    });
                } catch (Exception e) {
                    postError(request, new VolleyError(e.toString(), code, e));
                }
            }
        });
        return request;
    }

    private void postError(final Request<?> request, final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }

    private static String methodName(int method) {
        switch (method) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            default:
                return "GET";
        }
    }
}
