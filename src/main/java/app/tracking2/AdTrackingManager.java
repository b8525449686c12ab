/*
 * Drives ad beacon reporting during playback. init() requests the session URL on a TaskRunner
 * thread and resolves the returned manifest and tracking URLs against it, keeping the tracking URL
 * and handing the manifest URL to the caller's listener. start() creates a Handler on the calling
 * thread and posts two repeating tasks. One fetches tracking JSON every trackingIntervalMs and
 * rebuilds the TrackingEvent list; the other ticks each second, reads the position from the
 * TimeProvider and requests the beacon URLs of events whose start second was reached. The shared
 * event list is only touched while holding this object's monitor.
 */
package app.tracking2;

import android.os.Handler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.HttpRequests;
import app.listener.ResponseListener;
import model.TrackingEvent;
import task.TaskRunner;

/**
 * 广告追踪管理：初始化会话、定期拉取追踪数据,并按播放时间发送 beacon 请求。
 */

public class AdTrackingManager {
    /**
     * Created by the first getInstance() call. The constructor is public, so separately built
     * managers keep their own state.
     */
    private static AdTrackingManager instance;

    private String sessionUrl = "";
    /**
     * Empty until the session response arrives. While it is empty, each tracking tick logs an
     * error and does not repost itself, so that loop stays stopped until start() posts it again.
     */
    private String trackingUrl = "";
    private TimeProvider timeProvider;
    /**
     * Defaults to 10000 ms. It is read only when the next tick is posted, so a new value takes
     * effect from the following tick.
     */
    private long trackingIntervalMs = 10000;
    /**
     * Stays null until start(), and postTracking does nothing while it is null.
     */
    private Handler handler = null;
    private Runnable trackingRunnable;//Runnable用来执行广告追踪
    private Runnable eventRunnable;
    private TrackingListener trackingListener;
    private SessionCallback sessionCallback;
    private InitSessionListener initSessionListener;
    /**
     * Position in whole seconds at the previous event tick, or -1 when no tick has run since
     * start().
     */
    private long lastTrackingTime = -1;
    private ArrayList<TrackingEvent> trackingEvents = new ArrayList<>();

    /**
     * Both runnables are built once and kept, because Handler.removeCallbacks matches by instance;
     * fresh lambdas could not be cancelled.
     */
    public AdTrackingManager() {
        trackingRunnable = () -> sendTrackingRequest();
        eventRunnable = () -> scheduleEventTracking();
    }

    public static AdTrackingManager getInstance() {
        if (instance == null) {
            instance = new AdTrackingManager();
        }
        return instance;
    }

    /**
     * Runs on a TaskRunner thread. The callbacks use initSessionListener and sessionCallback,
     * which init() sets before scheduling this.
     */
    private void requestInitSession(String url) {
        HttpRequests.getJson(url, new ResponseListener() {
            @Override
            public void onResponse(int responseCode, JSONObject response) {
                String manifestUrl = "";
                String trackingUrl = "";
                // Missing keys give empty strings, which fall through to the relative-resolution
                // branch.
                String tmpManifestUrl = response.optString("manifestUrl", "");
                String tmpTrackingUrl = response.optString("trackingUrl", "");

                // A value beginning with http is kept as an absolute URL.
                if (tmpManifestUrl.startsWith("http") || tmpManifestUrl.startsWith("https")) {
                    manifestUrl = tmpManifestUrl;
                } else {
                    String regex = "^([a-z]+:)?[\\\\/]";
                    Pattern pattern = Pattern.compile(regex, Pattern.UNICODE_CASE);
                    Matcher matcher = pattern.matcher(tmpManifestUrl);
                    if (matcher.find()) {
                        try {
                            URL urlHost = new URL(url);
                            String hostName = urlHost.getAuthority();
                            String hostProtocol = urlHost.getProtocol();
                            manifestUrl = hostProtocol + "://" + hostName + tmpManifestUrl;
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other value is resolved against the session URL and replaces its
                        // last path segment; for example, "m" against a session path /s/init gives
                        // /s/m.
                        try {
                            URL relativeUrl = new URL(new URL(url), tmpManifestUrl);
                            manifestUrl = relativeUrl.toString();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (tmpTrackingUrl.startsWith("http") || tmpTrackingUrl.startsWith("https")) {
                    trackingUrl = tmpTrackingUrl;
                } else {
                    // The tracking URL goes through the same three-way resolution as the manifest
                    // URL.
                    String regex = "^([a-z]+:)?[\\\\/]";
                    Pattern pattern = Pattern.compile(regex, Pattern.UNICODE_CASE);
                    Matcher matcher = pattern.matcher(tmpTrackingUrl);
                    if (matcher.find()) {
                        try {
                            URL urlHost = new URL(url);
                            String hostName = urlHost.getAuthority();
                            String hostProtocol = urlHost.getProtocol();
                            trackingUrl = hostProtocol + "://" + hostName + tmpTrackingUrl;
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            URL relativeUrl = new URL(new URL(url), tmpTrackingUrl);
                            trackingUrl = relativeUrl.toString();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The tracking URL is stored through sessionCallback before onInitSuccess is
                // called, so the caller's handler already sees it.
                sessionCallback.onSessionResponse(responseCode, trackingUrl);
                initSessionListener.onInitSuccess(responseCode, manifestUrl);

            }

            @Override
            public void onError(int errorStatusCode, String error) {
                // Both are told of the failure. The callback set by init() ignores it, so
                // trackingUrl keeps its previous value.
                Logger2.error("InitSessionListener is require! " + errorStatusCode + " -- " + error);
                initSessionListener.onError(errorStatusCode);
                sessionCallback.onError(errorStatusCode);
            }
        });
    }

    /**
     * Called from the Handler. The HTTP call runs on TaskRunner while the next tick is posted at
     * once, so ticks are spaced by the interval however long requests take.
     */
    private void sendTrackingRequest() {
        if (trackingUrl.length() > 0) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    HttpRequests.get(trackingUrl, new ResponseListener() {
                        @Override
                        public void onResponse(int responseCode, JSONObject response) {
                            Logger2.info("Runnable Tracking onResponse: "+response);
                            // Each successful response replaces the whole event list.
                            parseTrackingEvents(response);
                        }

                        @Override
                        public void onError(int errorStatusCode, String error) {
                            Logger2.error("Runnable Tracking errors: "+errorStatusCode+" -- "+error);
                            if (trackingListener != null) {
                                trackingListener.onTrackingError(errorStatusCode, error);
                            }
                        }
                    });
                }
            });
            // reschedule next request
            postTracking(trackingIntervalMs);
        }else{
            Logger2.error("Runnable Tracking exception: URL Tracking is NULL");
        }
    }

    /**
     * Reposts itself every 1000 ms, matching the whole-second resolution of the event check.
     */
    private void scheduleEventTracking() {
        sendEventTracking();
        scheduleEvent(1000L);
    }

    private void sendEventTracking() {
        if (timeProvider != null) {
            // Matching uses whole seconds, e.g. 12999 ms gives 12. An event fires once when its
            // start second is passed since the previous tick (or equals this value after a seek back).
            long currentTime = timeProvider.getTimeMillis() / 1000;
            final long previousTime = lastTrackingTime;
            lastTrackingTime = currentTime;
            // A second tick within the same second does nothing, so events are not resent while
            // the position stays in that second.
            if (previousTime == currentTime) {
                return;
            }
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // The lock is held on the worker thread so parseTrackingEvents cannot clear
                    // the list during the loop.
                    synchronized (AdTrackingManager.this) {
                    for (int i = 0; i < trackingEvents.size(); i++) {
                        TrackingEvent event = trackingEvents.get(i);
                        long eventTime = event.getTimeSeconds();
                        // Example: previous 10 and current 12 send the events at 11 and 12. On the
                        // first tick after start() previous is -1, so only events at exactly the
                        // current second fire and earlier ones are skipped.
                        boolean due = previousTime >= 0 && previousTime < currentTime
                                ? eventTime > previousTime && eventTime <= currentTime
                                : eventTime == currentTime;
                        if (due) {
                            for (int j = 0; j < event.getBeaconUrls().size(); j++) {
                                //Call Event Tracking
                                final int index = j;
                                HttpRequests.getAsync(event.getBeaconUrls().get(j), new ResponseListener() {
                                    @Override
                                    public void onResponse(int responseCode, JSONObject response) {
                                        if(response!=null){
                                            Logger2.info("sendEventTracking: "+response.toString()+" -- "+responseCode+" -- "+event.getBeaconUrls().get(index));
                                        }
                                    }

                                    @Override
                                    public void onError(int errorStatusCode, String error) {
                                        Logger2.error("sendEventTracking: "+error+" -- "+errorStatusCode+" -- "+event.getBeaconUrls().get(index));
                                    }
                                });
                            }
                        }
                    }
                    }
                }
            });
        } else {
            Logger2.info("Can not tracking because paramsTracking is null!");
        }
    }

    /**
     * Shares the monitor with the event loop's reader. The list is cleared first, so a response
     * with no avails array leaves no events at all.
     */
    private synchronized void parseTrackingEvents(JSONObject data) {
        trackingEvents.clear();
        JSONArray avails = data.optJSONArray("avails");
        if (avails == null) {
            return;
        }
        for (int i = 0; i < avails.length(); i++) {
            JSONObject avail = avails.optJSONObject(i);
            // optInt gives 0 when the id is missing.
            int availId = avail.optInt("id");
            JSONArray ads = avail.optJSONArray("ads");
            if (ads == null) {
                continue;
            }
            for (int j = 0; j < ads.length(); j++) {
                JSONObject ad = ads.optJSONObject(j);
                if (ad == null) continue;
                String adId = ad.optString("id");
                JSONArray events = ad.optJSONArray("trackingEvents");

                if (events == null) {
                    continue;
                }
                for (int k = 0; k < events.length(); k++) {
                    JSONObject event = events.optJSONObject(k);
                    if (event != null) {
                        String eventType = event.optString("eventType");
                        // A missing start time reads as 0, so such an event only fires on a tick
                        // whose current second is 0.
                        long startTimeSeconds = event.optLong("startTimeInSeconds");
                        JSONArray urls = event.optJSONArray("beaconUrls");
                        if (urls == null) {
                            continue;
                        }
                        List<String> beaconUrls = new ArrayList<>();
                        for (int l = 0; l < urls.length(); l++) {
                            beaconUrls.add(urls.optString(l));
                        }
                        // The id is plain string concatenation: avail 3, ad "a7" and type
                        // "impression" give "3a7impression".
                        trackingEvents.add(new TrackingEvent(availId + adId + eventType, beaconUrls, startTimeSeconds));
                    }
                }
            }
        }
    }

    /**
     * Removing first keeps at most one tracking tick pending, so start() and the regular reposting
     * never run two loops at once.
     */
    private void postTracking(long delayMs) {
        if (handler != null) {
            //预防重复,先清理Runnable的Handler队列
            handler.removeCallbacks(trackingRunnable);
            //延时执行
            handler.postDelayed(trackingRunnable, delayMs);
        }
    }

    private void scheduleEvent(long delayMs) {
        if (eventRunnable != null) {
            // Uses handler without a null check; this is only reached from start() and from the
            // event tick itself, both after start() has created it.
            handler.removeCallbacks(eventRunnable);
            handler.postDelayed(eventRunnable, delayMs);
        }
    }

    /**
     * Replaces any earlier listener and callback. Without a listener nothing is requested and
     * trackingUrl stays as it was.
     */
    public void init(String sessionUrl, InitSessionListener initSessionListener) {
        this.initSessionListener = initSessionListener;
        this.sessionCallback = new SessionCallback() {
            @Override
            public void onSessionResponse(int responseCode, String response) {
                trackingUrl = response;
            }

            @Override
            public void onError(int errorStatusCode) {
            }
        };

        if (this.initSessionListener != null) {
            //获取追踪的URL
            TaskRunner.execute(() -> requestInitSession(sessionUrl));
        } else {
            Logger2.info("InitSessionListener is require!");
        }
    }

    public void setTimeProvider(TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    // Sets the tracking request interval in milliseconds.
    public void setTrackingInterval(long trackingIntervalMs) {
        this.trackingIntervalMs = trackingIntervalMs;
    }

    public void setTrackingListener(TrackingListener trackingListener) {
        this.trackingListener = trackingListener;
    }

    public void start() {
        stop();
        // new Handler() binds to the calling thread's Looper, so start() must run on a thread that
        // has one, and both loops then run there.
        handler = new Handler();
        // Reset so the first event tick matches only the current second instead of firing every
        // event up to it.
        lastTrackingTime = -1;
        // Both loops begin 100 ms later, and the tracking loop stops at once if trackingUrl is
        // still empty by then.
        postTracking(100);
        scheduleEvent(100);
    }

    public void stop() {
        // Only cancels pending ticks. The handler, tracking URL and event list are kept, and
        // requests already handed to TaskRunner still complete.
        if (handler != null) {
            handler.removeCallbacks(trackingRunnable);
            handler.removeCallbacks(eventRunnable);
        }
    }

    public interface InitSessionListener {
        void onInitSuccess(int statusCode, String manifestUrl);
        void onError(int statusCode);
    }

    public interface SessionCallback {
        void onSessionResponse(int statusCode, String response);
        void onError(int statusCode);
    }

    public interface TrackingListener {
        void onTrackingError(int errorStatusCode, String responseError);
    }

    /**
     * Returns the playback position in milliseconds; events are matched after dividing by 1000.
     */
    public interface TimeProvider {
        long getTimeMillis();
    }
}
