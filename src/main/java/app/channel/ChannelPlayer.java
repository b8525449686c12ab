package app.channel;

import android.content.Context;
import android.content.Intent;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talribex.application.BaseApplication;
import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.AccountActivity;
import com.talribex.sctv.tv.HomeActivity;
import com.talribex.sctv.tv.LoginActivity;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.PopupKeyActivity;
import com.talribex.sctv.tv.VodDetailActivity;
import com.talribex.sctv.tv.popup.ApkInstallPopup;
import com.talribex.sctv.tv.popup.ConfirmPopup2;
import com.talribex.sctv.tv.popup.MessagePopup2;
import com.talribex.sctv.tv.popup.PasswordPopup;
import com.talribex.sctv.tv.popup.PopupBannerView;
import com.talribex.sctv.tv.popup.PopupManager;
import com.talribex.sctv.tv.popup.PurchasePopup;
import com.talribex.sctv.tv.popup.VoiceSearchPopup2;

import app.api.ActionCallback;
import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.player.AppConfig;
import app.player.AppVersion;
import app.player.LoadRequest;
import app.player.StatsReporter;
import app.player.VodEventController;
import app.ui.widget.FontToast;
import bc.StringIds;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Every member is static and works on the activity field inherited through ScreenScaler, so
 * callers use the class name and never need an instance.
 */
public class ChannelPlayer extends ScreenScaler {
    /**
     * Nothing in this class assigns it, so logFacebookEvent does nothing until a value is set.
     */
    private static AppEventsLogger logger;
    /**
     * Holds at most the 15 newest entries from addLogLine, each ending in " - " and its
     * millisecond timestamp; getMessageLog joins them oldest first.
     */
    private static Vector<String> logLines = new Vector<>();
    /**
     * Only forceGc touches it, resetting it to zero before it asks the runtime for a collection.
     */
    private static int gcCounter = 0;
    public static float horizontalSpacing = 8.0F;
    public static float verticalSpacing = 8.0F;
    /**
     * Set through setBlockPayment and read only by isLauncherMode, which ignores it on launcher
     * builds; when isLauncherMode returns true, playQuickPayment returns without doing anything.
     */
    private static boolean blockPayment = false;
    /**
     * Content-type codes 1 to 3; playEvent puts the literal 3 into its Intent, which equals
     * typeEvent, and playClip uses the literal 4, which has no constant here.
     */
    public static int typeChannel = 1;
    public static int typeVod = 2;
    public static int typeEvent = 3;
    /**
     * Written only by setAdFlag; no method shown here reads it.
     */
    private static boolean stateFlag = false;
    private static double ratio = 0.0;
    /**
     * Plain holder behind getSessionId and setSessionId; it starts empty.
     */
    private static String sessionId = "";
    private static JSONObject configJson = null;
    /**
     * Set by gotoHome and gotoMenu before they finish a PlayerActivity and open the home screen,
     * cleared only by resetFlag, and exposed through isGoingHome.
     */
    private static boolean goingHome = false;
    static JsonObject cachedData = null;
    /**
     * Ad tag (the vmap value) from the latest ad reply, or empty when the reply failed or had no
     * vmap; playEvent copies it into the Intent extra adTagUrl.
     */
    public static String adTagUrl = "";
    /**
     * Skip time from the latest ad reply, 0 when missing or failed; playEvent sends it as the
     * Intent extra skipTime.
     */
    public static int adSkipTime = 0;
    /**
     * False from the start of an ad request until its reply arrives, whatever the reply code;
     * content handlers read it to decide between launching now and leaving the launch to the ad
     * reply.
     */
    public static boolean adsLoaded = false;
    /**
     * Ad-type keys handed to fetchAds and fGetAdsMap: channel starts, VOD events and stream events
     * each use their own key.
     */
    public static String adTypeChannel = "channel";
    public static String adTypeVod = "vod";
    public static String adTypeStreamEvent = "onStreamEvent";
    // Playback action that waits until the ad request has finished
    public static Runnable pendingPlay = null;
    /**
     * Starts with the VOD ad-type key; no method shown here reads or changes it.
     */
    public static String vodType = adTypeVod;
    // List position handed to the channel play callbacks when no list is involved.
    public static int activelv = -1;
    /**
     * While true, the next non-empty flush sets lastFlushTime to now, so the first batch waits a
     * full 100 ms on the timer instead of going out at once.
     */
    private static boolean firstFlush = true;
    /**
     * Send time of the latest batch; flushLoadRequests compares the current time against it to
     * keep batches at least 100 ms apart.
     */
    private static long lastFlushTime = 0L;
    /**
     * Requests waiting for the next batch; flushLoadRequests uses this vector as its lock and
     * clears it after each send.
     */
    private static Vector<LoadRequest> pendingRequests = new Vector<>();
    /**
     * Copies of each sent batch, keyed by "t" plus the send time in ms, so the reply handler can
     * still reach every request after pendingRequests has been cleared; each entry is removed once
     * its reply is delivered.
     */
    private static HashMap<String, Vector<LoadRequest>> requestBatches = new HashMap<>();
    /**
     * Posted on getHandler() by flushLoadRequests to retry the flush once the 100 ms gap has
     * passed.
     */
    private static Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            ChannelPlayer.onFlushTimer();
        }
    };
    /**
     * Set by fetchYoutubeUrl just before it uploads the compressed page, and read by the same
     * method right away for the upload target.
     */
    public static String youtubeProcessUrl = "";
    /**
     * Id of the last view report; reportView skips a call whose id matches it, so only a change of
     * id sends a new report.
     */
    private static String lastReportedId = "";
    /**
     * Created when the class is first initialised, so it binds to the Looper of the thread that
     * first touches ChannelPlayer, and every ping runs on that thread.
     */
    private static Handler pingHandler = new Handler();
    /**
     * Time of the last ping run, in ms; scheduleOrRunPing measures against it to decide how long
     * to wait.
     */
    private static long lastPingTime = 0L;
    private static Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy of this runnable, so only one ping chain is ever
            // pending, even if scheduleOrRunPing posted one as well.
            ChannelPlayer.pingHandler.removeCallbacks(ChannelPlayer.pingRunnable);
            // Reports are sent only while the app is in the foreground, but the rescheduling below
            // still happens, so the chain keeps running in the background without sending
            // anything.
            if (TvHelper.isAppForeground(activity)) {
                // Pending statistics go out before the ping itself, on every foreground tick.
                StatsReporter.getInstance().flushReports();
                ApiRequests.reportParams(activity, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {
                        ChannelPlayer.log("fPing: dd " + response.toString());
                        // Only a 200 reply with a status key can change the interval; any other
                        // reply leaves the saved value alone.
                        if (code == 200 && response.has("status")) {
                            JsonObject data = response.getJson("data");
                            if (data != null && data.has("intervalSecond")) {
                                // Stores the server's interval in seconds as a string, with 300
                                // when data has the key but no usable int; this happens in the
                                // reply callback, so it changes only pings scheduled after the
                                // reply.
                                TvHelper.savePrefGlobal("pingInterval", "" + data.optInt("intervalSecond", 300));
                            }
                        }
                    }
                });
            }
            // Stamped before the next post whether or not a report was sent, so scheduleOrRunPing
            // treats a skipped background tick as a ping.
            ChannelPlayer.lastPingTime = System.currentTimeMillis();
            // Reschedules itself with the interval from TvHelper, making the ping a chain that
            // only removeCallbacks on pingHandler can stop.
            ChannelPlayer.pingHandler.postDelayed(ChannelPlayer.pingRunnable, TvHelper.getPingIntervalMs());
        }
    };
    private static Toast toast = null;
    private static CountDownTimer countDownTimer = null;
    /**
     * Maximum and minimum frequency of cpu0 as parsed by readCpuFreq; both stay 0 if reading or
     * parsing fails, and isLowEndCpu then reports false.
     */
    private static int cpuMaxFreq = 0;
    private static int cpuMinFreq = 0;
    /**
     * Created lazily by getHandler on the thread of its first call and reused afterwards;
     * flushLoadRequests posts its timer here.
     */
    private static Handler handler = null;
    /**
     * The single active ExoPlayer; setPlayer stops and releases the previous one, and
     * clearPlayerIfSame forgets it without releasing it.
     */
    private static SimpleExoPlayer player = null;
    /**
     * Title listeners, kept free of duplicates by addListener; notifyListeners pushes the current
     * display name to each.
     */
    private static Vector<TitleListener> listeners = new Vector<>();
    /**
     * Storage and package-install permissions, listed as plain strings for callers that request
     * them.
     */
    public static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.INSTALL_PACKAGES",
            "android.permission.REQUEST_INSTALL_PACKAGES"};

    /**
     * A non-empty access token counts as logged in; hasToken and the login checks below all use
     * the same test.
     */
    public static boolean isLoggedIn() {
        return TvHelper.getAccessToken().length() > 0;
    }

    /**
     * Starts a channel with the activelv list position and the flag false, reporting to the given
     * callback.
     */
    public static void playChannelWithListener(String str, ResponseCallback listener) {
        playChannelDirect(str, activelv, false, listener);
    }

    /**
     * Only launcher builds ask the server; every other build is always active. Status 3 reports
     * inactive and any other status reports active. A non-200 code calls onCancel.
     */
    public static void checkActive(final Callback callback) {
        // Only launcher builds ask the server for the order status of the default MAC; the
        // callback then runs asynchronously from the reply.
        if (HomeActivity.isLauncher()) {
            ApiRequests.checkOrderStatus(activity, TvHelper.getDefaultMac(), new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {
                    if (code == 200) {
                        int status = response.getInt("status");
                        ChannelPlayer.log("checkActive: " + response);
                        if (status == 3) {
                            callback.onResult(false);
                        } else {
                            callback.onResult(true);
                        }
                    } else {
                        callback.onCancel();
                    }
                }
            });
        } else {
            callback.onResult(true);
        }
    }

    /**
     * Same as playChannelWithFlag with no callback, so nobody is told the result.
     */
    public static void playChannelQuiet(String str, boolean z2) {
        playChannelWithFlag(str, z2, null);
    }

    /**
     * Despite its name, this checks no token: when TvHelper.isNeedVerifyPass() is true the action
     * runs only from the PasswordPopup click listener; otherwise it runs at once on the calling
     * thread.
     */
    public static void runIfLoggedIn(final Runnable runnable) {
        if (TvHelper.isNeedVerifyPass()) {
            new PasswordPopup(activity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runnable.run();
                }
            }).showPopup();
        } else {
            runnable.run();
        }
    }

    /**
     * Passes the flag through to playChannelDirect with the activelv position, so ad fetching and
     * the channel lookup both start here.
     */
    public static void playChannelWithFlag(String str, boolean z2, ResponseCallback listener) {
        playChannelDirect(str, activelv, z2, listener);
    }

    /**
     * Unlike runIfLoggedIn, this always shows the password popup first, and the action runs only
     * from its click listener.
     */
    public static void showPopupThen(final Runnable runnable) {
        new PasswordPopup(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runnable.run();
            }
        }).showPopup();
    }

    /**
     * Shows the loading indicator and asks ChannelCache for the channel at the given index;
     * ChannelByIndexCallback receives the caller's callback and index and is left to hide the
     * indicator.
     */
    public static void playChannelByIndex(int i2, ResponseCallback pVar) {
        log("playChannelByIndex: index - " + i2);
        showLoading();
        ChannelCache.getInstance().requestChannelByIndex(i2, new ChannelByIndexCallback(pVar, i2));
    }

    /**
     * Sends every queued load request as one combined request, at most once per 100 ms; a call
     * inside the window only re-arms flushRunnable, which calls back in here later.
     */
    private static void flushLoadRequests() {
        // The whole check-and-send runs under the queue's own lock, so queued requests cannot
        // change between the copy and the clear.
        synchronized (pendingRequests) {
            // An empty queue returns before touching the timer or lastFlushTime, so an idle flush
            // does not push back the next batch.
            if (pendingRequests.size() == 0) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (firstFlush) {
                lastFlushTime = currentTimeMillis;
                firstFlush = false;
            }
            long lastTime = lastFlushTime;
            // Sends at most one batch every 100 ms; later requests wait for the next slot
            if (currentTimeMillis - lastTime <= 100L && currentTimeMillis >= lastTime) {
                // Removing the pending timer first keeps exactly one flushRunnable queued however
                // many times the flush is attempted inside the window.
                getHandler().removeCallbacks(flushRunnable);
                getHandler().postDelayed(flushRunnable, 100L - (currentTimeMillis - lastFlushTime));
            } else {
                // Sending now restarts the 100 ms window from this moment.
                lastFlushTime = currentTimeMillis;
                // Copies the queue because it is cleared right after the send, while the reply
                // handler still needs every request to deliver to.
                Vector<LoadRequest> vector = new Vector<>();
                for (LoadRequest request : pendingRequests) {
                    vector.add(request);
                }
                // The send time in ms becomes the key that links this batch to its reply in
                // requestBatches.
                final String str = "t" + currentTimeMillis;
                requestBatches.put(str, vector);
                ApiRequests.refactor2(activity, pendingRequests, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {
                        // Looks up this batch's own copy by key, so replies that arrive out of
                        // order still reach the right requests.
                        Vector batch = (Vector) ChannelPlayer.requestBatches.get(str);
                        if (code == 200) {
                            for (LoadRequest request : (Vector<LoadRequest>) batch) {
                                // A 200 reply is keyed by each request's URL; a request whose URL
                                // is absent gets success false and code 500 with the whole reply
                                // instead of its own part.
                                if (response.has(request.getUrl())) {
                                    request.deliver(success, code, info, response.getJson(request.getUrl()));
                                    continue;
                                }
                                request.deliver(false, 500, info, response);
                            }
                        } else {
                            // On any other code, every request in the batch gets the same raw code
                            // and reply.
                            for (LoadRequest request : (Vector<LoadRequest>) batch) {
                                request.deliver(success, code, info, response);
                            }
                        }
                        // Empties the copy and drops its key after delivery, so requestBatches
                        // only holds batches still waiting for a reply.
                        batch.clear();
                        ChannelPlayer.requestBatches.remove(str);
                    }
                });
                // The queue is emptied while still under the lock, so requests added later go into
                // the next batch.
                pendingRequests.clear();
            }
        }
    }

    /**
     * Same channel lookup as playChannelDirect but with an ActionCallback passed to
     * ChannelByIdWithListener; it does not call fetchAds, so adsLoaded and pendingPlay keep
     * whatever state the previous ad request left.
     */
    public static void callChannel(final String str, final int i2, final boolean z2, final ResponseCallback pVar, final ActionCallback actionCallback) {
        log("Call channel " + str);
        showLoading();
        ChannelCache cache = ChannelCache.getInstance();
        ChannelByIdWithListener callback = new ChannelByIdWithListener(pVar, z2, str, i2, actionCallback);
        cache.requestChannel(str, callback);
    }

    /**
     * True only for status 0 with a data key; a missing status or any other value counts as
     * failure.
     */
    public static boolean isSuccessResponse(JsonObject response) {
        return response.has("status") && response.getInt("status") == 0 && response.has("data");
    }

    /**
     * Looks the channel up through requestChannelByIdFromHome with a second source argument, and
     * HomeChannelCallback receives all four arguments; no ad request starts here either.
     */
    public static void callChannelWithSource(final String str, final String str2, final ResponseCallback pVar, final ActionCallback actionCallback) {
        log("Call channel " + str);
        showLoading();
        ChannelCache cache = ChannelCache.getInstance();
        cache.requestChannelByIdFromHome(str, str2, new HomeChannelCallback(
                pVar, str, str2, actionCallback));
    }

    /**
     * Finds the first entry whose dtId list holds the given id and whose versionCode is above the
     * installed one, then offers that update at most once, subject to the 3-day rule for optional
     * updates.
     */
    public static void checkUpdate(int i2, JsonObject jsonArray) {
        log("checkUpdate force: " + jsonArray + " -- " + i2);
        // Anything other than an array is ignored, so no popup can appear.
        if (jsonArray.isArray()) {
            for (int i3 = 0; i3 < jsonArray.length(); i3++) {
                JsonObject jsonObject = jsonArray.getJsonAt(i3);
                // Entries without an array dtId are skipped instead of failing the scan.
                if (jsonObject.has("dtId") && jsonObject.getJson("dtId").isArray()) {
                    JsonObject jsonArray2 = jsonObject.getJson("dtId");
                    for (int i4 = 0; i4 < jsonArray2.length(); i4++) {
                        // AppConfig.getVersionCode() must be a numeric string, or parseInt throws
                        // and the check ends with an exception; an equal or lower server
                        // versionCode never triggers an update.
                        if (i2 == jsonArray2.getIntAt(i4) && Integer.parseInt(AppConfig.getVersionCode()) < jsonObject.getInt("versionCode")) {
                            log("checkUpdate force: okok -- " + i2);
                            // Optional updates are offered at most once every 3 days
                            if (Long.parseLong(TvHelper.getPrefString("keyupdate", "0")) + 259200000L >= System.currentTimeMillis()
                                    && jsonObject.optInt("isForce", 0) == 0) {
                                return;
                            }
                            log("checkUpdate force: okok -- okok");
                            // Only the first matching entry is offered, since both branches return
                            // here.
                            doUpdate(i2, jsonObject);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches clip info, then plays it either from a direct source or by resolving a youtubeId
     * through fetchYoutubeUrl, sending the Intent with type 4; continueSecond is passed only when
     * i2 is positive.
     */
    public static void playClip(String str, final String str2, final int i2) {
        // A final copy of the id, so the nested callbacks below can read it.
        final String str3 = new String(str);
        addLogLine("Call clip " + str);
        showLoading();
        ApiRequests.getListOfFavorite(activity, str, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, ResponseInfo info, final JsonObject jsonObject) {
                // The loading indicator goes away as soon as the clip info returns, before any ad
                // or video lookup starts.
                ChannelPlayer.hideLoading();
                if (code == 200) {
                    // Both playback paths are wrapped in one Runnable so the interstitial ad, when
                    // shown, can be handed the whole start step.
                    Runnable playRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Clips with a youtubeId get their stream URL from fetchYoutubeUrl;
                            // the others use the source field of this reply directly.
                            if (jsonObject.has("youtubeId")) {
                                ChannelPlayer.fetchYoutubeUrl(jsonObject.getString("youtubeId"), new ResponseCallback() {
                                    @Override
                                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject youtube) {
                                        // fetchYoutubeUrl shows the loading indicator again, so it
                                        // is hidden here whether the lookup worked or not.
                                        ChannelPlayer.hideLoading();
                                        if (code == 200) {
                                            String source = youtube.getString("source");
                                            // Stamps the clip id into the resolved object, which
                                            // this branch only reads afterwards.
                                            youtube.putString("id", str3);
                                            // An empty source counts as a failure: the clip id is
                                            // reported with -1, the log buffer notes it and a
                                            // play-error toast appears, with no Intent.
                                            if (source.length() > 0) {
                                                ChannelPlayer.addLogLine("Call clip " + str3 + " success");
                                                // activityClass(9) is the screen every playback
                                                // Intent in this class targets.
                                                Intent intent = new Intent(activity, ChannelPlayer.activityClass(9));
                                                intent.putExtra("url", source);
                                                if (youtube.has("sources")) {
                                                    intent.putExtra("sources", youtube.getJson("sources").toString());
                                                }
                                                if (youtube.has("sourceExtra")) {
                                                    intent.putExtra("sourceExtra", youtube.getJson("sourceExtra").toString());
                                                }
                                                intent.putExtra("assetId", youtube.optString("assetId", ""));
                                                intent.putExtra("streamRootP2P", youtube.optInt("streamRootP2P", 0) == 1);
                                                intent.putExtra("p2p", youtube.optInt("p2p", 0) == 1);
                                                if (youtube.has("guestControl")) {
                                                    intent.putExtra("guestControl", youtube.getJson("guestControl").toString());
                                                }
                                                intent.putExtra("type", 4);
                                                intent.putExtra("id", str3);
                                                intent.putExtra("name", str2);
                                                if (youtube.optInt("ads", 0) == 1) {
                                                    intent.putExtra("adType", youtube.optInt("adType", -1));
                                                    intent.putExtra("adTagUrl", youtube.getString("adTagUrl"));
                                                    intent.putExtra("adSkipTime", youtube.optInt("adSkipTime", 0));
                                                }
                                                // The token end is now plus ttl seconds; for example
                                                // ttl 600 gives now + 600000 ms.
                                                intent.putExtra("endToken",
                                                        System.currentTimeMillis() + youtube.getLong("ttl") * 1000L);
                                                intent.putExtra("extension", youtube.getString("extension"));
                                                // Only positive resume points are sent, so 0 or a
                                                // negative value means play from the start.
                                                if (i2 > 0) {
                                                    intent.putExtra("continueSecond", i2);
                                                }
                                                activity.startActivity(intent);
                                                ((TVApplication) activity.getApplication()).destroyAllPlayActivity();
                                            } else {
                                                // The reply to this report is ignored; the empty
                                                // callback only satisfies the signature.
                                                ApiRequests.noOpReport(activity, str3, -1, new ResponseCallback() {
                                                    @Override
                                                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {}
                                                });
                                                ChannelPlayer.addLogLine("Call clip " + str3 + " fail: src empty");
                                                ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.playError));
                                            }
                                        } else {
                                            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.playError));
                                        }
                                    }
                                });
                            } else {
                                // The direct-source branch also passes akamaiAnalytic and
                                // jwtToken, which the resolved branch above does not.
                                String source = jsonObject.getString("source");
                                jsonObject.putString("id", str3);
                                if (source.length() > 0) {
                                    ChannelPlayer.addLogLine("Call clip " + str3 + " success");
                                    Intent intent = new Intent(activity, ChannelPlayer.activityClass(9));
                                    intent.putExtra("url", source);
                                    if (jsonObject.has("sourceExtra")) {
                                        intent.putExtra("sourceExtra", jsonObject.getJson("sourceExtra").toString());
                                    }
                                    intent.putExtra("akamaiAnalytic", jsonObject.optInt("akamaiAnalytic", 0) == 1);
                                    intent.putExtra("assetId", jsonObject.optString("assetId", ""));
                                    intent.putExtra("streamRootP2P", jsonObject.optInt("streamRootP2P", 0) == 1);
                                    intent.putExtra("p2p", jsonObject.optInt("p2p", 0) == 1);
                                    intent.putExtra("jwtToken", jsonObject.optString("jwtToken", ""));
                                    if (jsonObject.optInt("ads", 0) == 1) {
                                        intent.putExtra("adType", jsonObject.optInt("adType", -1));
                                        intent.putExtra("adTagUrl", jsonObject.getString("adTagUrl"));
                                        intent.putExtra("adSkipTime", jsonObject.optInt("adSkipTime", 0));
                                    }
                                    if (jsonObject.has("guestControl")) {
                                        intent.putExtra("guestControl", jsonObject.getJson("guestControl").toString());
                                    }
                                    intent.putExtra("type", 4);
                                    intent.putExtra("id", str3);
                                    intent.putExtra("name", str2);
                                    // Same expiry rule as the resolved branch: ttl seconds from
                                    // this moment, turned into ms.
                                    intent.putExtra("endToken", System.currentTimeMillis() + jsonObject.getLong("ttl") * 1000L);
                                    intent.putExtra("extension", jsonObject.getString("extension"));
                                    if (i2 > 0) {
                                        intent.putExtra("continueSecond", i2);
                                    }
                                    activity.startActivity(intent);
                                    ((TVApplication) activity.getApplication()).destroyAllPlayActivity();
                                } else {
                                    ApiRequests.noOpReport(activity, str3, -1, new ResponseCallback() {
                                        @Override
                                        public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {}
                                    });
                                    ChannelPlayer.addLogLine("Call clip " + str3 + " fail: src empty");
                                    ChannelPlayer.showToast("" + TvHelper.getStringRes(StringIds.playError));
                                }
                            }
                        }
                    };
                    // The interstitial runs only when ads is 1 and adType is 1 or missing; it is
                    // handed playRunnable to run, and every other case starts at once.
                    if (jsonObject.optInt("ads", 0) == 1 && jsonObject.optInt("adType", 1) == 1) {
                        InterstitialAdManager.getInstance().showAds(playRunnable);
                    } else {
                        playRunnable.run();
                    }
                } else {
                    // On a failed info request the error goes to showError after the log note; no
                    // retry is offered here.
                    ChannelPlayer.addLogLine("Call clip " + str3 + " fail: cannot connect");
                    ChannelPlayer.showError(jsonObject);
                }
            }
        });
    }

    /**
     * Clears the flag that gotoHome and gotoMenu set; nothing else in this class clears it.
     */
    public static void resetFlag() {
        goingHome = false;
    }

    /**
     * Fetches event data for a non-empty id and, once it arrives, builds a launch step in
     * pendingPlay that plays the first source mode with Intent type 3; an empty id shows the
     * loading indicator and sends no request.
     */
    public static void playEvent(final String str) {
        showLoading();
        if (str.length() > 0) {
            ApiRequests.fetchEpg(activity, str, new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int code, ResponseInfo info, final JsonObject jsonObject) {
                    ChannelPlayer.log("playEventNew: " + jsonObject);
                    ChannelPlayer.hideLoading();
                    if (code != 200) {
                        // Error handling gets a retry that calls playEvent again with the same id,
                        // so a purchase or login popup can restart the whole flow.
                        ChannelPlayer.processEventError(code, str, null, jsonObject, new Runnable() {
                            @Override
                            public void run() {
                                ChannelPlayer.playEvent(str);
                            }
                        });
                    } else {
                        // The launch step is built here but runs now only when the ad reply is
                        // already in; otherwise fGetAds runs it when ads arrive.
                        ChannelPlayer.pendingPlay = new Runnable() {
                            @Override
                            public void run() {
                                JsonObject data = jsonObject.getJson("data");
                                // A reply without data launches nothing, and no message appears.
                                if (data != null) {
                                    String channelId = data.getString("channelId");
                                    BaseBundle bundle = new Bundle();
                                    bundle.putString("id", channelId);
                                    bundle.putString("from", PlayerActivity.getFrom());
                                    String sourceVersion;
                                    // Version defaults to v1; v2 changes the token key and adds
                                    // the interactive extras further down.
                                    if (jsonObject.has("sourceVersion")) {
                                        sourceVersion = jsonObject.getString("sourceVersion");
                                    } else {
                                        sourceVersion = "v1";
                                    }
                                    // Only the first source mode is read for the URL, DRM, stream
                                    // id and start-over settings; the whole list still goes to the
                                    // player as sourceModes.
                                    JsonObject sourceModes = data.getJson("sourceModes");
                                    JsonObject baseDrmInfo = data.getJson("baseDrmInfo");
                                    data.getJson("currentProgram");
                                    int startDuration = -1;
                                    String sourceId;
                                    int minSeconds;
                                    String url;
                                    String spilotId;
                                    String queryKeyName;
                                    String drmInfo;
                                    if (sourceModes != null) {
                                        JsonObject sources = sourceModes.getJsonAt(0).getJson("sources");
                                        JsonObject spilot = sourceModes.getJsonAt(0).getJson("spilot");
                                        if (spilot != null && spilot.has("id")) {
                                            spilotId = spilot.getString("id");
                                        } else {
                                            spilotId = "";
                                        }
                                        // With no sources, url stays empty and nothing launches
                                        // below, although the loading indicator was already
                                        // hidden.
                                        if (sources != null && sources.length() > 0) {
                                            sources.toString();
                                            url = sources.getJsonAt(0).getString("url");
                                            JsonObject drm = sourceModes.getJsonAt(0).getJson("drmInfo");
                                            if (drm != null) {
                                                // An unsupported DRM type stops the launch with a
                                                // toast, before any Intent is built.
                                                if (!DrmSupport.isSupportCached(drm.getString("drmType"))) {
                                                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmUnsupported));
                                                    return;
                                                }
                                                // drmExpire is now plus expire seconds, with 86400
                                                // when missing; for example 86400 gives now +
                                                // 86400000 ms, one day.
                                                drm.putLong("drmExpire",
                                                        System.currentTimeMillis() + drm.optInt("expire", 86400) * 1000);
                                                drmInfo = drm.toString();
                                            } else {
                                                drmInfo = "";
                                            }
                                        } else {
                                            drmInfo = "";
                                            url = "";
                                        }
                                        sourceId = sourceModes.getJsonAt(0).getString("id");
                                        // Without a startOver object the defaults are
                                        // startDuration -1, an empty queryKeyName and minSeconds
                                        // 40, the same as when no source mode exists.
                                        if (sourceModes.getJsonAt(0).has("startOver") && sourceModes.getJsonAt(0).getJson("startOver") != null) {
                                            JsonObject startOver = sourceModes.getJsonAt(0).getJson("startOver");
                                            if (startOver.has("startDuration")) {
                                                startDuration = startOver.getInt("startDuration");
                                            }
                                            if (startOver.has("queryKeyName")) {
                                                queryKeyName = startOver.getString("queryKeyName");
                                            } else {
                                                queryKeyName = "";
                                            }
                                            if (startOver.has("minSeconds")) {
                                                minSeconds = startOver.getInt("minSeconds");
                                            } else {
                                                minSeconds = 40;
                                            }
                                        } else {
                                            queryKeyName = "";
                                            startDuration = -1;
                                            minSeconds = 40;
                                        }
                                    } else {
                                        drmInfo = "";
                                        spilotId = "";
                                        url = "";
                                        queryKeyName = "";
                                        sourceId = "";
                                        startDuration = -1;
                                        minSeconds = 40;
                                    }
                                    ChannelPlayer.log("source : " + url);
                                    ChannelPlayer.log("drminfo : " + drmInfo);
                                    // Only a non-empty URL launches; every other case ends quietly
                                    // here.
                                    if (url.length() > 0) {
                                        Intent intent = new Intent(activity, ChannelPlayer.activityClass(9));
                                        intent.putExtra("id", channelId);
                                        intent.putExtra("akamaiAnalytic", data.optInt("akamaiAnalytic", 0) == 1);
                                        intent.putExtra("assetId", data.optString("assetId", ""));
                                        intent.putExtra("streamRootP2P", data.optInt("streamRootP2P", 0) == 1);
                                        intent.putExtra("muxId", data.optString("muxId", ""));
                                        intent.putExtra("p2p", data.optInt("p2p", 0) == 1);
                                        intent.putExtra("shls", data.optInt("shls", 0) == 1);
                                        intent.putExtra("url", url);
                                        intent.putExtra("sourceVersion", sourceVersion);
                                        intent.putExtra("thumbnail", data.getString("thumbnail"));
                                        intent.putExtra("type", 3);
                                        if (sourceModes != null) {
                                            intent.putExtra("sourceModes", sourceModes.toString());
                                        }
                                        if (baseDrmInfo != null) {
                                            intent.putExtra("baseDrm", baseDrmInfo.toString());
                                        }
                                        // The raw first-mode sources list is sent as its own
                                        // extra, next to the full sourceModes string.
                                        if (data.has("sourceModes") && data.getJson("sourceModes").getJsonAt(0).has("sources")) {
                                            intent.putExtra("sources",
                                                    data.getJson("sourceModes").getJsonAt(0).getJson("sources").toString());
                                        }
                                        intent.putExtra("idSPilot", spilotId);
                                        if (data.has("isP2P")) {
                                            intent.putExtra("isP2P", data.getInt("isP2P"));
                                        }
                                        intent.putExtra("startDuration", startDuration);
                                        intent.putExtra("queryKeyName", queryKeyName);
                                        intent.putExtra("minSeconds", minSeconds);
                                        if (data.has("sourceExtra")) {
                                            intent.putExtra("sourceExtra", data.getJson("sourceExtra").toString());
                                        }
                                        // v2 replies take the token from multiScreenToken; any
                                        // other version uses jwtToken, with empty as the default.
                                        if (sourceVersion.equals("v2")) {
                                            intent.putExtra("jwtToken", data.optString("multiScreenToken", ""));
                                        } else {
                                            intent.putExtra("jwtToken", data.optString("jwtToken", ""));
                                        }
                                        intent.putExtra("drmInfo", drmInfo);
                                        intent.putExtra("sourceId", sourceId);
                                        if (data.has("checkContinueTime")) {
                                            intent.putExtra("checkContinueTime", data.getInt("checkContinueTime"));
                                        }
                                        // Ad values come from the latest ad reply, which is why
                                        // the launch waits for adsLoaded.
                                        intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
                                        intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
                                        if (data.has("guestControl")) {
                                            intent.putExtra("guestControl", data.getJson("guestControl").toString());
                                        }
                                        // endToken is now plus requestInterval seconds, 10 by
                                        // default, so a missing value gives now + 10000 ms.
                                        intent.putExtra("endToken",
                                                System.currentTimeMillis() + data.optInt("requestInterval", 10) * 1000);
                                        // Both phone-display values arrive in seconds and are
                                        // turned into ms here.
                                        intent.putExtra("showPhoneInterval", data.getLong("showPhoneInterval") * 1000L);
                                        intent.putExtra("showPhoneTime", data.getLong("showPhoneTime") * 1000L);
                                        intent.putExtra("extension", data.getString("extension"));
                                        if (sourceVersion.equals("v2")) {
                                            // Interactive extras are added only for v2 replies
                                            // that carry interactiveData; the URL comes from the
                                            // androidInterativeUrl preference, empty by default.
                                            JsonObject interactiveData = data.getJson("interactiveData");
                                            if (interactiveData != null) {
                                                intent.putExtra("interactiveUrl", TvHelper.getPrefString("androidInterativeUrl", ""));
                                                intent.putExtra("interactiveData", interactiveData.toString());
                                            }
                                        }
                                        activity.startActivity(intent);
                                        ((TVApplication) activity.getApplication()).destroyAllPlayActivity();
                                    }
                                }
                            }
                        };
                        // fGetAds sets pendingPlay to null when it starts, so the ad request has
                        // to start before this reply is handled or the launch stored here is lost.
                        if (ChannelPlayer.adsLoaded) {
                            ChannelPlayer.pendingPlay.run();
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Passed to fetchEpg next to the reply callback, this starts the stream-event
                    // ad request for the same id.
                    ChannelPlayer.fetchAds(activity, ChannelPlayer.adTypeStreamEvent, str, "");
                }
            });
        }
    }

    /**
     * Gzips the UTF-8 bytes of str. A null or empty string returns an empty array, with no gzip
     * header.
     */
    public static byte[] compressString(String str) throws Exception {
        if (str == null || str.length() == 0) {
            return new byte[0];
        }
        // Prints the character count to standard output on every call; the count is of UTF-16
        // chars, not bytes.
        System.out.println("String length : " + str.length());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        gZIPOutputStream.write(str.getBytes("UTF-8"));
        // Closing the gzip stream writes the trailer, so the array read next is a complete gzip
        // stream; reading before close would cut it short.
        gZIPOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return byteArray;
    }

    /**
     * Asks for the stream's track data with ProgramSourceCallback holding all five values, and
     * passes a runnable that starts a channel ad request for the channel id.
     */
    public static void sendStreamEvent(String sourceId, String url, final String channelId, String event, int id) {
        ApiRequests.listTracks(activity, channelId, sourceId, new ProgramSourceCallback(sourceId, url, channelId, event, id), new Runnable() {
            @Override
            public void run() {
                ChannelPlayer.fetchAds(activity, ChannelPlayer.adTypeChannel, channelId, "");
            }
        });
    }

    // Logging is disabled
    public static void log(String str) {}

    /**
     * Handles a channel-source reply: errors go to processSourceError with the reply's id and the
     * retry, and success becomes a ChannelLaunchTask in pendingPlay.
     */
    static void processChannelSource(ResponseCallback callback, boolean success, int code, boolean playFlag, boolean sourceFlag,
            ResponseInfo info, JsonObject response, Runnable retry) {
        // The indicator is hidden before the outcome is known, since both the error popup and the
        // launch replace it.
        hideLoading();
        log("doFinish processChannelSource: " + response);
        if (code != 200) {
            processSourceError(code, response.getString("id"), callback, response, retry);
        } else {
            pendingPlay = new ChannelLaunchTask(response, sourceFlag, playFlag, callback, info);
            // When ads have not arrived yet, nothing runs here; fGetAds runs pendingPlay later and
            // does not show the interstitial.
            if (adsLoaded) {
                // When ads are already in, the interstitial check uses the same rule as playClip:
                // ads is 1 and adType is 1 or missing.
                if (response.optInt("ads", 0) == 1 && response.optInt("adType", 1) == 1) {
                    InterstitialAdManager.getInstance().showAds(pendingPlay);
                } else {
                    pendingPlay.run();
                }
            }
        }
    }

    // Logging is disabled
    public static void debugLog(String str) {}

    /**
     * Same shape as processChannelSource, but errors go to processSourceDefaultError with
     * fallback, message and action callbacks, and success builds a ChannelPlayTask holding the
     * channel id instead of the source flag.
     */
    static void processChannelSourceDefault(ResponseCallback callback, boolean success, int code, boolean playFlag, String channelId,
            ResponseInfo info, JsonObject response, Runnable retry, Runnable fallback, MessagePopup2.MessageCallback msgCallBack,
            ActionCallback actionCallback) {
        hideLoading();
        log("doFinish processChannelSourceDefault: " + response);
        if (code != 200) {
            log("processChannelSourceDefault: " + response.toString());
            // optString lets a reply without an id still reach the error handler, with an empty
            // id.
            processSourceDefaultError(code, response.optString("id", ""), callback, response, retry, fallback, msgCallBack,
                    actionCallback);
        } else {
            pendingPlay = new ChannelPlayTask(response, channelId, playFlag, callback, info);
            if (adsLoaded) {
                if (response.optInt("ads", 0) == 1 && response.optInt("adType", 1) == 1) {
                    InterstitialAdManager.getInstance().showAds(pendingPlay);
                } else {
                    pendingPlay.run();
                }
            }
        }
    }

    /**
     * Clears the internal and external cache directories when the last clear is more than 15 days
     * old, then records the time; any exception, such as an unparsable timestamp, is swallowed and
     * nothing is saved.
     */
    public static void clearCacheIfNeeded(Context context) {
        try {
            // The timestamp is stored as a string of ms; the default "0" makes the first call on a
            // new install clear the caches.
            long lastDelete = Long.parseLong(TvHelper.getPrefString("lastDeleteCache", "0"));
            // Cache directories are cleared at most once every 15 days
            if (System.currentTimeMillis() - lastDelete > 1296000000L) {
                deleteDir(context.getCacheDir());
                deleteDir(context.getExternalCacheDir());
                // Saved only after both deletes return, whether or not they succeeded.
                TvHelper.savePrefGlobal("lastDeleteCache", Long.toString(System.currentTimeMillis()));
            }
        } catch (Exception e) {}
    }

    static void processChannelSourceExpire(ResponseCallback callback, boolean success, int code, boolean playFlag, boolean sourceFlag,
            ResponseInfo info, JsonObject response, Runnable retry, ActionCallback actionCallback) {
        hideLoading();
        log("doFinish processChannelSourceExpire: " + response);
        if (code != 200) {
            processSourceExpireError(code, response.getString("id"), callback, response, retry, actionCallback);
        } else {
            pendingPlay = new ChannelPlayLauncher(response, sourceFlag, playFlag, callback, info);
            if (adsLoaded) {
                if (response.optInt("ads", 0) == 1 && response.optInt("adType", 1) == 1) {
                    InterstitialAdManager.getInstance().showAds(pendingPlay);
                } else {
                    pendingPlay.run();
                }
            }
        }
    }

    /**
     * Deletes depth first and stops at the first child that cannot be deleted, returning false and
     * leaving the rest; null or missing paths also return false.
     */
    public static boolean deleteDir(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int index = 0; index < children.length; index++) {
                if (!deleteDir(new File(file, children[index]))) {
                    return false;
                }
            }
            return file.delete();
        }
        if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Parses a deep link of the form type.target, where the text before the first dot must be an
     * int: 1 plays the channel and 2 opens the movie detail.
     */
    public static void handleDeepLink(final String deeplink) {
        int type = -1;
        String target = "";
        try {
            // Only the first dot splits, so "1.ab.cd" gives type 1 and target "ab.cd".
            int indexOf = deeplink.indexOf(".");
            if (indexOf >= 0) {
                type = Integer.parseInt(deeplink.substring(0, indexOf));
                target = deeplink.substring(indexOf + 1, deeplink.length());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            target = "";
        }
        if (type >= 0) {
            // Types other than 1 and 2 are ignored.
            switch (type) {
                case 1:
                    PlayerActivity.setFrom("tvsearch");
                    playChannel(target);
                    return;
                case 2:
                    VodDetailActivity.setFrom("tvsearch");
                    showMovieDetail(target, "", 0);
                    return;
            }
        }
    }

    /**
     * Reads cpu0's maximum and minimum frequency through a shell cat, then drops the H265 codec
     * from CodecList when the maximum marks a low-end CPU.
     */
    public static void readCpuFreq() {
        try {
            // A failure on the maximum skips the minimum too, since both share one try; the values
            // stay 0.
            cpuMaxFreq = Integer.parseInt(runShellCommand("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            cpuMinFreq = Integer.parseInt(runShellCommand("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
        } catch (Exception unused) {
        }
        // Runs even after a failed read, but with cpuMaxFreq 0 isLowEndCpu is false, so H265 is
        // kept.
        if (isLowEndCpu()) {
            CodecList.getInstance().removeCodec("H265");
        }
    }

    /**
     * Error handler for channel sources with a fallback: 402 and status 1002 show access denied,
     * 5000 shows the purchase reply, and 4001 or 4002 show a notice with msgCallBack.
     */
    public static void processSourceDefaultError(int code, String id, ResponseCallback callback, JsonObject response, Runnable retry,
            Runnable fallback, MessagePopup2.MessageCallback msgCallBack, ActionCallback actionCallback) {
        log("processSourceDefaultError: " + response.toString());
        hideLoading();
        // 402 and status 1002 both go to showAccessDenied with retry and fallback, so the popup
        // can restart or replace playback.
        if (code == 402) {
            new PurchasePopup(activity, "", retry, fallback, actionCallback).showAccessDenied(response.getString("message"),
                    response.getString("image"), response.getString("id"));
            return;
        }
        if (response.optInt("status", 0) == 1002) {
            new PurchasePopup(activity, "", retry, fallback, actionCallback).showAccessDenied(response.getString("message"),
                    response.getString("image"), response.getString("id"));
            return;
        }
        if (response.optInt("status", 0) == 5000) {
            new PurchasePopup(activity, "", retry, actionCallback).showResponse(response);
            return;
        }
        // Any status other than 4001 and 4002 ends here; the checks below run only on replies with
        // no status key at all.
        if (response.optInt("status", 0) != 4002 && response.optInt("status", 0) != 4001) {
            // Any remaining status just shows its message in a notice with a close button; no
            // callback is told.
            if (response.has("status")) {
                MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                        response.optString("message", ""), actionCallback);
                popup.setSingleButton(TvHelper.getStringRes(StringIds.closeLabel));
                popup.showPopup();
            } else {
                // requireLogin reports 402 to the callback with a null reply, unlike the other
                // handlers, which pass the reply on.
                if (response.optInt("requireLogin", 0) == 1) {
                    new PurchasePopup(activity, "", retry).showRequireLogin(response.getString("message"),
                            response.getString("image"), response.getString("id"));
                    if (callback != null) {
                        callback.onResponse(false, 402, null, null);
                    }
                    return;
                }
                if (response.optInt("requireBuyPackage", 0) == 1) {
                    // A buy-package reply first needs a login; without one, checkLoginOrPrompt
                    // shows the login prompt and nothing else happens.
                    if (checkLoginOrPrompt()) {
                        String packageId = response.optString("package", "");
                        // A package already owned ends silently, with no popup and no callback.
                        if (ChannelCache.isPackageOwned(packageId)) {
                            return;
                        }
                        new PurchasePopup(activity, packageId, retry).showRequireBuyPackage(response.getString("message"),
                                response.getString("image"), response.getString("id"));
                        if (callback != null) {
                            // 1402 tells the callback that a purchase popup is showing, as opposed
                            // to 402 for a login.
                            callback.onResponse(false, 1402, null, null);
                        }
                    }
                    return;
                }
                if (response.optInt("status", 0) == 401) {
                    return;
                }
                // The fallthrough notifies the callback, reports the id to PlayerErrorReporter and
                // shows the error, in that order.
                if (callback != null) {
                    callback.onResponse(false, code, null, response);
                }
                PlayerErrorReporter.reportError(id);
                showError(response);
            }
            return;
        }
        // Status 4001 and 4002 land here: a notice whose close goes through the msgCallBack from
        // the caller.
        MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                response.optString("message", ""));
        popup.setSingleButton(TvHelper.getStringRes(StringIds.closeLabel));
        popup.setMessageCallBack(msgCallBack);
        popup.showPopup();
    }

    /**
     * Stamps keyupdate before showing the popup, so the 3-day wait in checkUpdate starts even if
     * the user ignores the update.
     */
    public static void doUpdate(int i2, JsonObject jsonObject) {
        TvHelper.savePrefGlobal("keyupdate", "" + System.currentTimeMillis());
        log("doUpdate " + jsonObject);
        new ApkInstallPopup(activity, jsonObject).showPopup();
    }

    /**
     * HTTP 402 and status 1002 ask for login; 5000 shows the purchase response; 4001 and 4002 show
     * a notice. After those, requireLogin and requireBuyPackage open their popups, and status 401
     * ends silently. Anything else notifies the callback, reports the id to PlayerErrorReporter
     * and shows the error.
     */
    public static void processSourceError(int code, String id, ResponseCallback callback, JsonObject response, Runnable retry) {
        // The reply is read with getInt for status 4001 below, unlike the optInt checks around it.
        log("processSourceError" + response.toString() + " -- " + code);
        hideLoading();
        // 402 is tested on the HTTP code, 1002 and 5000 on the reply's status, so either source
        // can trigger a login popup.
        if (code == 402) {
            new PurchasePopup(activity, "", retry).showRequireLogin(response.getString("message"), response.getString("image"),
                    response.getString("id"));
            return;
        }
        if (response.optInt("status", 0) == 1002) {
            new PurchasePopup(activity, "", retry).showRequireLogin(response.getString("message"), response.getString("image"),
                    response.getString("id"));
            return;
        }
        if (response.optInt("status", 0) == 5000) {
            new PurchasePopup(activity, "", retry).showResponse(response);
            return;
        }
        if (response.getInt("status") == 4001) {
            MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                    response.getString("message"));
            // The close label is a fixed literal here, while the 4002 branch uses
            // StringIds.closeLabel.
            popup.setSingleButton("\u0110\u00f3ng");
            popup.showPopup();
        } else {
            if (response.optInt("status", 0) == 4002) {
                MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                        response.optString("message", ""));
                popup.setSingleButton(TvHelper.getStringRes(StringIds.closeLabel));
                // A null callback means closing the 4002 notice does nothing further.
                popup.setMessageCallBack(null);
                popup.showPopup();
                return;
            }
            if (response.optInt("requireLogin", 0) == 1) {
                new PurchasePopup(activity, "", retry).showRequireLogin(response.getString("message"), response.getString("image"),
                        response.getString("id"));
                if (callback != null) {
                    // Tells the callback 402 after the login popup is up, so callers can stop
                    // their own loading state.
                    callback.onResponse(false, 402, null, response);
                }
                return;
            }
            if (response.optInt("requireBuyPackage", 0) == 1) {
                if (checkLoginOrPrompt()) {
                    String packageId = response.optString("package", "");
                    // An owned package ends silently even though the server asked for a purchase.
                    if (ChannelCache.isPackageOwned(packageId)) {
                        return;
                    }
                    new PurchasePopup(activity, packageId, retry).showRequireBuyPackage(response.getString("message"),
                            response.getString("image"), response.getString("id"));
                    if (callback != null) {
                        callback.onResponse(false, 1402, null, response);
                    }
                }
                return;
            }
            // Status 401 ends with no popup, toast or callback.
            if (response.optInt("status", 0) == 401) {
                return;
            }
            if (callback != null) {
                callback.onResponse(false, code, null, response);
            }
            // Only this fallthrough reports the id to PlayerErrorReporter; the popup branches
            // above do not.
            PlayerErrorReporter.reportError(id);
            showError(response);
        }
    }

    /**
     * Opens an item by type: 1 plays the channel from "tvhot", 2 opens the movie detail with its
     * context and episode, and any other type follows its target object if it has one.
     */
    public static void openHotContent(JsonObject item) {
        int type = item.optInt("type", -1);
        if (type != 1) {
            if (type != 2) {
                if (item.has("target")) {
                    PopupBannerView.handleTarget(item.getJson("target"));
                }
            } else {
                VodDetailActivity.setFrom("tvhot");
                String contextString = item.has("contextString") ? item.getString("contextString") : "";
                showMovieDetail(item.getString("id"), contextString, item.has("episode") ? item.getInt("episode") : 0);
            }
        } else {
            PlayerActivity.setFrom("tvhot");
            playChannel(item.getString("id"));
        }
    }

    /**
     * Same decision order as processSourceError, used by playEvent, whose retry replays the event.
     */
    public static void processEventError(int code, String id, ResponseCallback callback, JsonObject response, Runnable retry) {
        log("processSourceError" + response.toString());
        hideLoading();
        if (code == 402) {
            new PurchasePopup(activity, "", retry).showRequireLogin(response.getString("message"), response.getString("image"),
                    response.getString("id"));
            return;
        }
        if (response.optInt("status", 0) == 1002) {
            new PurchasePopup(activity, "", retry).showRequireLogin(response.getString("message"), response.getString("image"),
                    response.getString("id"));
            return;
        }
        if (response.optInt("status", 0) == 5000) {
            new PurchasePopup(activity, "", retry).showResponse(response);
            return;
        }
        if (response.getInt("status") == 4001) {
            MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                    response.getString("message"));
            popup.setSingleButton("\u0110\u00f3ng");
            popup.showPopup();
        } else {
            if (response.optInt("status", 0) == 4002) {
                MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                        response.optString("message", ""));
                popup.setSingleButton(TvHelper.getStringRes(StringIds.closeLabel));
                popup.setMessageCallBack(null);
                popup.showPopup();
                return;
            }
            if (response.optInt("requireLogin", 0) == 1) {
                new PurchasePopup(activity, "", retry).showRequireLogin(response.getString("message"), response.getString("image"),
                        response.getString("id"));
                if (callback != null) {
                    callback.onResponse(false, 402, null, response);
                }
                return;
            }
            if (response.optInt("requireBuyPackage", 0) == 1) {
                if (checkLoginOrPrompt()) {
                    String packageId = response.optString("package", "");
                    if (ChannelCache.isPackageOwned(packageId)) {
                        return;
                    }
                    new PurchasePopup(activity, packageId, retry).showRequireBuyPackage(response.getString("message"),
                            response.getString("image"), response.getString("id"));
                    if (callback != null) {
                        callback.onResponse(false, 1402, null, response);
                    }
                }
                return;
            }
            if (response.optInt("status", 0) == 401) {
                return;
            }
            if (callback != null) {
                callback.onResponse(false, code, null, response);
            }
            PlayerErrorReporter.reportError(id);
            showError(response);
        }
    }

    /**
     * Runs the command and joins its output lines with no separators, so a single-line file reads
     * as its exact value; only an IOException returns an empty string.
     */
    public static String runShellCommand(String str) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(str).getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    return sb.toString();
                }
                sb.append(readLine);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Same order as processSourceError, but the ActionCallback goes to the 402, 1002, 5000, 4001
     * and 4002 popups; the login and buy-package popups below are built without it.
     */
    public static void processSourceExpireError(int code, String id, ResponseCallback callback, JsonObject response, Runnable retry,
            ActionCallback actionCallback) {
        log("processSourceError" + response.toString());
        hideLoading();
        if (code == 402) {
            new PurchasePopup(activity, "", retry, actionCallback).showRequireLogin(response.getString("message"),
                    response.getString("image"), response.getString("id"));
            return;
        }
        if (response.optInt("status", 0) == 1002) {
            new PurchasePopup(activity, "", retry, actionCallback).showRequireLogin(response.getString("message"),
                    response.getString("image"), response.getString("id"));
            return;
        }
        if (response.optInt("status", 0) == 5000) {
            new PurchasePopup(activity, "", retry, actionCallback).showResponse(response);
            return;
        }
        if (response.getInt("status") == 4001) {
            MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                    response.getString("message"), actionCallback);
            popup.setSingleButton("\u0110\u00f3ng");
            popup.showPopup();
        } else {
            if (response.optInt("status", 0) == 4002) {
                MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                        response.optString("message", ""), actionCallback);
                popup.setSingleButton(TvHelper.getStringRes(StringIds.closeLabel));
                popup.setMessageCallBack(null);
                popup.showPopup();
                return;
            }
            if (response.optInt("requireLogin", 0) == 1) {
                new PurchasePopup(activity, "", retry).showRequireLogin(response.getString("message"), response.getString("image"),
                        response.getString("id"));
                if (callback != null) {
                    callback.onResponse(false, 402, null, response);
                }
                return;
            }
            if (response.optInt("requireBuyPackage", 0) == 1) {
                if (checkLoginOrPrompt()) {
                    String packageId = response.optString("package", "");
                    if (ChannelCache.isPackageOwned(packageId)) {
                        return;
                    }
                    new PurchasePopup(activity, packageId, retry).showRequireBuyPackage(response.getString("message"),
                            response.getString("image"), response.getString("id"));
                    if (callback != null) {
                        callback.onResponse(false, 1402, null, response);
                    }
                }
                return;
            }
            if (response.optInt("status", 0) == 401) {
                return;
            }
            if (callback != null) {
                callback.onResponse(false, code, null, response);
            }
            PlayerErrorReporter.reportError(id);
            showError(response);
        }
    }

    /**
     * Case-insensitive: webm and mp4 score 20 and every other container 0, so the two scored types
     * rank equally.
     */
    private static int containerPriority(String str) {
        if (str.toLowerCase().equals("webm")) {
            return 20;
        }
        return str.toLowerCase().equals("mp4") ? 20 : 0;
    }

    /**
     * Like processSourceError, but 402 and 1002 show the message and image with an empty id, and a
     * status of 1000 gets its own notice before the login and purchase checks.
     */
    public static void processSourceErrorWithMessage(int code, String id, ResponseCallback callback, JsonObject response,
            Runnable retry) {
        log("processSourceError" + response.toString());
        hideLoading();
        if (code == 402) {
            new PurchasePopup(activity, "", retry).showMessageWithImage(response.getString("message"), response.getString("image"), "");
            return;
        }
        if (response.optInt("status", 0) == 1002) {
            new PurchasePopup(activity, "", retry).showMessageWithImage(response.getString("message"), response.getString("image"), "");
            return;
        }
        if (response.optInt("status", 0) == 5000) {
            new PurchasePopup(activity, "", retry).showResponse(response);
            return;
        }
        if (response.getInt("status") == 4001) {
            MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                    response.getString("message"));
            popup.setSingleButton("\u0110\u00f3ng");
            popup.showPopup();
        } else {
            if (response.optInt("status", 0) == 4002) {
                MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                        response.optString("message", ""));
                popup.setSingleButton(TvHelper.getStringRes(StringIds.closeLabel));
                popup.setMessageCallBack(null);
                popup.showPopup();
                return;
            }
            // Status 1000 shows its message in a notice instead of reaching showError, which would
            // only toast it.
            if (response.getInt("status") == 1000) {
                MessagePopup2 popup = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle),
                        response.optString("message", ""));
                popup.setSingleButton(TvHelper.getStringRes(StringIds.closeLabel));
                popup.setMessageCallBack(null);
                popup.showPopup();
            } else {
                if (response.optInt("requireLogin", 0) == 1) {
                    new PurchasePopup(activity, "", retry).showRequireLogin(response.getString("message"),
                            response.getString("image"), response.getString("id"));
                    if (callback != null) {
                        callback.onResponse(false, 402, null, response);
                    }
                    return;
                }
                if (response.optInt("requireBuyPackage", 0) == 1) {
                    if (checkLoginOrPrompt()) {
                        String packageId = response.optString("package", "");
                        if (ChannelCache.isPackageOwned(packageId)) {
                            return;
                        }
                        new PurchasePopup(activity, packageId, retry).showRequireBuyPackage(response.getString("message"),
                                response.getString("image"), response.getString("id"));
                        if (callback != null) {
                            callback.onResponse(false, 1402, null, response);
                        }
                    }
                    return;
                }
                if (response.optInt("status", 0) == 401) {
                    return;
                }
                if (callback != null) {
                    callback.onResponse(false, code, null, response);
                }
                PlayerErrorReporter.reportError(id);
                showError(response);
            }
        }
    }

    /**
     * Resets the counter and asks the runtime for a collection twice through two entry points; the
     * JVM is free to ignore both.
     */
    public static void forceGc() {
        gcCounter = 0;
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Quick login works only when the current activity is a PopupKeyActivity; on any other screen
     * the call does nothing and the action never runs.
     */
    public static void quickLogin(Runnable action) {
        if (activity instanceof PopupKeyActivity) {
            log("quickLogin");
            ((PopupKeyActivity) activity).doQuickLogin(action, null);
        }
    }

    /**
     * Maps a screen number to the activity class chosen by the BaseApplication subclass; the
     * numbers used here are 1, 2, 5, 7, 9, 10, 13 and 16.
     */
    public static Class<?> activityClass(int type) {
        return ((BaseApplication) activity.getApplication()).getActivityClass(type);
    }

    /**
     * Same screen check as quickLogin, also passing a cancel action to doQuickLogin.
     */
    public static void quickLoginWithCallbacks(Runnable successAction, Runnable cancelAction) {
        if (activity instanceof PopupKeyActivity) {
            log("quickLogin");
            ((PopupKeyActivity) activity).doQuickLogin(successAction, cancelAction);
        }
    }

    /**
     * Ad request with the last three filters left empty; like fGetAds it resets pendingPlay and
     * adsLoaded.
     */
    public static void fetchAds(Context context, String str, String str2, String str3) {
        fGetAds(context, str, str2, str3, "", "", "");
    }

    /**
     * A listener already present is not added twice, and every listener, old or new, gets the
     * current title right away.
     */
    public static void addListener(TitleListener titleListener) {
        if (!listeners.contains(titleListener)) {
            listeners.add(titleListener);
        }
        notifyListeners();
    }

    /**
     * Clears any pending launch and marks ads as not loaded before the request, then stores the ad
     * tag and skip time from the reply and runs whatever launch a content handler stored
     * meanwhile.
     */
    public static void fGetAds(Context context, String str, String str2, final String str3, String str4, String str5, String str6) {
        log("fGetAds: " + str + str3);
        // Resetting here drops any launch from an earlier request, so only a content reply that
        // arrives after this point can be started by this ad reply.
        pendingPlay = null;
        adsLoaded = false;
        ApiRequests.getAdInfo(context, str, str2, str3, str4, str5, str6, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject jsonObject) {
                ChannelPlayer.log("fGetAds: " + jsonObject + str3);
                // Set before the code check, so even a failed ad request lets playback go ahead
                // with an empty tag and a zero skip time.
                ChannelPlayer.adsLoaded = true;
                if (code == 200) {
                    if (jsonObject.has("data")) {
                        JsonObject data = jsonObject.getJson("data");
                        if (data.has("vmap")) {
                            ChannelPlayer.adTagUrl = data.optString("vmap", "");
                        } else {
                            ChannelPlayer.adTagUrl = "";
                        }
                        if (data.has("skipTime")) {
                            ChannelPlayer.adSkipTime = data.optInt("skipTime", 0);
                        } else {
                            ChannelPlayer.adSkipTime = 0;
                        }
                    } else {
                        ChannelPlayer.adTagUrl = "";
                        ChannelPlayer.adSkipTime = 0;
                    }
                } else {
                    ChannelPlayer.adTagUrl = "";
                    ChannelPlayer.adSkipTime = 0;
                }
                // Read into a local first; the launch runs on the reply thread and only if a
                // content handler has stored one by now.
                Runnable runnable = ChannelPlayer.pendingPlay;
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Forgets the player only when it is the tracked one; it does not release it.
     */
    public static void clearPlayerIfSame(SimpleExoPlayer exoPlayer) {
        if (player == exoPlayer) {
            player = null;
        }
    }

    /**
     * Same as fGetAds but sends the filters as a map, such as the one parseMetadata builds for VOD
     * ads.
     */
    public static void fGetAdsMap(Context context, String str, HashMap<String, String> hashMap) {
        pendingPlay = null;
        adsLoaded = false;
        ApiRequests.getAdInfo2(context, str, hashMap, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject jsonObject) {
                ChannelPlayer.adsLoaded = true;
                ChannelPlayer.log("fGetAds " + jsonObject);
                if (code == 200) {
                    if (jsonObject.has("data")) {
                        JsonObject data = jsonObject.getJson("data");
                        if (data.has("vmap")) {
                            ChannelPlayer.adTagUrl = data.optString("vmap", "");
                        } else {
                            ChannelPlayer.adTagUrl = "";
                        }
                        if (data.has("skipTime")) {
                            ChannelPlayer.adSkipTime = data.optInt("skipTime", 0);
                        } else {
                            ChannelPlayer.adSkipTime = 0;
                        }
                    } else {
                        ChannelPlayer.adTagUrl = "";
                        ChannelPlayer.adSkipTime = 0;
                    }
                } else {
                    ChannelPlayer.adTagUrl = "";
                    ChannelPlayer.adSkipTime = 0;
                }
                Runnable runnable = ChannelPlayer.pendingPlay;
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Removes entries with the given id from the schedule cache in the preferences and saves the
     * rest; a cache without a data key is left unchanged.
     */
    public static void updateScheduleCache(String str) {
        String prefString = TvHelper.getPrefString("KEY_CACHE_SCHEDULE", "{\"data\":[]}");
        JsonObject jsonObject = new JsonObject("{}");
        JsonObject remaining = new JsonObject("[]");
        JsonObject jsonObject2 = new JsonObject(prefString);
        if (jsonObject2.has("data")) {
            JsonObject jsonArray = jsonObject2.getJson("data");
            for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                JsonObject item = jsonArray.getJsonAt(i2);
                log("checkDatass: " + item);
                // Entries without an id are dropped as well, since only items with an id that
                // differs are kept.
                if (item.has("id") && !str.equals(item.getString("id"))) {
                    remaining.add(item);
                }
            }
            jsonObject.putJson("data", remaining);
            TvHelper.savePrefGlobal("KEY_CACHE_SCHEDULE", jsonObject.toString());
        }
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Sends the id through deleteOrder, with RemoveScheduleCallback given the id and the caller's
     * callback.
     */
    public static void fetchById(String id, ResponseCallback callback) {
        ApiRequests.deleteOrder(activity, id, new RemoveScheduleCallback(id, callback));
    }

    public static String getDtId2() {
        return ((BaseApplication) activity.getApplication()).getDtId();
    }

    /**
     * 402 shows the payment-required popup with the retry; every other code goes to showError.
     */
    public static void processRequestError(int code, JsonObject response, Runnable retry) {
        log("processSourceError" + response.toString() + " -- " + code);
        hideLoading();
        if (code == 402) {
            new PurchasePopup(activity, "", retry).showPaymentRequired(response.getString("message"), response.getString("image"),
                    response.getString("id"));
            return;
        }
        showError(response);
    }

    /**
     * The first call fixes the thread: the Handler binds to that thread's Looper, and later posts
     * run there.
     */
    public static Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Consecutive reports for the same id are skipped; the reply is ignored, so a failed report is
     * not retried.
     */
    public static void reportView(String str, String str2, String str3) {
        if (lastReportedId.equals(str)) {
            return;
        }
        lastReportedId = str;
        ApiRequests.listGroupedChannels(activity, str, str2, str3, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject jsonObject) {}
        });
    }

    /**
     * Joins the buffer oldest first, one entry per line; an empty buffer gives an empty string.
     */
    public static String getMessageLog() {
        String str = "";
        for (String line : logLines) {
            str = str + line + "\n";
        }
        return str;
    }

    /**
     * Asks for the VOD type with a VodTypeCallback, then starts the VOD ad request with the
     * metadata map; the callback receives the two ints in the order i2, i4, i3.
     */
    public static void sendEvent(String str, String str2, String str3, int i2, int i3, int i4, final HashMap<String, String> hashMap) {
        ApiRequests.fetchVodType(activity, str, new VodTypeCallback(str, str2, i2, i4, i3, str3), new Runnable() {
            @Override
            public void run() {
                ChannelPlayer.fGetAdsMap(activity, ChannelPlayer.adTypeVod, hashMap);
            }
        });
    }

    /**
     * Flattens content metadata into VOD ad filters: categories and nodeRefs become comma-joined
     * lists, and a missing minAge becomes "-1"; a null input returns null.
     */
    public static HashMap<String, String> parseMetadata(JsonObject metadata) {
        if (metadata == null) {
            return null;
        }
        String str = "";
        String genres = "";
        String nodeIds = "";
        int i2 = -1;
        String title = metadata.optString("title", str);
        String id = metadata.optString("id", str);
        JsonObject categories = metadata.getJson("categories");
        if (categories != null && categories.isArray()) {
            for (int i3 = 0; i3 < categories.length(); i3++) {
                // Example: categories ["drama", "family"] become "drama,family"; a comma is added
                // only between items, never after the last.
                genres = genres + categories.getStringAt(i3);
                if (i3 + 1 < categories.length()) {
                    genres = genres + ",";
                }
            }
        }
        int minAge = metadata.optInt("minAge", i2);
        JsonObject nodeRefs = metadata.getJson("nodeRefs");
        if (nodeRefs != null && nodeRefs.isArray()) {
            for (int i4 = 0; i4 < nodeRefs.length(); i4++) {
                nodeIds = nodeIds + nodeRefs.getStringAt(i4);
                if (i4 + 1 < nodeRefs.length()) {
                    nodeIds = nodeIds + ",";
                }
            }
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("contentId", id);
        hashMap.put("nodeIds", nodeIds);
        hashMap.put("title", title);
        hashMap.put("genres", genres);
        hashMap.put("age", "" + minAge);
        return hashMap;
    }

    /**
     * Stops and releases the tracked player before replacing it, so only one ExoPlayer holds
     * decoders at a time.
     */
    public static void setPlayer(SimpleExoPlayer simpleExoPlayer) {
        BasePlayer current = player;
        if (current != null) {
            current.stop();
            player.release();
        }
        player = simpleExoPlayer;
    }

    public static String getSpId2() {
        return ((BaseApplication) activity.getApplication()).getSpId();
    }

    public static void setSessionId(String str) {
        sessionId = str;
    }

    /**
     * Returns the app version code from AppConfig, which showDeviceInfo prints first.
     */
    public static String getDeviceId() {
        return AppConfig.getVersionCode();
    }

    public static void setBlockPayment(boolean block) {
        blockPayment = block;
    }

    public static JSONObject getConfigJson() {
        return configJson;
    }

    /**
     * Sends the id through deleteRecord, with SetScheduleCallback given the id and the caller's
     * callback.
     */
    public static void postById(String id, ResponseCallback callback) {
        ApiRequests.deleteRecord(activity, id, new SetScheduleCallback(id, callback));
    }

    /**
     * Fetches the video info page for the id over Volley GET, gzips the body and uploads it to
     * youtubeProcessUrl, then returns the top-ranked video's url as source and its container type
     * as extension.
     */
    public static void fetchYoutubeUrl(String str, final ResponseCallback pVar) {
        String str2 = "https://www.youtube.com/get_video_info?video_id=" + str + "&eurl=https://youtube.googleapis.com/v/" + str;
        showLoading();
        StringRequest request = new StringRequest(0, str2, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                HashMap hashMap = new HashMap();
                byte[] bArr = {-1, -2, -3};
                try {
                    // If compression throws, the array's initial value is uploaded instead.
                    bArr = ChannelPlayer.compressString(body);
                    StringBuilder sb = new StringBuilder();
                    sb.append("Size : ");
                    sb.append(bArr.length);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The indicator stays up across the upload; callers such as playClip hide it in
                // their own callback.
                ChannelPlayer.showLoading();
                ChannelPlayer.youtubeProcessUrl = "http://media.example/get_video_info";
                ChannelPlayer.log("_youtubeProcessUrl " + ChannelPlayer.youtubeProcessUrl);
                ApiRequests.uploadJsonCallback(activity, ChannelPlayer.youtubeProcessUrl, bArr, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject jsonObject) {
                        // An unsuccessful upload reports false with the code and null data, so
                        // callers must not read the result.
                        if (success) {
                            String source;
                            String extension;
                            if (jsonObject.has("video")) {
                                JsonObject videos = jsonObject.getJson("video");
                                Vector vector = new Vector<>();
                                for (int index = 0; index < videos.length(); index++) {
                                    vector.add(videos.getJsonAt(index));
                                }
                                // Order by container priority, preferred formats first
                                int next;
                                for (int first = 0; first < vector.size(); first = next) {
                                    int second;
                                    next = second = first + 1;
                                    for (; second < vector.size(); second++) {
                                        // Example: types [3gp, mp4] score 0 and 20, so they swap
                                        // and mp4 becomes first; with [webm, 3gp, MP4] webm stays
                                        // first, since equal scores never swap.
                                        if (ChannelPlayer.containerPriority(((JsonObject) vector.get(first)).getString("type"))
                                                < ChannelPlayer.containerPriority(((JsonObject) vector.get(second)).getString("type"))) {
                                            JsonObject firstItem = (JsonObject) vector.get(first);
                                            JsonObject secondItem = (JsonObject) vector.get(second);
                                            vector.remove(firstItem);
                                            vector.remove(secondItem);
                                            vector.add(first, secondItem);
                                            vector.add(second, firstItem);
                                        }
                                    }
                                }
                                // An empty video list gives an empty source, which playClip treats
                                // as a playback failure.
                                if (vector.size() > 0) {
                                    source = ((JsonObject) vector.get(0)).getString("url");
                                    extension = ((JsonObject) vector.get(0)).getString("type");
                                } else {
                                    source = "";
                                    extension = "";
                                }
                            } else {
                                source = "";
                                extension = "";
                            }
                            if (jsonObject.has("audio")) {
                                JsonObject audios = jsonObject.getJson("audio");
                                Vector vector = new Vector<>();
                                for (int index = 0; index < audios.length(); index++) {
                                    vector.add(audios.getJsonAt(index));
                                }
                                int next;
                                for (int first = 0; first < vector.size(); first = next) {
                                    int second;
                                    next = second = first + 1;
                                    for (; second < vector.size(); second++) {
                                        if (ChannelPlayer.containerPriority(((JsonObject) vector.get(first)).getString("type"))
                                                < ChannelPlayer.containerPriority(((JsonObject) vector.get(second)).getString("type"))) {
                                            JsonObject firstItem = (JsonObject) vector.get(first);
                                            JsonObject secondItem = (JsonObject) vector.get(second);
                                            vector.remove(firstItem);
                                            vector.remove(secondItem);
                                            vector.add(first, secondItem);
                                            vector.add(second, firstItem);
                                        }
                                    }
                                }
                                // The audio list is ranked the same way, but its top url and type
                                // are not added to the result.
                                if (vector.size() > 0) {
                                    ((JsonObject) vector.get(0)).getString("url");
                                    ((JsonObject) vector.get(0)).getString("type");
                                }
                            }
                            // The result carries only source and extension, built fresh, not the
                            // upload reply itself.
                            JsonObject result = new JsonObject("{}");
                            result.putString("source", source);
                            result.putString("extension", extension);
                            pVar.onResponse(true, code, null, result);
                        } else {
                            pVar.onResponse(false, code, null, null);
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ChannelPlayer.hideLoading();
                // A network error on the first fetch reports 497 with null data, and the indicator
                // is hidden here because no upload follows.
                pVar.onResponse(false, 497, null, null);
            }
        });
        // Each call builds a new Volley request queue for this single request.
        com.android.volley.toolbox.Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Same as processRequestError: 402 shows payment required, and anything else goes to
     * showError.
     */
    public static void processLoadError(int code, JsonObject response, Runnable retry) {
        log("processSourceError" + response.toString() + " -- " + code);
        hideLoading();
        if (code == 402) {
            new PurchasePopup(activity, "", retry).showPaymentRequired(response.getString("message"), response.getString("image"),
                    response.getString("id"));
            return;
        }
        showError(response);
    }

    public static void openMainActivity() {
        log("mainToken " + TvHelper.getAccessToken());
        // Opens screen 2 for a result with request code 1634, which the current activity receives.
        activity.startActivityForResult(new Intent(activity, activityClass(2)), 1634);
    }

    /**
     * Opens screen 10 behind the password check; username and uid come from userInfo only when it
     * has a username, else both are empty.
     */
    public static void openUserInfo(String str, final String str2, JsonObject jsonObject) {
        JsonObject userInfo;
        String userName;
        String uid;
        if (jsonObject != null && jsonObject.has("userInfo") && (userInfo = jsonObject.getJson("userInfo")).has("username")) {
            userName = userInfo.getString("username");
            uid = userInfo.getString("uid");
        } else {
            userName = "";
            uid = "";
        }
        final String versionApp = AppVersion.getVersionName();
        final String str5 = userName;
        final String str6 = uid;
        runIfLoggedIn(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ChannelPlayer.activityClass(10));
                intent.putExtra("bg", str2);
                intent.putExtra("userName", str5);
                intent.putExtra("versionApp", versionApp);
                intent.putExtra("uId", str6);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Finishes an open player before starting the home screen with the menu id and a fixed set of
     * flags, and sets goingHome first so it can be read during that finish.
     */
    public static void gotoHome(String str) {
        log("gotoHome");
        goingHome = true;
        if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).doFinish();
        }
        Intent intent = new Intent(activity, activityClass(5));
        intent.putExtra("menuId", str);
        intent.setFlags(268468224);
        activity.startActivity(intent);
    }

    public static void openMessageScreen(String str) {
        Intent intent = new Intent(activity, activityClass(13));
        intent.putExtra("msg", str);
        intent.setFlags(268468224);
        activity.startActivity(intent);
    }

    /**
     * Also asks ChannelCache for channel str2 with a RetryOnErrorCallback before leaving for the
     * home screen with menu str.
     */
    public static void gotoMenu(String str, String str2) {
        ChannelCache.getInstance().requestChannel(str2, new RetryOnErrorCallback(str, str2));
        goingHome = true;
        if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).doFinish();
        }
        Intent intent = new Intent(activity, activityClass(5));
        intent.putExtra("menuId", str);
        intent.setFlags(268468224);
        activity.startActivity(intent);
    }

    /**
     * Builds a multi-line device report and shows it in a popup; the HDCP lines appear only when
     * the device supports the Widevine scheme.
     */
    public static void showDeviceInfo() {
        String info = getDeviceId() + "-" + TvHelper.getAppVersionName() + "\n";
        info = info + "DtId : " + getDtId2() + "\n";
        info = info + "SpId : " + getSpId2() + "\n";
        info = info + "Ram : " + TvHelper.getMemoryMb() + "\n";
        info = info + "Config : " + TvHelper.getConfigInfo() + "\n";
        info = info + "Device : " + TvHelper.getDeviceName() + "\n";
        info = info + "Brand : " + TvHelper.getBrand() + "\n";
        info = info + "MAC : " + TvHelper.getDefaultMac() + "\n";
        info = info + "WMAC : " + TvHelper.getMacAddress2(activity) + "\n";
        info = info + "vCode : " + TvHelper.getAppVersionCode() + "\n";
        info = info + InterstitialAdManager.getInstance().getStatus() + "\n";
        try {
            // The MediaDrm is released right after the two reads; an unsupported scheme skips both
            // lines and the release.
            MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
            info = info + "hdcpLevel : " + new String(mediaDrm.getPropertyString("hdcpLevel")) + "\n";
            info = info + "maxHdcpLevel : " + new String(mediaDrm.getPropertyString("maxHdcpLevel")) + "\n";
            mediaDrm.release();
        } catch (UnsupportedSchemeException e2) {
            e2.printStackTrace();
        }
        new MessagePopup2(activity, info).showPopup();
    }

    public static void logout() {
        logoutAndClear(true);
    }

    public static void showLoading() {
        activity.showLoading();
    }

    /**
     * With true, clears tokens, password, refresh token, last channel and cached notifications; in
     * every case it goes home unless the current screen is a LoginActivity doing a quick login.
     */
    public static void logoutAndClear(boolean z2) {
        if (z2) {
            TvHelper.setAccessToken("");
            TvHelper.setGuestToken("");
            TvHelper.setPassword("");
            TvHelper.savePrefGlobal("refreshtoken_tv", "");
            TvHelper.savePrefGlobal("channelLast", "");
            TvHelper.savePrefGlobal("KEY_CACHE_NOTIFICATION", "{\"data\":[]}");
            ChannelCache.clearTimedEntries();
        }
        // A quick-login screen is left alone so that login can finish; any other screen is
        // finished if it is a player, and popup callbacks are cancelled before going home.
        if (!(activity instanceof LoginActivity) || !((LoginActivity) activity).isQuickLogin()) {
            if (activity instanceof PlayerActivity) {
                ((PlayerActivity) activity).doFinish();
            }
            PopupManager.getInstance().cancelCallbacks();
            gotoHome("");
        }
    }

    public static void showMaintenance() {
        String str = TvHelper.getStringRes(StringIds.deviceBlocked);
        // Two getDtId2 values pick their own blocked-device text, and any other id gets the
        // generic one.
        if (getDtId2().equals("39")) {
            str = TvHelper.getStringRes(StringIds.deviceBlockedDt39);
        } else if (getDtId2().equals("46")) {
            str = TvHelper.getStringRes(StringIds.deviceBlockedDt46);
        }
        MessagePopup2 channelErrPopup = new MessagePopup2(activity, str + "\n(" + TvHelper.getDefaultMac() + ")");
        // The popup cannot be closed with back, and the default MAC is appended for reference.
        channelErrPopup.setCanBackPress(false);
        channelErrPopup.showPopup();
    }

    public static void hideLoading() {
        activity.hideLoading();
    }

    public static void showMovieDetail(String str, String str2, int i2) {
        showMovieDetailFull(str, str2, i2, "");
    }

    public static boolean isGoingHome() {
        return goingHome;
    }

    /**
     * Records the click with VodEventController, requests the detail through VodDetailCallback and
     * logs a view event; the isZingId argument is not read.
     */
    public static void showMovieDetailFull(final String id, final String category, final int continueTime, final String isZingId) {
        VodEventController.recordClick(id, continueTime, category);
        log("fGetVODDetail: showMovie " + id + " -- " + continueTime);
        ApiRequests.fetchVodDetail(activity, id, new VodDetailCallback(id, category, continueTime));
        ActivityEventReporter.addEvent("view", "watch", "vod", id);
    }

    static void onFlushTimer() {
        flushLoadRequests();
    }

    /**
     * Always false on launcher builds; elsewhere it returns the blockPayment flag.
     */
    public static boolean isLauncherMode() {
        if (HomeActivity.isLauncher()) {
            return false;
        }
        return blockPayment;
    }

    public static void showTopMessage(String str) {
        log("showOnTopMessage");
        MessagePopup2 channelErrPopup2 = new MessagePopup2(activity, TvHelper.getStringRes(StringIds.noticeTitle), str);
        channelErrPopup2.setSingleButton(TvHelper.getStringRes(StringIds.closeLabel));
        channelErrPopup2.showNoHighlight();
    }

    public static boolean hasToken() {
        return TvHelper.getAccessToken().length() > 0;
    }

    public static void playVod(String str) {
        playMovie(str, "");
    }

    /**
     * The cpufreq files report kHz, so anything under 1300000 (1.3 GHz) counts as low end, while 0
     * from a failed read does not.
     */
    public static boolean isLowEndCpu() {
        int maxFreq = cpuMaxFreq;
        return maxFreq > 0 && maxFreq < 1300000;
    }

    public static void playVodThen(String str, Runnable runnable) {
        playMovieThen(str, "", runnable);
    }

    /**
     * Uses the connectivity service's active network; no active network counts as disconnected.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void playMovie(String str, String str2) {
        playMovieThen(str, str2, null);
    }

    /**
     * Logs the event with an empty parameter bundle and does nothing while logger is null.
     */
    public static void logFacebookEvent(String str) {
        if (logger != null) {
            Bundle bundle = new Bundle();
            logger.logEvent(str, bundle);
        }
    }

    public static void playMovieThen(String str, String str2, Runnable runnable) {
        playQuickPayment(str, str2, "", runnable);
    }

    public static void showError(JsonObject jSycResponse) {
        showErrorDialog(jSycResponse, null);
    }

    /**
     * Does nothing when isLauncherMode is true; when guests are allowed it goes behind the
     * password check, and otherwise it needs a login and runs QuickPaymentRunnable after it.
     */
    public static void playQuickPayment(final String str, final String str2, final String str3, final Runnable runnable) {
        if (isLauncherMode()) {
            return;
        }
        if (AuthManager.isGuestAllowed()) {
            runIfLoggedIn(new Runnable() {
                @Override
                public void run() {
                    ((PopupKeyActivity) activity).doQuickPayment(runnable, str, str2, str3);
                }
            });
        } else {
            checkLoginAndRun(new QuickPaymentRunnable(runnable, str, str2, str3), null);
        }
    }

    /**
     * Example: the 16th entry pushes the buffer to 16, and the oldest is removed, so at most 15
     * remain.
     */
    public static void addLogLine(String str) {
        logLines.add(str + " - " + System.currentTimeMillis());
        if (logLines.size() > 15) {
            logLines.removeElementAt(0);
        }
    }

    /**
     * Picks the message form from the reply: status 4002 is silent, status 1000 toasts its
     * message, ec -1 toasts a connection error, ec 497 can show a button popup, ec 402 with an
     * error offers quick login, and anything else toasts a message.
     */
    public static void showErrorDialog(JsonObject jSycResponse, MessagePopup2.MessageCallback onMsgAction) {
        if (jSycResponse == null) {
            return;
        }
        if (jSycResponse.has("status") && jSycResponse.getInt("status") == 4002) {
            return;
        }
        if (jSycResponse.has("status") && jSycResponse.getInt("status") == 1000) {
            showToast(jSycResponse.optString("message", ""));
            return;
        }
        // From here on the reply must carry an ec key, read with getInt.
        if (jSycResponse.getInt("ec") == -1) {
            showToast(TvHelper.getStringRes(StringIds.connectionError));
            return;
        }
        int ec = jSycResponse.getInt("ec");
        if (ec == 497) {
            if (jSycResponse.has("error")) {
                JsonObject error = jSycResponse.getJson("error");
                // Error details become the popup's buttons, and onMsgAction handles their clicks.
                if (error.has("details")) {
                    MessagePopup2 channelErrPopup = new MessagePopup2(activity, error.getString("message"));
                    channelErrPopup.setButtons(error.getJson("details"));
                    channelErrPopup.setMessageCallBack(onMsgAction);
                    channelErrPopup.showPopup();
                    return;
                }
                showToast(error.getString("message"));
                return;
            }
            showToast(jSycResponse.getString("message"));
        } else if (jSycResponse.getInt("ec") != 402) {
            if (jSycResponse.has("message")) {
                showToast(jSycResponse.getString("message"));
            } else if (jSycResponse.has("error")) {
                showToast(jSycResponse.getJson("error").getString("message"));
            }
        } else if (jSycResponse.has("error")) {
            JsonObject error = jSycResponse.getJson("error");
            ConfirmPopup2 confirmPopup = new ConfirmPopup2(activity, "", error.getString("message"));
            confirmPopup.setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannelPlayer.quickLogin(null);
                }
            }, null);
            confirmPopup.showPopup();
        }
    }

    /**
     * Needs a login first, then passes the password check, then opens the top-up screen for a
     * result with code 10001; an amount is sent only when positive.
     */
    public static void openTopUp(final int i2) {
        checkLoginAndRun(new Runnable() {
            @Override
            public void run() {
                ChannelPlayer.runIfLoggedIn(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ChannelPlayer.activityClass(7));
                        intent.putExtra("forMovie", true);
                        if (i2 > 0) {
                            intent.putExtra("money", i2);
                        }
                        activity.startActivityForResult(intent, 10001);
                    }
                });
            }
        }, null);
    }

    /**
     * True when the schedule cache in the preferences holds an entry with this id; entries without
     * an id never match.
     */
    public static boolean isScheduleCached(String str) {
        String prefString = TvHelper.getPrefString("KEY_CACHE_SCHEDULE", "{\"data\":[]}");
        JsonObject cache = new JsonObject(prefString);
        boolean hasData = cache.has("data");
        boolean found = false;
        if (hasData) {
            JsonObject items = cache.getJson("data");
            for (int i2 = 0; i2 < items.length(); i2++) {
                JsonObject item = items.getJsonAt(i2);
                log("checkDatass: " + item);
                if (item.has("id") && str.equals(item.getString("id"))) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Like showErrorDialog, but status 1000 stays silent, and the 402 popup gets an explicit
     * second listener that does nothing.
     */
    public static void showErrorDialogQuiet(JsonObject jSycResponse, MessagePopup2.MessageCallback onMsgAction) {
        if (jSycResponse == null) {
            return;
        }
        if (jSycResponse.has("status") && jSycResponse.getInt("status") == 4002) {
            return;
        }
        if (jSycResponse.has("status") && jSycResponse.getInt("status") == 1000) {
            return;
        }
        if (jSycResponse.getInt("ec") == -1) {
            showToast(TvHelper.getStringRes(StringIds.connectionError));
            return;
        }
        int ec = jSycResponse.getInt("ec");
        if (ec == 497) {
            if (jSycResponse.has("error")) {
                JsonObject error = jSycResponse.getJson("error");
                if (error.has("details")) {
                    MessagePopup2 channelErrPopup = new MessagePopup2(activity, error.getString("message"));
                    channelErrPopup.setButtons(error.getJson("details"));
                    channelErrPopup.setMessageCallBack(onMsgAction);
                    channelErrPopup.showPopup();
                    return;
                }
                showToast(error.getString("message"));
                return;
            }
            showToast(jSycResponse.getString("message"));
        } else if (jSycResponse.getInt("ec") != 402) {
            if (jSycResponse.has("message")) {
                showToast(jSycResponse.getString("message"));
            } else if (jSycResponse.has("error")) {
                showToast(jSycResponse.getJson("error").getString("message"));
            }
        } else if (jSycResponse.has("error")) {
            JsonObject error = jSycResponse.getJson("error");
            ConfirmPopup2 confirmPopup = new ConfirmPopup2(activity, "", error.getString("message"));
            confirmPopup.setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannelPlayer.quickLogin(null);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });
            confirmPopup.showPopup();
        }
    }

    /**
     * Behind the password check, fetches the profile data, finishes an open AccountActivity and
     * opens screen 1 with the reply; when verifyExit is 1 the password popup is shown again first.
     */
    public static void openExitProfile() {
        runIfLoggedIn(new Runnable() {
            @Override
            public void run() {
                ChannelPlayer.showLoading();
                ApiRequests.getFeaturedList(activity, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int code, ResponseInfo info, final JsonObject jsonObject) {
                        ChannelPlayer.log("fRequestProfile: " + jsonObject);
                        ChannelPlayer.hideLoading();
                        if (code == 200) {
                            if (activity instanceof AccountActivity) {
                                ((AccountActivity) activity).finish();
                            }
                            // A 200 reply without data still finishes the account screen but opens
                            // nothing.
                            if (jsonObject.has("data")) {
                                JsonObject data = jsonObject.getJson("data");
                                if (data.has("verifyExit") && data.getInt("verifyExit") == 1) {
                                    ChannelPlayer.showPopupThen(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(activity, ChannelPlayer.activityClass(1));
                                            intent.putExtra("data", jsonObject.toString());
                                            activity.startActivity(intent);
                                        }
                                    });
                                } else {
                                    Intent intent = new Intent(activity, ChannelPlayer.activityClass(1));
                                    intent.putExtra("data", jsonObject.toString());
                                    activity.startActivity(intent);
                                }
                            }
                        } else {
                            ChannelPlayer.showError(jsonObject);
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks the in-memory schedule list held by PopupManager, not the preference cache that
     * isScheduleCached reads.
     */
    public static boolean isInschedule22(String str) {
        for (int i2 = 0; i2 < PopupManager.scheduleList.size(); i2++) {
            if (str.equals(PopupManager.scheduleList.get(i2).getString("id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The title is displayUsername, falling back to username_tv, when logged in, and the guest
     * name string otherwise.
     */
    public static void notifyListeners() {
        String prefString = TvHelper.getAccessToken().length() > 0
                ? TvHelper.getPrefString("displayUsername", TvHelper.getPrefString("username_tv", ""))
                : TvHelper.getStringRes(StringIds.guestName);
        for (int i2 = 0; i2 < listeners.size(); i2++) {
            listeners.get(i2).onTitleChanged(prefString);
        }
    }

    public static void openProfile() {
        Intent intent = new Intent(activity, activityClass(10));
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }

    public static void noop() {}

    public static void openTargetScreen(String str) {
        Intent intent = new Intent(activity, activityClass(16));
        intent.putExtra("targetId", str);
        activity.startActivity(intent);
    }

    public static void showToast(String str) {
        FontToast.makeToast(activity, str).show();
    }

    /**
     * Returns true when logged in; otherwise it shows a prompt whose confirm starts a quick login
     * with no follow-up action and returns false.
     */
    public static boolean checkLoginOrPrompt() {
        if (TvHelper.getAccessToken().length() > 0) {
            return true;
        }
        ConfirmPopup2 confirmPopup = new ConfirmPopup2(activity, "", TvHelper.getStringRes(StringIds.loginRequired));
        confirmPopup.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.quickLogin(null);
            }
        }, null);
        confirmPopup.showPopup();
        return false;
    }

    /**
     * The Runnable is built and run at once on the calling thread; a target object wins over type,
     * type defaults to 2, and types other than 1 and 2 do nothing.
     */
    public static void openMedia(final JsonObject jsonObject) {
        log("openMedia: " + jsonObject);
        new Runnable() {
            @Override
            public void run() {
                if (jsonObject.has("target")) {
                    PopupBannerView.handleTarget(jsonObject.getJson("target"));
                    return;
                }
                int type = jsonObject.optInt("type", 2);
                String id = jsonObject.getString("id");
                jsonObject.getString("name");
                int episode = jsonObject.optInt("episode", 0);
                String str = "";
                if (jsonObject.has("contextString")) {
                    str = jsonObject.getString("contextString");
                }
                if (type != 1) {
                    if (type == 2) {
                        VodDetailActivity.setFrom("event");
                        ChannelPlayer.showMovieDetail(id, str, episode);
                    }
                } else {
                    PlayerActivity.setFrom("event");
                    ChannelPlayer.playChannel(id);
                }
            }
        }.run();
    }

    public static void openRateDialog() {
        new VoiceSearchPopup2(activity).showPopup();
    }

    /**
     * Runs the action at once and returns true when logged in; otherwise it returns false and
     * shows a prompt whose confirm starts a quick login carrying both runnables.
     */
    public static boolean checkLoginAndRun(final Runnable runnable, final Runnable runnable2) {
        if (TvHelper.getAccessToken().length() > 0) {
            if (runnable != null) {
                runnable.run();
            }
            return true;
        }
        ConfirmPopup2 confirmPopup = new ConfirmPopup2(activity, TvHelper.getStringRes(StringIds.loginTitle),
                TvHelper.getStringRes(StringIds.loginRequired));
        confirmPopup.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.quickLoginWithCallbacks(runnable, runnable2);
            }
        }, null);
        confirmPopup.showPopup();
        return false;
    }

    public static void playChannel(String str) {
        playChannelWithListener(str, null);
    }

    /**
     * Posts the next ping 3 s out when a full interval has already passed, or else after the rest;
     * for example, with an interval of 300000 ms and 100000 ms gone, the delay is 200000 ms.
     */
    public static void scheduleOrRunPing() {
        // Clears any queued ping first, so calling this again never leaves two chains.
        pingHandler.removeCallbacks(pingRunnable);
        long elapsed = System.currentTimeMillis() - lastPingTime;
        if (elapsed > TvHelper.getPingIntervalMs()) {
            pingHandler.postDelayed(pingRunnable, 3000L);
        } else {
            pingHandler.postDelayed(pingRunnable, TvHelper.getPingIntervalMs() - elapsed);
        }
    }

    /**
     * Same as checkLoginAndRun, with the ActionCallback given to the confirm popup.
     */
    public static boolean checkLoginAndRunWithCallback(final Runnable runnable, final Runnable runnable2, ActionCallback actionCallback) {
        if (TvHelper.getAccessToken().length() > 0) {
            if (runnable != null) {
                runnable.run();
            }
            return true;
        }
        ConfirmPopup2 confirmPopup = new ConfirmPopup2(activity, TvHelper.getStringRes(StringIds.loginTitle),
                TvHelper.getStringRes(StringIds.loginRequired), actionCallback);
        confirmPopup.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.quickLoginWithCallbacks(runnable, runnable2);
            }
        }, null);
        confirmPopup.showPopup();
        return false;
    }

    public static void playChannelDirect(String str, int i2, boolean z2, ResponseCallback listener) {
        log("doFinish: Call channel " + str);
        showLoading();
        // The ad request starts before the channel lookup, so its reset of pendingPlay and
        // adsLoaded comes before any content reply can store a launch.
        fetchAds(activity, adTypeChannel, str, "");
        // The callback keeps the caller's callback, flag, id and list position for when
        // ChannelCache answers.
        ChannelByIdCallback callback = new ChannelByIdCallback(listener, z2, str, i2);
        ChannelCache.getInstance().requestChannel(str, callback);
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public static void removeListener(TitleListener titleListener) {
        listeners.remove(titleListener);
    }

    /**
     * Keeps the server's isInReview flag.
     */
    public static void setAdFlag(boolean flag) {
        stateFlag = flag;
    }

    /**
     * After a plan change the entitlements differ, so the cached channels and screen data are
     * fetched again, and an open account screen asks for its profile again.
     */
    public static void reload() {
        AuthManager.refreshAllScreens();
        if (activity instanceof AccountActivity) {
            ((AccountActivity) activity).requestUpdate();
        }
    }

    // Names other screens use for the members above.
    public static boolean isResponseOk(JsonObject response) { return isSuccessResponse(response); }
    public static void showProgress() { showLoading(); }
    public static void hideProgress() { hideLoading(); }
    public static void logLine(String str) { addLogLine(str); }
    public static void showResponseMessage(JsonObject response) { showError(response); }
    /**
     * Maps to processSourceErrorWithMessage, not to processSourceDefaultError, so it has no
     * fallback or message callback.
     */
    public static void handleSourceErrorDefault(int code, String id, ResponseCallback callback, JsonObject response, Runnable retry) { processSourceErrorWithMessage(code, id, callback, response, retry); }
    /**
     * Maps straight to processSourceError.
     */
    public static void handleSourceErrorLegacy(int code, String id, ResponseCallback callback, JsonObject response, Runnable retry) { processSourceError(code, id, callback, response, retry); }

    /**
     * Gets the display name from notifyListeners, both when added through addListener and on every
     * later notifyListeners call.
     */
    public interface TitleListener {
        void onTitleChanged(String title);
    }
}
