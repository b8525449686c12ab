/*
 * Hosts an interactive web page alongside a player view and links the two in both directions.
 * setUp configures the WebView, registers SigmaJsInterface under the name parentApp and loads the
 * page. Event methods then pass on to the optional SigmaWebViewCallback, while panel and overlay
 * config strings are parsed into PlayerBounds, which panelShow and the overlay show and hide
 * methods use to scale the view returned by SetPlayerListener. The send methods push orientation,
 * tag strings, a key value and ready data into page JavaScript. handler, created on the
 * constructing thread, carries work that must run there, such as key forwarding and the onReady
 * reply.
 */
package com.obdefen.sigmainteractivetvsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SigmaWebView extends WebView implements SigmaWebviewInterface {

    public static final int KEYCODE_0 = 48;
    public static final int KEYCODE_1 = 49;
    public static final int KEYCODE_2 = 50;
    public static final int KEYCODE_3 = 51;
    public static final int KEYCODE_4 = 52;
    public static final int KEYCODE_5 = 53;
    public static final int KEYCODE_6 = 54;
    public static final int KEYCODE_7 = 55;
    public static final int KEYCODE_8 = 56;
    public static final int KEYCODE_9 = 57;
    public static final int KEYCODE_19 = 105;
    public static final int KEYCODE_18 = 104;
    public static final int KEYCODE_17 = 103;
    public static final int KEYCODE_16 = 102;
    public static final int KEYCODE_15 = 101;
    public static final int KEYCODE_14 = 100;
    public static final int KEYCODE_13 = 99;
    public static final int KEYCODE_12 = 98;
    public static final int KEYCODE_11 = 97;
    public static final int KEYCODE_10 = 96;

    public static final int KEYCODE_UP = 38;
    public static final int KEYCODE_DOWN = 40;
    public static final int KEYCODE_LEFT = 37;
    public static final int KEYCODE_RIGHT = 39;
    public static final int KEYCODE_ENTER = 13;
    public static final int KEYCODE_BACKWARD = 177;
    public static final int KEYCODE_FORWARD = 176;
    public static final int KEYCODE_PREVIOUS = 227;
    public static final int KEYCODE_NEXT = 228;
    /**
     * sendKeyBack sends this same value, quoted as the string '27', to the page's onKeyDown.
     */
    public static final int KEYCODE_ESCAPE = 27;
    public static final int KEYCODE_BACK_SPACE_1 = 10009;
    public static final int KEYCODE_BACK_SPACE_2 = 461;
    public static final int KEYCODE_BACK_SPACE_3 = 111;
    public static final int KEYCODE_BACK_SPACE_4 = 8;
    public static final int KEYCODE_PAGEUP = 33;
    public static final int KEYCODE_PAGEDOWN = 34;


    /**
     * Set true by onShowOverlay() and false by onHideOverlay(); onShowOverlay(String) leaves it
     * unchanged.
     */
    public boolean overlayShowing = false;

    /**
     * While null, each forwarding method skips the call but still does its own work, such as
     * parsing bounds or animating.
     */
    public SigmaWebViewCallback callback = null;

    /**
     * Read by the runnable that onReady posts to find the current orientation, so setActivity must
     * have run before that runnable does.
     */
    public Activity activity;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view.
     */
    public Handler handler;

    /**
     * Null until a config string with a positive size arrives; each newly built box starts
     * inactive.
     */
    public PlayerBounds panelBounds = null;
    public PlayerBounds overlayBounds = null;

    /**
     * Its onSetPlayer() supplies the view that the animate methods scale; a null result makes both
     * config parsers and both animate methods return early. The listener itself must be non-null
     * once config or animate calls arrive.
     */
    public SetPlayerListener playerListener;

    /**
     * The three constructors differ only in the super call; each creates handler and then runs
     * setUp with the listener.
     */
    public SigmaWebView(Context context, SetPlayerListener listener) {
        super(context);
        this.handler = new Handler();
        setUp(listener);
    }

    public SigmaWebView(Context context, AttributeSet attrs, SetPlayerListener listener) {
        super(context, attrs);
        this.handler = new Handler();
        setUp(listener);
    }

    public SigmaWebView(Context context, AttributeSet attrs, int defStyle, SetPlayerListener listener) {
        super(context, attrs, defStyle);
        this.handler = new Handler();
        setUp(listener);
    }

    @Override
    public void fullReload() {
        if (callback != null) {
            callback.fullReload();
        }
    }

    /**
     * Queues the runnable on handler's thread instead of running it inline; posted runnables run
     * in the order they were posted.
     */
    public final void postToHandler(Runnable runnable) {
        handler.post(runnable);
    }

    public boolean isOverlayShowing() {
        return overlayShowing;
    }

    @Override
    public void overlayConfigChange(String param) {
        if (callback != null) {
            callback.overlayConfigChange(param);
        }
        // The callback is told first, so it also sees strings that are then ignored here for lack
        // of a player view or content; a null param would throw at length().
        if (this.playerListener.onSetPlayer() == null || param.length() <= 0)
            return;

        try {
            JSONObject jsonObject = new JSONObject(param);
            // Throws JSONException when the key is missing or not an object; the catch below then
            // leaves overlayBounds unchanged.
            jsonObject = jsonObject.getJSONObject("playerBounding");
            if (jsonObject != null) {
                // Missing edges default to a full 0..100 box. Example: left 10, right 60, top 20,
                // bottom 90 gives size min(50, 70) = 50.
                int left = jsonObject.optInt("left", 0);
                int right = jsonObject.optInt("right", 100);
                int top = jsonObject.optInt("top", 0);
                int bottom = jsonObject.optInt("bottom", 100);
                int size = Math.min(right - left, bottom - top);

                if (overlayBounds != null) {
                    int bLeft = overlayBounds.getBounds(overlayBounds)[0];
                    int bRight = overlayBounds.getBounds(overlayBounds)[2];
                    int bTop = overlayBounds.getBounds(overlayBounds)[1];
                    int bBottom = overlayBounds.getBounds(overlayBounds)[3];
                    int bSize = overlayBounds.getSize(overlayBounds);

                    // An identical box returns here, so the current object and its active flag
                    // survive; replacing it would make the next animateOverlay(true) run again.
                    if (left == bLeft && right == bRight && top == bTop && bottom == bBottom && size == bSize) {
                        return;
                    }
                }

                // A zero or negative size, from right <= left or bottom <= top, is ignored and the
                // old bounds are kept.
                if (size > 0) {
                    // Overlay bounds carry an empty expand type; only the panel comparison reads
                    // that field.
                    overlayBounds = new PlayerBounds("", new int[]{left, top, right, bottom}, size);
                    // A new box starts inactive even if the previous one was shrunk, so
                    // animateOverlay(false) does nothing until a show request has run.
                    overlayBounds.setActive(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the page's orientation in step when the device rotates; any value other than
        // landscape, including undefined, is sent as portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.evaluateJavascript("setViewOrientation('landscape')", null);
        } else {
            this.evaluateJavascript("setViewOrientation('portrait')", null);
        }
    }

    /**
     * Calls to loadUrl on this view are ignored; setUp loads its page through super.loadUrl, which
     * bypasses this override.
     */
    @Override
    public void loadUrl(String url) {
    }

    @Override
    public void onHideOverlay() {
        overlayShowing = false;
        if (callback != null) {
            callback.onOverlayHide();
        }
        // Restores the player from the overlay shrink; does nothing if the overlay box is missing
        // or not active.
        animateOverlay(false);
    }

    @Override
    public void onKeyDown(int keyCode) {
        // The callback runs on handler's thread, not on the thread that called onKeyDown.
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onKeyDown(keyCode);
                }
            }
        });
    }

    @Override
    public void onOverlayPositionChange(String info) {

    }

    @Override
    public void onReady() {
        // Both steps run on handler's thread: the page first receives the current orientation,
        // then the callback hears that the page is ready.
        postToHandler(new Runnable() {
            @Override
            public void run() {
                String orientation = "portrait";
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientation = "landscape";
                }
                evaluateJavascript("setViewOrientation('" + orientation + "')", null);
                if (callback != null) {
                    callback.onReady();
                }
            }
        });
    }

    @Override
    public void onSetPreventTouch(boolean value) {
    }

    @Override
    public void onShowOverlay() {
        // Only records visibility and notifies; unlike onShowOverlay(String) it starts no
        // animation.
        overlayShowing = true;
        if (callback != null) {
            callback.onOverlayShow();
        }
    }

    @Override
    public void panelConfigChange(String param) {
        if (callback != null) {
            callback.onConfigChange(param);
        }
        // Same guards as overlayConfigChange; the callback receives the raw string through
        // onConfigChange before any parsing.
        if (this.playerListener.onSetPlayer() == null || param.length() <= 0)
            return;

        try {
            JSONObject jsonObject = new JSONObject(param);
            String expandType = jsonObject.optString("expandType", "");
            // Only SHRINK configs update panelBounds; any other expandType, or a missing one
            // (which defaults to empty), leaves the last SHRINK box in place.
            if (expandType.equals("SHRINK")) {
                jsonObject = jsonObject.getJSONObject("playerBounding");
                if (jsonObject != null) {
                    int left = jsonObject.optInt("left", 0);
                    int right = jsonObject.optInt("right", 100);
                    int top = jsonObject.optInt("top", 0);
                    int bottom = jsonObject.optInt("bottom", 100);
                    int size = Math.min(right - left, bottom - top);
                    if (panelBounds != null) {
                        int bLeft = panelBounds.getBounds(panelBounds)[0];
                        int bRight = panelBounds.getBounds(panelBounds)[2];
                        int bTop = panelBounds.getBounds(panelBounds)[1];
                        int bBottom = panelBounds.getBounds(panelBounds)[3];
                        int bSize = panelBounds.getSize(panelBounds);
                        String bExpandType = panelBounds.getExpandType(panelBounds);

                        // The expand type is part of the match, though on this path both sides are
                        // SHRINK.
                        if (left == bLeft && right == bRight && top == bTop && bottom == bBottom && size == bSize && expandType.equals(bExpandType)) {
                            return;
                        }
                    }
                    if (size > 0) {
                        panelBounds = new PlayerBounds(expandType, new int[]{left, top, right, bottom}, size);
                        // Calling setActiveFlag with the box itself has the same effect as
                        // setActive(false).
                        panelBounds.setActiveFlag(panelBounds, false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void panelShow(boolean param) {
        if (callback != null) {
            callback.onPanelShowed(param);
        }
        // The animation follows the callback: true shrinks the player into panelBounds, false
        // restores it, and a request that matches the current state does nothing.
        animatePanel(param);
    }

    // Player bounding box reported by the page: {left, top, right, bottom} in percent.
    public class PlayerBounds {
        /**
         * Stored as passed in, not copied; each caller builds a fresh array for every box.
         */
        public int[] bounds;
        /**
         * Smaller of width and height in percent; it serves both as the scale factor (size / 100)
         * and as the side of the square the animations place.
         */
        public int size;
        public String expandType;
        /**
         * True while the player is shrunk into this box; the animate methods compare it with the
         * request to skip repeats.
         */
        public boolean active = false;

        public PlayerBounds(String expandType, int[] bounds, int size) {
            this.expandType = expandType;
            this.bounds = bounds;
            this.size = size;
        }

        /**
         * The getters and setActiveFlag act on the PlayerBounds passed in rather than on this;
         * every caller here passes the same object it calls on.
         */
        public boolean setActiveFlag(PlayerBounds playerBounds, boolean param) {
            playerBounds.active = param;
            return playerBounds.active;
        }

        public int[] getBounds(PlayerBounds playerBounds) {
            return playerBounds.bounds;
        }

        public int getSize(PlayerBounds playerBounds) {
            return playerBounds.size;
        }

        public String getExpandType(PlayerBounds playerBounds) {
            return playerBounds.expandType;
        }

        public void setActive(boolean value) {
            this.active = value;
        }

        public boolean isActive() {
            return this.active;
        }
    }

    /**
     * Settings, the JavaScript bridge and playerListener are all set before the page load at the
     * end. WebView debugging is turned on only when the app is built debuggable.
     */
    public final void setUp(SetPlayerListener listener) {
        panelBounds = null;
        setBackgroundColor(Color.TRANSPARENT);
        SigmaWebView.setWebContentsDebuggingEnabled(
                (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = getSettings();
        // Together with clearing history and cache below, the page is fetched from the network
        // rather than from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Lets page media start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        this.clearHistory();
        this.clearCache(true);
        webSettings.setJavaScriptEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(this, true);
        this.setWebChromeClient(new WebChromeClient() {
            // Returning true marks each console message as handled, so the WebView's default
            // console output is suppressed.
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                String message = String.format("%s @ %d: %s", cmsg.message(), cmsg.lineNumber(), cmsg.sourceId());
                return true;
            }
        });
        // The page reaches the SigmaJsInterface object as window.parentApp.
        this.addJavascriptInterface(new SigmaJsInterface(this), "parentApp");
        this.playerListener = listener;
        super.loadUrl("https://sdk-host.example/sdk/3.3.0/android-interactive.html");
    }

    @Override
    public void sendID3Tag(String paramId3) {
        try {
            // Evaluated on the calling thread, whereas sendID3TagInstant posts to handler.
            JSONObject json = new JSONObject();
            json.put("value", paramId3);
            // The tag is wrapped as a JSON value and URL-encoded, so the argument holds only
            // letters, digits, a few marks and %XX escapes and cannot end the quoted literal.
            // URLEncoder writes spaces as +, hence the swap: value "a b" becomes
            // %7B%22value%22%3A%22a%20b%22%7D.
            this.evaluateJavascript("hlsFragShowingMetadata(\"" + URLEncoder.encode(json.toString(), "UTF-8").replaceAll("\\+", "%20") + "\")", null);
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendID3TagInstant(String paramId3) {
        try {
            JSONObject object = new JSONObject();
            object.put("value", paramId3);
            // Encoded like sendID3Tag but passed to hlsFragParsingMetadata; the script is built
            // now and evaluated later on handler's thread.
            final String script = "hlsFragParsingMetadata(\"" + URLEncoder.encode(object.toString(), "UTF-8").replaceAll("\\+", "%20") + "\")";
            this.postToHandler(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendKeyBack() {
        this.evaluateJavascript("onKeyDown('27')", null);
    }

    @Override
    public void sendOnReadyBack(String data) {
        try {
            // data gets the same URL encoding as the tags but no JSON wrapping; the literal 3.3.0
            // goes in as the second argument, and the returned value is discarded.
            this.evaluateJavascript("onReady(\"" + URLEncoder.encode(data, "UTF-8").replaceAll("\\+", "%20") + "\", \"3.3.0\")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendOnReadyBackOb(final UserOptions userOptions) {
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setCallback(SigmaWebViewCallback callback) {
        this.callback = callback;
    }

    public void setCanScale(Boolean value) {
        if (value) {
        } else {
        }
    }

    @Override
    public void setSession(String session) {
        if (callback != null) {
            callback.onSetSession(session);
        }
    }

    @Override
    public void onShowOverlay(String expandType) {
        if (callback != null) {
            callback.onShowOverlay(expandType);
        }
        // A null expandType would throw here. SHRINK scales the player into overlayBounds; any
        // other type restores it, which does nothing if it is not shrunk.
        if (expandType.equals("SHRINK")) {
            animateOverlay(true);
        } else {
            animateOverlay(false);
        }
    }

    public final void animatePanel(boolean show) {
        // Returns when there is no box, no player view, or the request equals the box's active
        // flag, so repeated show or hide calls animate only once.
        if (panelBounds == null || this.playerListener.onSetPlayer() == null || show == panelBounds.isActive())
            return;

        if (show) {
            panelBounds.setActive(true);
            float bLeft = panelBounds.getBounds(panelBounds)[0];
            float bRight = panelBounds.getBounds(panelBounds)[2];
            float bTop = panelBounds.getBounds(panelBounds)[1];
            float bBottom = panelBounds.getBounds(panelBounds)[3];

            float xCenter = (bLeft + bRight) / 2;
            // getSize / 2 is integer division done before the float subtraction, so an odd size
            // loses half a percent.
            float xOffset = xCenter - panelBounds.getSize(panelBounds) / 2;

            float yCenter = (bTop + bBottom) / 2;
            float yOffset = yCenter - panelBounds.getSize(panelBounds) / 2;

            // Room left for the box's offset along each axis once the player is scaled to size
            // percent.
            float maxOffsetX = 100 - panelBounds.getSize(panelBounds);
            float maxOffsetY = 100 - panelBounds.getSize(panelBounds);

            float x = 0;
            float y = 0;

            // Pivot (in percent of the parent) toward which the player shrinks.
            if ((bRight - bLeft) > (bBottom - bTop)) {
                // On the longer axis of a non-square box the pivot is just its center. Example:
                // box 0,0,60,40 gives size 40, x = 30 and y = (20 − 20) × 100 / 60 = 0.
                x = xCenter;
            } else {
                // For a view that fills its parent, scaling by s = size/100 about pivot fraction p
                // puts its near edge at p × (1 − s), so p = offset / (100 − size) places it at the
                // box's offset. Example: box 50,50,100,100 gives size 50, offset 50, room 50,
                // pivot 100, the bottom-right corner.
                x = xOffset * 100 / maxOffsetX;
            }
            // Pivots under 5 percent snap to the parent's edge.
            if (x < 5) x = 0;

            if ((bBottom - bTop) > (bRight - bLeft)) {
                y = yCenter;
            } else {
                y = yOffset * 100 / maxOffsetY;
            }
            if (y < 5) y = 0;

            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(1, panelBounds.getSize(panelBounds) / 100f, 1, panelBounds.getSize(panelBounds) / 100f,
                            Animation.RELATIVE_TO_PARENT, x / 100,
                            Animation.RELATIVE_TO_PARENT, y / 100);
            // fillAfter keeps the view at the shrunk scale after the 500 ms animation ends, until
            // the restore animation replaces it.
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(500);
            this.playerListener.onSetPlayer().startAnimation(scaleAnimation);
        } else {
            panelBounds.setActive(false);
            // Scales from size/100 back to 1 about the parent's top-left corner, not about the
            // pivot that was used to shrink.
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(panelBounds.getSize(panelBounds) / 100f, 1, panelBounds.getSize(panelBounds) / 100f, 1,
                            Animation.RELATIVE_TO_PARENT, 0f,
                            Animation.RELATIVE_TO_PARENT, 0f);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(500);
            this.playerListener.onSetPlayer().startAnimation(scaleAnimation);
        }
    }

    /**
     * Same computation as animatePanel, but with overlayBounds and its own active flag; both
     * animate the same player view, so a later startAnimation replaces an earlier one.
     */
    public final void animateOverlay(boolean show) {
        if (overlayBounds == null || this.playerListener.onSetPlayer() == null || show == overlayBounds.isActive())
            return;

        if (show) {
            overlayBounds.setActive(true);
            float bLeft = overlayBounds.getBounds(overlayBounds)[0];
            float bRight = overlayBounds.getBounds(overlayBounds)[2];
            float bTop = overlayBounds.getBounds(overlayBounds)[1];
            float bBottom = overlayBounds.getBounds(overlayBounds)[3];

            float xCenter = (bLeft + bRight) / 2;
            float xOffset = xCenter - overlayBounds.getSize(overlayBounds) / 2;

            float yCenter = (bTop + bBottom) / 2;
            float yOffset = yCenter - overlayBounds.getSize(overlayBounds) / 2;

            float maxOffsetX = 100 - overlayBounds.getSize(overlayBounds);
            float maxOffsetY = 100 - overlayBounds.getSize(overlayBounds);

            float x = 0;
            float y = 0;

            if ((bRight - bLeft) > (bBottom - bTop)) {
                x = xCenter;
            } else {
                x = xOffset * 100 / maxOffsetX;
            }
            if (x < 5) x = 0;

            if ((bBottom - bTop) > (bRight - bLeft)) {
                y = yCenter;
            } else {
                y = yOffset * 100 / maxOffsetY;
            }
            if (y < 5) y = 0;

            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(1, overlayBounds.getSize(overlayBounds) / 100f, 1, overlayBounds.getSize(overlayBounds) / 100f,
                            Animation.RELATIVE_TO_PARENT, x / 100,
                            Animation.RELATIVE_TO_PARENT, y / 100);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(500);
            this.playerListener.onSetPlayer().startAnimation(scaleAnimation);
        } else {
            overlayBounds.setActive(false);
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(overlayBounds.getSize(overlayBounds) / 100f, 1, overlayBounds.getSize(overlayBounds) / 100f, 1,
                            Animation.RELATIVE_TO_PARENT, 0f,
                            Animation.RELATIVE_TO_PARENT, 0f);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(500);
            this.playerListener.onSetPlayer().startAnimation(scaleAnimation);
        }
    }

    /**
     * Gson maps each field to the key in its annotation and reads private fields directly, so the
     * class needs no getters to be serialized; panel and overlay are boxed and may be null.
     */
    public static class UserOptions {
        @SerializedName("token")
        private String token;
        @SerializedName("channelId")
        private String channelId;
        @SerializedName("appId")
        private String appId;
        @SerializedName("clientVersion")
        private String clientVersion;
        @SerializedName("panel")
        private Boolean panel;
        @SerializedName("panelOpenKey")
        private String panelOpenKey;
        @SerializedName("overlay")
        private Boolean overlay;
        @SerializedName("session")
        private Object session;

        public UserOptions(String token, String channelId, String appId, String clientVersion, Boolean panel, String panelOpenKey, Boolean overlay, Object session) {
            this.token = token;
            this.channelId = channelId;
            this.appId = appId;
            this.clientVersion = clientVersion;
            this.panel = panel;
            this.panelOpenKey = panelOpenKey;
            this.overlay = overlay;
            this.session = session;
        }
    }
}
