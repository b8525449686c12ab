/*
 * Keeps a long-lived HTTP event stream open and turns its "data: " lines into commands or listener
 * messages. connect starts a StreamThread that reads lines, and the init and ping commands rearm a
 * ping timer on the Handler. If that timer fires, or an I/O error occurs while the thread is
 * running, onPingTimeout reconnects, with up to three retries before it reports onDisconnected. A
 * close command or a new connect stops the current thread through disconnect2. The session id from
 * the last init is sent as a Session header on each later connection.
 */
package app.channel;

import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStreamClient {

    private EventStreamListener listener = null;

    public abstract static class EventStreamListener {
        public abstract void onConnected(EventStreamClient client);
        public abstract void onDisconnected(EventStreamClient client);
        public abstract void onMessage(EventStreamClient client, String message);
    }

    /**
     * One connection attempt. Each connect creates a new instance, so a running flag belongs to
     * one attempt only.
     */
    public class StreamThread extends Thread {

        private URLConnection connection;
        private volatile boolean running = false;

        /**
         * Clearing running first means the I/O error the disconnect causes in run does not trigger
         * a reconnect. The disconnect itself runs on a separate thread, keeping network work off
         * the caller's thread.
         */
        public void disconnect2() {
            running = false;
            new Thread(new Runnable() {
                public void run() {
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    } else if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).disconnect();
                    }
                }
            }).start();
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            running = true;
            InputStreamReader reader = null;
            try {
                connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                connection.setRequestProperty("connection", "Keep-Alive");
                // Empty on the first connection; after an init it carries that session to
                // reconnects.
                connection.setRequestProperty("Session", sessionId);
                connection.connect();

                reader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(reader);

                if (listener != null)
                    listener.onConnected(EventStreamClient.this);

                // A connection that opens successfully restores the full three retries.
                resetRetryCount();

                while (running) {
                    String line = bufferedReader.readLine();
                    // end of stream
                    if (line == null)
                        break;

                    if (line.startsWith("data: ")) {
                        // Drops the six-character "data: " prefix; other lines, such as blank
                        // separators, are ignored.
                        String json = line.substring(6);
                        if (json == null)
                            break;

                        JSONObject j = new JSONObject(json);
                        String cmd = j.getString("cmd");

                        if (cmd.equals("init")) {
                            JSONObject d = j.getJSONObject("data");
                            sessionId = d.getString("session");
                            // The server's pingInterval replaces the default 5000 ms and is used
                            // for every later timer rearm.
                            pingInterval = d.getLong("pingInterval");
                            resetPingTimer();
                        } else if (cmd.equals("ping")) {
                            resetPingTimer();
                        } else if (cmd.equals("close")) {
                            handleClose();
                        } else {
                            if (listener != null)
                                listener.onMessage(EventStreamClient.this, json);
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
                // Reconnects only while still running, so a disconnect2 shutdown does not
                // reconnect; JSON and URL errors end the thread without retrying.
                if (running)
                    onPingTimeout();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private StreamThread streamThread;
    private String url = "";
    private String sessionId = "";
    private long pingInterval = 5000;
    private Runnable pingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onPingTimeout();
        }
    };
    /**
     * Created with no Looper argument, so the client must be built on a thread that has a Looper,
     * and timer tasks run on that thread.
     */
    private Handler handler = new Handler();

    public EventStreamClient(String url) {
        this.url = url;
    }

    private static final int MAX_RETRY_TIMES = 3;

    private int retryCount = 0;

    private synchronized void resetRetryCount() {
        retryCount = 0;
    }

    private void notifyListenerFailure() {
        if (listener != null)
            listener.onDisconnected(EventStreamClient.this);
    }

    private void resetPingTimer() {
        handler.removeCallbacks(pingTimeoutTask);
        handler.postDelayed(pingTimeoutTask, pingInterval);
    }

    /**
     * Returns early once the current thread has been stopped, so a timer left pending after close
     * does nothing. Retry 1 reconnects at once, retries 2 and 3 reconnect after 2000 ms, and the
     * fourth timeout reports onDisconnected instead.
     */
    private synchronized void onPingTimeout() {
        if (!streamThread.isRunning())
            return;

        retryCount++;
        if (retryCount <= MAX_RETRY_TIMES) {
            int delay = 0;
            if (retryCount > 1)
                delay = 2000;

            if (delay > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                }, delay);
            } else {
                connect();
            }
        } else {
            notifyListenerFailure();
        }
    }

    /**
     * Stops any previous thread before starting a fresh StreamThread, which becomes the one
     * onPingTimeout checks.
     */
    public synchronized void connect() {
        if (streamThread != null)
            streamThread.disconnect2();

        streamThread = new StreamThread();
        streamThread.start();
    }

    public void setListener(EventStreamListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on ChannelPlayer's handler rather than the stream thread; it stops the current thread
     * and then reports onDisconnected.
     */
    public void handleClose() {
        ChannelPlayer.getHandler().post(new Runnable() {
            @Override
            public void run() {
                streamThread.disconnect2();
                if (listener != null)
                    listener.onDisconnected(EventStreamClient.this);
            }
        });
    }
}
