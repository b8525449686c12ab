/*
 * Picks the fastest CDN by having a JavaScript page in a hidden WebView time downloads from each
 * source. load() fetches source data or reuses a copy up to five minutes old, and startPlayback()
 * passes a config to the page's startLoad. The page answers through JsBridge, which calls
 * parseResult or reportFailure. Each load ends with one onResult or onFailed sent to every
 * registered LoadListener, guarded by the loading flag, and a 60-second timeout reports failure if
 * the page never answers.
 */
package app.player;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;

public class CdnManager {
    public interface LoadListener {
        void onFailed();
        void onResult();
    }
    class CdnCandidate {
        long manifestTime = 0;
        long levelTime = 0;
        long totalTime = 0;
        String cdnId = "";
        String tag = "";
        int rank = 1000;
        /**
         * Missing times default to 100000 in parseResult, so a CDN that reported nothing sorts
         * after any CDN that reported small times.
         */
        long sumTimes() {
            return manifestTime + levelTime + totalTime;
        }
    }
    private static CdnManager instance;
    private WebView webView = null;
    private Vector<LoadListener> listeners = new Vector<>();
    private long lastResultTime = 0;
    /**
     * Maps each cdnId to its position in the fastest-first order from the latest result, where 0
     * is the fastest.
     */
    private HashMap<String, Integer> cdnIndexById = new HashMap<>();
    /**
     * True from load() until the first result or failure; it blocks overlapping loads and turns
     * later notifications into no-ops.
     */
    private boolean loading = false;
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyFailed();
        }
    };
    private JsonObject cachedSources = null;
    private long cachedAt = 0;

    /**
     * Builds the WebView once with caching off and JavaScript on, then loads the bundled chooser
     * page, which reaches the bridge under the name javaObject.
     */
    private CdnManager() {
        webView = new WebView(ScreenScaler.activity);
        WebView.setWebContentsDebuggingEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webView.clearHistory();
        webView.clearCache(true);
        webSettings.setJavaScriptEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.loadUrl("file:///android_asset/cdn_chooser.html");
        webView.addJavascriptInterface(new JsBridge(), "javaObject");
    }
    public static CdnManager getInstance() {
        // Lazy creation needs ScreenScaler.activity to be set, because the constructor builds the
        // WebView from it.
        if (instance == null) {
            instance = new CdnManager();
        }
        return instance;
    }

    private void notifyFailed() {
        // Returning early here means a second report, from the page or the timeout, is ignored
        // once an outcome has been delivered.
        if (!loading) return;
        ChannelPlayer.getHandler().removeCallbacks(timeoutTask);
        for (LoadListener listener: listeners) {
            listener.onFailed();
        }
        loading = false;
    }
    private void notifyResult() {
        if (!loading) return;
        ChannelPlayer.getHandler().removeCallbacks(timeoutTask);
        for (LoadListener listener: listeners) {
            listener.onResult();
        }
        loading = false;
    }

    private void startPlayback(JsonObject data) {
        // The "sources" value is re-parsed as a JSON array and wrapped with fixed test settings:
        // three fragments, level 0, and hls timeouts of 5000 for fragments and 1000 for manifest
        // and level loading.
        String sources = data.get("sources").toString();
        JSONObject obj = new JSONObject();
        try {
            obj.put("numOfFragments", 3);
            obj.put("level", 0);
            obj.put("type", 1);
            JSONArray arr = new JSONArray(sources);
            obj.put("sources", arr);
            JSONObject hv = new JSONObject();
            hv.put("debug", false);
            hv.put("fragLoadingTimeOut", 5000);
            hv.put("manifestLoadingTimeOut", 1000);
            hv.put("levelLoadingTimeOut", 1000);
            obj.put("hlsConfig", hv);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailed();
            return;
        }
        // pass the config as an escaped string literal
        String js = "startLoad(" + JSONObject.quote(obj.toString()) + ");";
        webView.evaluateJavascript(js, null);
    }
    public void addListener(LoadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    public void load() {
        if (loading) return;
        loading = true;
        ChannelPlayer.getHandler().removeCallbacks(timeoutTask);
        // Any earlier timeout is dropped and a fresh 60000 ms one is armed, so a page that never
        // calls back still ends the load with onFailed.
        ChannelPlayer.getHandler().postDelayed(timeoutTask, 60000);
        // Source data younger than 300000 ms skips the request. For example, data cached 4 minutes
        // ago is reused, while data cached 6 minutes ago is fetched again.
        if (cachedSources != null && System.currentTimeMillis() - cachedAt <= 300000) {
            startPlayback(cachedSources);
            return;
        }
        ApiRequests.requestNotifications(ScreenScaler.activity, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int status, ResponseInfo resp, JsonObject data) {
                if (status == 200) {
                    cachedSources = data;
                    cachedAt = System.currentTimeMillis();
                    startPlayback(data);
                } else {
                    notifyFailed();
                }
            }
        });
    }
    public void reportFailure() {
        notifyFailed();
    }

    public void parseResult(String res) {
        ChannelPlayer.log("onResult " + res);
        // A sample without an "info" object or "cdnId" throws and stops parsing, but candidates
        // read before it are kept and still ranked.
        Vector<CdnCandidate> values = new Vector<>();
        try {
            JSONArray arr = new JSONArray(res);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                JSONObject info = obj.getJSONObject("info");
                String cdnId = info.getString("cdnId");
                // Reported doubles are truncated by the long cast, and negative times are raised
                // to 0 below, so every sum is non-negative.
                long timeManifest = 100000;
                long timeLevel = 100000;
                long timeTotal = 100000;
                if (obj.has("timeDownloadedManifest")) {
                    timeManifest = (long) (obj.getDouble("timeDownloadedManifest") * 1);
                }
                if (obj.has("timeDownloadedLevel")) {
                    timeLevel = (long) (obj.getDouble("timeDownloadedLevel") * 1);
                }
                if (obj.has("timeDownloaded")) {
                    timeTotal = (long) (obj.getDouble("timeDownloaded") * 1);
                }
                if (timeManifest < 0) timeManifest = 0;
                if (timeLevel < 0) timeLevel = 0;
                if (timeTotal < 0) timeTotal = 0;
                CdnCandidate cs = new CdnCandidate();
                cs.cdnId = cdnId;
                cs.manifestTime = timeManifest;
                cs.levelTime = timeLevel;
                cs.totalTime = timeTotal;
                values.add(cs);
                ChannelPlayer.log(cdnId + "-" + timeManifest + "-" + timeLevel + "-" + timeTotal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // order candidates by total download time, fastest first
        for (int i = 0; i < values.size(); i++) {
            for (int j = i + 1; j < values.size(); j++) {
                // With sums 300, 100, 200, the first pass moves 100 to the front and the second
                // swaps 300 and 200, which gives 100, 200, 300.
                if (values.get(i).sumTimes() > values.get(j).sumTimes()) {
                    CdnCandidate first = values.get(i);
                    CdnCandidate second = values.get(j);
                    values.remove(first);
                    values.remove(second);
                    values.add(i, second);
                    values.add(j, first);
                }
            }
        }
        lastResultTime = System.currentTimeMillis();
        // The map is rebuilt from scratch, so CDNs absent from this result lose their old rank; a
        // duplicated cdnId keeps the index of its slowest entry.
        cdnIndexById.clear();
        for (int i = 0; i < values.size(); i++) {
            cdnIndexById.put(values.get(i).cdnId, i);
        }

        // Listeners get onResult even when nothing parsed, and in that case the map is empty.
        notifyResult();
    }
    public void removeListener(LoadListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
