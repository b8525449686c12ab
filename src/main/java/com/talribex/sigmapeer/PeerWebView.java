/*
 * Hosts a page built from the bundled asset speer.html in a WebView and drives it by evaluating
 * JavaScript calls such as init, get, setPlaylist and collectLog. requestData stores a
 * PendingRequest in the requests map under a rising id, and deliverResult and finishRequest fill
 * in its result and payload in either order. Once both are present it is decoded on a worker
 * thread and reported through its RequestListener. Until onReady sets the ready flag, most
 * JavaScript calls wait in pendingTasks; after that they are posted to the handler. createInstance
 * keeps one shared instance, and reset reloads the page after the idle timer expires.
 */
package com.talribex.sigmapeer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class PeerWebView extends WebView {

    /**
     * Static, so it is shared by every instance; initialize and initWithBufferSize set it and
     * reset clears it.
     */
    private static String lastUrl = "";
    /**
     * Set only by createInstance, which constructs it at most once.
     */
    private static PeerWebView instance;

    /**
     * loadSpeerPage only posts its work, so page setup runs on the handler's thread after the
     * constructor returns.
     */
    public PeerWebView(Context context) {
        super(context);
        loadSpeerPage();
    }

    /**
     * Brand, manufacturer, model and SDK level joined by single spaces; sent as deviceInfo in the
     * init parameters.
     */
    private String getDeviceInfo() {
        return Build.BRAND + " " +
                Build.MANUFACTURER + " " +
                Build.MODEL + " " +
                Build.VERSION.SDK_INT;
    }

    @Override
    public void invalidate() {
        /* redraw requests are suppressed */
    }

    @Override
    public void postInvalidate() {
        /* redraw requests are suppressed */
    }

    /**
     * One outstanding data request. It can be decoded only when it holds a nonempty key, a
     * nonempty result and a non-null payload; deliverResult supplies the result and finishRequest
     * the payload.
     */
    class PendingRequest {

        private int requestId = 0;

        private int sessionId = 0;

        private String key;

        private long createdAt = 0;

        private String payload;

        /**
         * An empty string means deliverResult has not yet stored a result, and
         * startEncodingIfReady checks for that.
         */
        private String result = "";

        /**
         * Stays null until encode runs on the worker thread.
         */
        private byte[] encodedBytes = null;

        RequestListener listener;

        /**
         * True selects a windows-1252 string-to-bytes conversion; false selects Base64 decoding.
         */
        boolean textEncoding;

        public String getResult() {
            return result;
        }

        public byte[] getEncodedBytes() {
            return encodedBytes;
        }

        void notifyDropped() {
            listener.onDropped(this);
        }

        /**
         * Returns true only when it has started the decoding thread, and callers remove the
         * request from the map only then. Example: deliverResult arrives first with a null
         * payload, so this returns false and the entry stays; finishRequest later sets the
         * payload, so this returns true.
         */
        boolean startEncodingIfReady() {
            if (key.length() > 0 && result.length() > 0 && payload != null) {
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                encode();
                            }
                        }
                ).start();
                return true;
            }
            return false;
        }

        /**
         * Runs on the worker thread. It converts the payload, calls onEncoded and then onDispatch,
         * and logs the elapsed milliseconds and the method used.
         */
        public void encode() {
            long startTime = System.currentTimeMillis();
            if (textEncoding) {
                try {
                    encodedBytes = payload.getBytes("windows-1252");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Flag 0 is Base64.DEFAULT.
                encodedBytes = Base64.decode(payload, 0);
            }
            long encodeTime = System.currentTimeMillis() - startTime;

            listener.onEncoded(this);
            listener.onDispatch(this);
            JSONObject o = new JSONObject();
            try {
                o.put("encodeTime", "" + encodeTime);
                o.put("encodeType", (textEncoding) ? "windows-1252" : "base64");
            } catch (JSONException e) {

            }
            // sendLog posts to the handler, so it can be called from this worker thread.
            PeerWebView.this.sendLog(sessionId,requestId, o.toString());
        }

        public void setPayload(String payload, boolean encodeText) {
            this.payload = payload;
            textEncoding = encodeText;
        }

        /**
         * A request counts as fresh while it is under 15000 ms old; created at t, it is fresh at
         * t+14999 and stale at t+15000. Each call also logs the age.
         */
        public boolean isFresh() {
            long age = System.currentTimeMillis() - this.createdAt;
            JSONObject o = new JSONObject();
            try {
                o.put("requestTime", "" + age);
            } catch (JSONException e) {
            }
            PeerWebView.this.sendLog(sessionId,requestId, o.toString());
            if (age < 15000) return true;
            return false;
        }

        public PendingRequest(String key, RequestListener l, int requestId, int sessionId) {
            this.key = key;
            this.listener = l;
            // Starts the 15-second freshness window checked by isFresh.
            this.createdAt = System.currentTimeMillis();
            this.requestId = requestId;
            this.sessionId = sessionId;
        }
    }

    /**
     * Last id handed out; it is incremented before use, so the first request gets id 1.
     */
    private int requestCounter = 0;
    private HashMap<Integer, PendingRequest> requests = new HashMap<Integer, PendingRequest>();

    /**
     * Milliseconds of inactivity after which checkIdle resets the page, when the timer is armed.
     */
    private static int idleTimeout = 60 * 1000;

    /**
     * onDataReceived runs on the thread that calls deliverResult. onEncoded and onDispatch run on
     * the decoding thread. onDropped runs when a request is evicted or found stale.
     */
    public abstract static class RequestListener {
        public abstract void onDataReceived(final PeerWebView.PendingRequest request);
        public abstract void onEncoded(final PeerWebView.PendingRequest request);
        public abstract void onDispatch(final PeerWebView.PendingRequest request);
        public abstract void onDropped(final PeerWebView.PendingRequest request);
    }

    /**
     * Records activity for the idle check, prunes old entries, assigns the next id, and sends or
     * queues a JavaScript get call. The returned id equals the one passed to get.
     */
    public int requestData(final int sessionId, final String key, final RequestListener rl) {
        lastActivityTime = System.currentTimeMillis();

        // Pruning starts only above 10 entries and drops each id below requestCounter - 3.
        // Example: counter 20 with ids 8..18 leaves only 17 and 18. The keys are copied first so
        // entries can be removed without modifying the map during its own iteration.
        if (requests.size() > 10) {
            Vector<Integer> keys = new Vector<>();
            for (Integer k : requests.keySet()) {
                keys.add(k);
            }
            for (int i = keys.size() - 1; i >= 0; i--) {
                Integer k = keys.get(i);
                if (k.intValue() < requestCounter - 3) {
                    requests.get(k).notifyDropped();
                    requests.remove(k);
                }
            }
        }

        requestCounter++;
        PendingRequest pendingRequest = new PendingRequest(key, rl, requestCounter, sessionId);
        final int currentId = pendingRequest.requestId;
        requests.put(requestCounter, pendingRequest);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The key is escaped with JSONObject.quote; the session id is passed as a
                // single-quoted string.
                String getCmd = "get('" + sessionId + "'," + JSONObject.quote(key) + ","
                        + currentId + ");";
                evaluateJavascript(getCmd, null);
            }
        };

        // Before the page is ready, the call waits in pendingTasks until onReady posts it.
        if (ready) {
            postToHandler(r);
        } else {
            pendingTasks.add(r);
        }
        return requestCounter;
    }

    /**
     * Counts page loads; onReady and reset set it back to zero.
     */
    private int loadCount = 0;

    /**
     * Runnables waiting for readiness; onReady posts them in insertion order.
     */
    private Vector<Runnable> pendingTasks = new Vector<>();

    private void loadSpeerPage() {
        loadCount++;
        postToHandler(new Runnable() {
            @Override
            public void run() {
                String speerContent;
                try {
                    // Remote debugging is on only when the app is built debuggable.
                    WebView.setWebContentsDebuggingEnabled(
                            (PeerWebView.this.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

                    WebSettings webSettings = PeerWebView.this.getSettings();
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setAppCacheEnabled(false);
                    webSettings.setAllowFileAccessFromFileURLs(true);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setAllowContentAccess(true);
                    webSettings.setAllowUniversalAccessFromFileURLs(true);
                    PeerWebView.this.clearHistory();
                    PeerWebView.this.clearCache(true);
                    webSettings.setJavaScriptEnabled(true);
                    CookieManager.getInstance().setAcceptThirdPartyCookies(PeerWebView.this, true);

                    InputStream is = PeerWebView.this.getContext().getAssets().open("speer.html");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder fileContents = new StringBuilder();
                    // Returning true marks every console message as handled, so none reach default
                    // logging.
                    PeerWebView.this.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage cm) {
                            return true;
                        }
                    });
                    String line;
                    // readLine drops line terminators, so the page is joined into a single line.
                    while ((line = reader.readLine()) != null) {
                        fileContents.append(line);
                    }
                    reader.close();
                    speerContent = fileContents.toString();
                } catch (IOException e) {

                    // Returning here skips loading, so ready is never set and queued tasks stay
                    // queued.
                    return;
                }

                try {
                    // The key comes from manifest meta-data; if it is absent, the page is not
                    // loaded at all.
                    String apiKey = readMetaDataString(PeerWebView.this.getContext(), "com.talribex.peer.ApiKey");
                    if (apiKey == null) {
                        return;
                    }
                    // Every occurrence of each placeholder is replaced.
                    speerContent = speerContent.replaceAll("<CLIENT_ID>", apiKey);
                    speerContent = speerContent.replaceAll("<sigmaSdkVersion>", "1.0.2");
                } catch (Exception e) {

                }
                // Registered before loading so the page can reach it under the name nativeProxy.
                PeerWebView.this.addJavascriptInterface(new SigmaJsInterface(), "nativeProxy");

                PeerWebView.this.loadDataWithBaseURL(
                        "file:///android_asset/",
                        speerContent,
                        "text/html",
                        "UTF-8",
                        null);
            }
        });
    }

    /**
     * Times windows-1252 encoding and Base64 decoding of 100000 random bytes on a background
     * thread. If either takes at most 100 ms, it tells the page via updateEncode: "text" when the
     * text time is at most 100, else "base64". Example: text 150 ms and Base64 40 ms gives base64.
     * If both exceed 100 ms, ready is cleared.
     */
    private void detectEncoding() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        byte[] randomBytes = new byte[100000];
                        new Random().nextBytes(randomBytes);
                        String random = new String(randomBytes, Charset.forName("windows-1252"));
                        long startTime = System.currentTimeMillis();
                        long stringDecodeTime = 0;
                        try {
                            random.getBytes("windows-1252");
                            stringDecodeTime = System.currentTimeMillis() - startTime;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // Forces the text path to count as slow when the charset is
                            // unavailable.
                            stringDecodeTime = 10000;
                        }
                        String encoded = Base64.encodeToString(random.getBytes(), 0);
                        long base64Start = System.currentTimeMillis();
                        Base64.decode(encoded, 0);
                        long base64DecodeTime = System.currentTimeMillis() - base64Start;
                        if (stringDecodeTime <= 100 || base64DecodeTime <= 100) {
                            final long textTime = stringDecodeTime;
                            postToHandler(new Runnable() {
                                @Override
                                public void run() {
                                    String encodeMethod = (textTime > 100) ? "base64" : "text";
                                    String updateLog = "updateEncode('" + encodeMethod + "');";
                                    PeerWebView.this.evaluateJavascript(updateLog, null);
                                }
                            });
                        } else {
                            ready = false;
                        }
                    }
                }
        ).start();
    }

    /**
     * Set by onReady and cleared by reset and by the slow branch of detectEncoding; decides
     * whether calls run now or wait in pendingTasks.
     */
    private boolean ready = false;

    /**
     * Posts every queued task in order, then clears the queue. It then reports and watches the
     * network type and starts the encoding benchmark.
     */
    public void onReady() {
        loadCount = 0;
        ready = true;
        for (Runnable r : pendingTasks) {
            postToHandler(r);
        }
        pendingTasks.clear();
        reportNetworkType();
        watchNetwork();
        detectEncoding();
    }

    public boolean isReady() {
        return ready;
    }

    private boolean idleTimerArmed = false;
    private long lastActivityTime = 0;


    /**
     * Resets only when armed and more than 60000 ms have passed since requestData last ran.
     * Example: last activity at t and a check at t+60001 reloads the page.
     */
    public void checkIdle() {
        if (idleTimerArmed) {
            if (System.currentTimeMillis() - lastActivityTime > idleTimeout) {
                reset();
            }
        }
    }

    /**
     * The playlist bytes become a String in the platform default charset and are URL-encoded so
     * they fit inside a single-quoted JavaScript literal. If encoding throws, an empty script is
     * evaluated.
     */
    public void setPlaylist2(final int sessionId, final String playlistUrl, final byte[] data, final long bufferSize) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String setPlaylist = "";
                try {
                    setPlaylist = "setPlaylist(" + sessionId + "," + JSONObject.quote(playlistUrl) + ",'"
                            + URLEncoder.encode(new String(data), "UTF-8") + "',"
                            + bufferSize + ");";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                PeerWebView.this.evaluateJavascript(setPlaylist, null);
            }

        };
        if (!ready) {
            pendingTasks.add(r);
        } else {
            postToHandler(r);
        }

    }

    /**
     * Non-null after the first watchNetwork, which makes later calls return without registering
     * again.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    public void watchNetwork() {
        if (networkCallback != null) return;
        int version = Build.VERSION.SDK_INT;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                reportNetworkType();
            }
        };
        // API 24 and later track the default network. Older levels use a request for
        // internet-capable, unrestricted networks.
        if (version >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                            .build(),
                    networkCallback
            );
        }

    }

    /**
     * Sends 1 for Wi-Fi connected or connecting and 2 for mobile, preferring Wi-Fi when both
     * apply. Nothing is sent when neither applies, and exceptions are ignored.
     */
    public void reportNetworkType() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // test for connection
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (wifiInfo != null && wifiInfo.isConnectedOrConnecting())
                notifyNetworkState(1);
            else if (mobileInfo != null && mobileInfo.isConnectedOrConnecting())
                notifyNetworkState(2);
        } catch (Exception e) {
        }
    }


    public String getLastUrl() {
        return lastUrl;
    }

    /**
     * checkIdle runs before the URL is stored, so a reset it triggers cannot clear the new
     * lastUrl. On the handler, init runs at once if ready, otherwise it is queued.
     */
    public void initialize(final int sessionId, final String url) {
        checkIdle();
        PeerWebView.lastUrl = url;
        postToHandler(
                new Runnable() {
                    @Override
                    public void run() {
                        final Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("bundleId", "" + PeerWebView.this.getContext().getPackageName());
                                    params.put("defaultCharset", Charset.defaultCharset().name());
                                    // The local proxy base for this session; see ProxyUrls.
                                    params.put("prefix", ProxyUrls.getProxyBaseUrl(sessionId));
                                    params.put("deviceInfo", getDeviceInfo());
                                } catch (JSONException e) {

                                }
                                String initProxy = "init('" + sessionId + "'," + JSONObject.quote(url) + "," + params.toString() + ");";
                                PeerWebView.this.evaluateJavascript(initProxy, null);
                            }
                        };
                        if (isReady()) {
                            r.run();
                        } else {
                            pendingTasks.add(r);
                        }

                    }
                });
    }

    /**
     * Returns null when the package is not found, when there is no meta-data bundle, or when the
     * key is missing.
     */
    public static String readMetaDataString(Context pContext, String pMetaDataKey) {
        try {
            ApplicationInfo mAppInfo = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = mAppInfo.metaData;
            if (bundle != null)
                return bundle.getString(pMetaDataKey);

        } catch(PackageManager.NameNotFoundException e) {

        }
        return null;
    }

    /**
     * Clearing ready makes later calls queue again until the reloaded page triggers onReady.
     */
    public void reset() {
        lastUrl = "";
        idleTimerArmed = false;
        ready = false;
        loadCount = 0;
        loadSpeerPage();
    }

    /**
     * Unknown ids are ignored. The entry is removed only if decoding started; otherwise it waits
     * for finishRequest to supply the payload.
     */
    public void deliverResult(final int requestId, final String resultBase64) {
        final PendingRequest request = requests.get(requestId);
        if (request != null) {
            request.result = resultBase64;
            request.listener.onDataReceived(request);
            if (request.startEncodingIfReady()) {
                requests.remove(requestId);
            }
        }
    }

    /**
     * Until this is called, checkIdle never resets.
     */
    public void armIdleTimer() {
        idleTimerArmed = true;
    }

    /**
     * new Handler() binds to the looper of the thread constructing the view; every posted
     * JavaScript call runs there.
     */
    private Handler mainHandler = new Handler();

    private void postToHandler(Runnable r) {
        mainHandler.post(r);
    }

    public static PeerWebView getInstance() {
        return instance;
    }

    /**
     * Only the first call constructs; later contexts are ignored.
     */
    public static void createInstance(Context speerContext) {
        if (instance == null) {
            instance = new PeerWebView(speerContext);
        }
    }

    /**
     * Posted directly without the ready check, unlike the calls that queue.
     */
    private void notifyNetworkState(final int state) {
        postToHandler(
                new Runnable() {
                    @Override
                    public void run() {
                        final String log = "networkUpdate(" + state + ");";
                        PeerWebView.this.evaluateJavascript(log, null);
                    }
                }
        );
    }

    /**
     * A stale request is dropped and removed. A fresh one gets its payload; if no result has
     * arrived yet, it returns early and leaves the entry for deliverResult, otherwise decoding
     * starts and the entry is removed.
     */
    public void finishRequest(int taskId, String bytes, boolean encodeString) {
        PendingRequest request = requests.get(taskId);
        if (request != null) {
            if (request.isFresh()) {
                request.setPayload(bytes, encodeString);
                if (!request.startEncodingIfReady()) return;
            } else {
                request.notifyDropped();
            }
            requests.remove(taskId);
        }
    }

    /**
     * Logged with -1 for both the session and request ids.
     */
    public void notifyStateChange(String state) {
        JSONObject o = new JSONObject();
        try {
            o.put("newState", state);
        } catch (JSONException e) {

        }
        sendLog(-1,-1, o.toString());
    }

    /**
     * On the handler, the collectLog call runs at once if ready and is queued otherwise; opt fills
     * the second argument.
     */
    public void sendLog(final int sessionId,final int opt, final String log) {
        postToHandler(
                new Runnable() {
                    @Override
                    public void run() {
                        final Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                final String logCmd = "collectLog('" + sessionId + "','" + opt + "'," + JSONObject.quote(log) + ");";
                                PeerWebView.this.evaluateJavascript(logCmd, null);
                            }
                        };
                        if (isReady()) {
                            r.run();
                        } else {
                            pendingTasks.add(r);
                        }

                    }
                });

    }

    /**
     * Same flow as initialize, with bufferSize added to the parameters as maxBufSize in string
     * form.
     */
    public void initWithBufferSize(final int sessionId, final String url, final int bufferSize) {
        checkIdle();
        PeerWebView.lastUrl = url;
        postToHandler(
                new Runnable() {
                    @Override
                    public void run() {
                        final Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("bundleId", "" + PeerWebView.this.getContext().getPackageName());
                                    params.put("maxBufSize", "" + bufferSize);
                                    params.put("defaultCharset", Charset.defaultCharset().name());
                                    params.put("prefix", ProxyUrls.getProxyBaseUrl(sessionId));
                                    params.put("deviceInfo", getDeviceInfo());
                                } catch (JSONException e) {

                                }
                                String initProxy = "init('" + sessionId + "'," + JSONObject.quote(url) + "," + params.toString() + ");";
                                PeerWebView.this.evaluateJavascript(initProxy, null);
                            }
                        };
                        if (isReady()) {
                            r.run();
                        } else {
                            pendingTasks.add(r);
                        }

                    }
                });
    }

    /**
     * Queued before readiness and posted to the handler after it.
     */
    public void startPlaylistDownload(final int sessionId,final String playlistUrl) {
        Runnable r = new Runnable() {

                @Override
                public void run() {
                    String setPlaylist = "startDownloadPlaylist("+ sessionId +
                            ","+JSONObject.quote(playlistUrl)+");";
                    PeerWebView.this.evaluateJavascript(setPlaylist,null);
                }
        };
        if (!ready) {
            pendingTasks.add(r);
        } else {
            postToHandler(r);
        }
    }

}
