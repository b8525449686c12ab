/*
 * A static helper for a TV app. It keeps string settings in the "tv_data" SharedPreferences behind
 * an in-memory cache. It lazily loads session values such as tokens, user id, ping settings and
 * the image base URL, and it loads images through one shared Picasso instance. Many members reach
 * the Android context through ScreenScaler.activity, so that field must be set first; without it,
 * global reads return empty strings and global writes are skipped. loadPrefs preloads the keys
 * from getPrefKeys, getPref serves cached non-empty values before reading preferences, and
 * savePref writes through to both. Other members build image URLs from numeric ids, run view
 * animations that lowMemory skips, format relative times and numbers, and hash or recombine
 * strings.
 */
package app.api;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class TvHelper {
    /**
     * Shared handle to the "tv_data" preferences, opened lazily by loadPrefs or getPref from
     * whichever context reaches it first.
     */
    private static SharedPreferences prefs = null;
    /**
     * Single editor reused by every savePref call; it is created from the preferences of the first
     * non-null context passed.
     */
    private static SharedPreferences.Editor prefsEditor = null;
    public static long lastUpdateTime = 0;
    public static long lastSyncTime = 0;
    /**
     * In-memory copy of preference values keyed by name. loadPrefs treats any entry as proof that
     * preloading already ran, and getPref ignores entries that are empty.
     */
    private static HashMap<String, String> valueCache = new HashMap<String, String>();
    public static boolean lowMemory = false;
    public static int memoryMb = 0;
    public static String baseImage = "";
    public static String pingUrl = "";
    /**
     * Ping interval in seconds; -1 means it has not yet been read from preferences.
     */
    public static long pingInterval = -1;
    /**
     * null means not yet read; after loading it holds the stored value or the empty string.
     */
    public static String userId = null;

    public static Boolean falseValue = true;
    public static Boolean enabled = true;

    private static boolean guestMode = false;
    private static String packageName = "";
    private static String lastPath = "";
    private static String lastQueue = "";
    private static String needVerifyPassCache = "";
    /**
     * Empty means not loaded yet; getAccessToken and getToken reload it from preferences while it
     * is empty.
     */
    private static String accessToken = "";
    private static String guestToken = "";
    /**
     * Ids from the last non-null saveCollections call; null until the first one.
     */
    private static Vector<String> collectionIds = null;

    private static String userAgent = "";

    private static Hashtable<String, String> tableCache = new Hashtable<String, String>();

    private static String lastKey = null;
    private static String lastValue = null;

    /**
     * Single Picasso instance, created on first use by getImageLoader.
     */
    private static Picasso imageLoader = null;

    /**
     * Falls back to the literal text "null" when no id is stored. It returns "" when
     * ScreenScaler.activity is unset, because getPrefString returns early.
     */
    public static String getClientId() {
        return TvHelper.getPrefString("client_id_tv", "null");
    }

    public static void setChannelPlaying(String channelId) {
        TvHelper.savePrefGlobal("channelPlaying", channelId);
    }

    /**
     * Calls loadPrefs first so the preset keys are in the cache, then answers from the cache or
     * from the preferences.
     */
    public static String getPref(Context context, String key, String defaultVal) {
        TvHelper.loadPrefs(context);
        // A cached value wins only when it is non-empty, so the empty placeholders that loadPrefs
        // stores for absent keys always fall through to the preferences.
        if (TvHelper.valueCache.containsKey(key)) {
            String value = TvHelper.valueCache.get(key);
            if (value != null && value.length() > 0) {
                return value;
            }
        }

        // Reached when loadPrefs returned early without opening preferences, which happens if
        // savePref filled the cache first; the activity is preferred over the given context.
        if (TvHelper.prefs == null) {
            if (ScreenScaler.activity != null) {
                TvHelper.prefs = ScreenScaler.activity.getSharedPreferences("tv_data", Context.MODE_PRIVATE);
            } else if (context != null) {
                TvHelper.prefs = context.getSharedPreferences("tv_data", Context.MODE_PRIVATE);
            }
        }

        if (TvHelper.prefs != null) {
            String val = TvHelper.prefs.getString(key, defaultVal);
            // Values equal to defaultVal are not cached, so a later call with a different default
            // reads the preferences again and gets its own default.
            if (!val.equals(defaultVal)) {
                TvHelper.valueCache.put(key, val);
            }

            return val;
        }

        // Neither the activity nor the context could open the preferences.
        return "";
    }

    public static void setClientIdTv(String id) {
        TvHelper.savePrefGlobal("client_id_tv", id);
    }

    /**
     * Returns "" rather than defaultVal when ScreenScaler.activity is null, so callers that parse
     * or compare the result see an empty string.
     */
    public static String getPrefString(String key, String defaultVal) {
        if (ScreenScaler.activity == null) {
            return "";
        }

        return TvHelper.getPref(ScreenScaler.activity, key, defaultVal);
    }

    /**
     * A null argument clears both the stored text and the in-memory ids. Otherwise the stored text
     * is the object's toString, and the id list is rebuilt from its entries by index.
     */
    public static void saveCollections(JsonObject collections) {
        if (collections == null) {
            TvHelper.savePrefGlobal("collections_tv", "");
            if (TvHelper.collectionIds != null) {
                TvHelper.collectionIds.clear();
            }
        } else {
            TvHelper.savePrefGlobal("collections_tv", collections.toString());
            // A new Vector replaces the old one, so references held to the previous list keep the
            // old ids.
            TvHelper.collectionIds = new Vector<String>();
            for (int i = 0; i < collections.length(); i++) {
                TvHelper.collectionIds.add(collections.getString(i));
            }
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID; getDeviceId returns this same value.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        return TvHelper.getAndroidId(context);
    }

    /**
     * commit writes synchronously on the calling thread and the cache is updated afterwards, so
     * the next getPref for this key serves the value from memory unless it is empty. A null
     * context skips both the write and the cache update.
     */
    public static void savePref(Context context, String key, String value) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("tv_data", Context.MODE_PRIVATE);
        // The editor is created once and reused; the prefs opened here only matter on the first
        // call.
        if (TvHelper.prefsEditor == null) {
            TvHelper.prefsEditor = prefs.edit();
        }

        TvHelper.prefsEditor.putString(key, value);
        TvHelper.prefsEditor.commit();

        TvHelper.valueCache.put(key, value);
    }

    /**
     * Only the first character changes: "abc" becomes "Abc", and null or empty input gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * When the model already starts with the manufacturer text (case-sensitive), only the model is
     * returned. Otherwise both are joined; for example, manufacturer "abc" and model "X1" give
     * "Abc X1". Any exception falls back to the bare model.
     */
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception ex) {
            return Build.MODEL;
        }
    }

    public static String getDefaultMac() {
        return "00:00:00:00:00:00";
    }

    /**
     * Does nothing when ScreenScaler.activity is null, so values set before it exists are not
     * persisted.
     */
    public static void savePrefGlobal(String key, String value) {
        if (ScreenScaler.activity == null) {
            return;
        }

        TvHelper.savePref(ScreenScaler.activity, key, value);
    }

    public static String getPlatformId() {
        return "3";
    }

    public static void setGuestMode(boolean guest) {
        TvHelper.guestMode = guest;
    }

    public static String getDeviceTypeId() {
        return AppConfig.getConfigValue("dtid", "1");
    }

    public static String getDtId() {
        return TvHelper.getDeviceTypeId();
    }

    /**
     * The in-memory token is set even when savePrefGlobal skips the write.
     */
    public static void setGuestToken(String token) {
        TvHelper.savePrefGlobal("access_guesttoken_tv", token);
        TvHelper.guestToken = token;
    }

    /**
     * versionCode is the integer from PackageInfo turned into text; "1" is kept when the package
     * lookup fails.
     */
    public static String getAppVersionCode() {
        String versionCode = "1";
        try {
            versionCode = ScreenScaler.activity.getPackageManager().getPackageInfo(ScreenScaler.activity.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Moves the view with a decelerating curve through animateTranslation.
     */
    public static Animator slideView(View view, int duration, int x, int y) {
        return TvHelper.animateTranslation(view, duration, x, y, new DecelerateInterpolator());
    }

    /**
     * Hashes only the first signature with the "SHA" digest and returns it encoded by
     * ByteCodec.encode. An empty signature array, an unknown package or a missing digest each give
     * "".
     */
    public static String getAppSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(TvHelper.getAppPackage(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return ByteCodec.encode(md.digest());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ex) {

        }

        return "";
    }

    /**
     * Each ObjectAnimator gets a single target value, so it animates from the view's current
     * translation to x or y. The set is already started when it is returned, and the caller can
     * cancel it.
     */
    public static Animator animateTranslation(View view, int duration, int x, int y, Interpolator interpolator) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationX", x);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationY", y);

        anim1.setInterpolator(interpolator);
        anim2.setInterpolator(interpolator);
        anim1.setDuration(duration);
        anim2.setDuration(duration);

        AnimatorSet ani = new AnimatorSet();
        // play(...).with(...) runs both axes together over the same duration.
        ani.play(anim1).with(anim2);
        ani.start();

        return ani;
    }

    /**
     * Reads the MAC from the Wi-Fi connection info and strips the colons, so "aa:bb:cc:dd:ee:ff"
     * becomes "aabbccddeeff"; a null or empty MAC gives null.
     */
    public static String getMacAddress2(Context context) {
        WifiManager wifiman_Mac = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo_Mac = wifiman_Mac.getConnectionInfo();

        String mac = wifiinfo_Mac.getMacAddress();
        if (mac != null && !mac.isEmpty()) {
            mac = mac.replace(":", "");

            return mac;
        }

        return null;
    }

    /**
     * Horizontal-only form of animateTranslation with a decelerating curve; the vertical
     * translation is left as it is.
     */
    public static Animator slideInX(View view, int duration, int x) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationX", x);

        anim1.setInterpolator(new DecelerateInterpolator());
        anim1.setDuration(duration);

        AnimatorSet ani = new AnimatorSet();
        ani.play(anim1);
        ani.start();

        return ani;
    }

    /**
     * Keys that loadPrefs copies into valueCache on first use; a fresh Vector is built on each
     * call. A key added here is preloaded (as "" when absent) instead of being read lazily.
     */
    public static Vector<String> getPrefKeys() {
        Vector<String> keys = new Vector<String>();
        keys.add("access_token_tv");
        keys.add("access_guesttoken_tv");
        keys.add("username_tv");
        keys.add("displayUsername");
        keys.add("uid_tv");
        keys.add("profile_tv");
        keys.add("session_tv");
        keys.add("otp_tv");
        keys.add("base_image");
        keys.add("channelPlaying");
        keys.add("channelLast");
        keys.add("hasPrCode");
        keys.add("pingUrl");
        keys.add("pingInterval");
        keys.add("guestId");
        keys.add("lastBg");
        keys.add("lastDeleteCache");
        keys.add("codecs");
        keys.add("h265Value");
        keys.add("KEY_FIRST_OPEN");

        return keys;
    }

    public static void setPassword(String password) {
        TvHelper.savePrefGlobal("password_tv", password);
    }

    /**
     * Depends on lowMemory, which measureMemory sets; before that call it reports "NORMAL".
     */
    public static String getQualityLevel() {
        return TvHelper.lowMemory ? "LOW" : "NORMAL";
    }

    /**
     * Animates scaleX and scaleY together from their current values to the same target, each with
     * its own decelerating interpolator; the running set is returned.
     */
    public static Animator scaleView(View view, int duration, float scale) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", scale);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", scale);

        anim1.setInterpolator(new DecelerateInterpolator());
        anim2.setInterpolator(new DecelerateInterpolator());

        anim1.setDuration(duration);
        anim2.setDuration(duration);

        AnimatorSet ani = new AnimatorSet();
        ani.play(anim1).with(anim2);
        ani.start();

        return ani;
    }

    /**
     * Stores the token in preferences and in memory; getToken prefers it over the guest token.
     */
    public static void setAccessToken(String token) {
        new StringBuilder().append(token).append(" ,4545");
        TvHelper.savePrefGlobal("access_token_tv", token);
        TvHelper.accessToken = token;
    }

    /**
     * Looks only at the interface named wlan0 (case-insensitive). wlan0 with no hardware address
     * gives "", and no wlan0 or any exception gives "02:00:00:00:00:00".
     */
    public static String getWlanMac() {
        try {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                final byte hardwareAddress[] = intf.getHardwareAddress();
                if (hardwareAddress == null) {
                    return "";
                }

                final StringBuilder builder = new StringBuilder();
                for (final byte mac : hardwareAddress) {
                    // Each byte is masked to 0..255 and written with Integer.toHexString, so a
                    // byte below 0x10 gives one digit; bytes 0x02, 0x0a become "2:a".
                    builder.append(Integer.toHexString((int) mac & 0xff) + ":");
                }

                // Drops the trailing colon left by the loop.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        } catch (Exception ex) {
        }

        return "02:00:00:00:00:00";
    }

    public static void setEnabled(Boolean e) {
        TvHelper.enabled = e;
    }

    /**
     * Reloads from preferences only while the cached token is empty.
     */
    public static String getAccessToken() {
        if (TvHelper.accessToken.length() == 0) {
            TvHelper.accessToken = TvHelper.getPrefString("access_token_tv", "");
        }
        return TvHelper.accessToken;
    }

    public static void setUserId(String uid) {
        TvHelper.userId = uid;
        TvHelper.savePrefGlobal("userId", uid);
    }

    /**
     * Returns the string under meta_key from the application's manifest meta-data. It returns null
     * when there is no meta-data bundle, the key is absent or the package lookup fails.
     */
    public static String getMetaData(Context context, String meta_key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            if (aBundle != null) {
                return aBundle.getString(meta_key);
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            return null;
        }
        return null;
    }

    /**
     * Cached after the first call, which needs ScreenScaler.activity.
     */
    public static String getAppPackage() {
        if (TvHelper.packageName == null || TvHelper.packageName.length() == 0) {
            TvHelper.packageName = ScreenScaler.activity.getApplicationContext().getPackageName();
        }
        return TvHelper.packageName;
    }

    /**
     * The loader is built from the application context of ScreenScaler.activity on the first image
     * request, so that field must be set before any load.
     */
    private static Picasso getImageLoader() {
        if (TvHelper.imageLoader == null) {
            TvHelper.imageLoader = Picasso.with(ScreenScaler.activity.getApplicationContext());
        }
        return TvHelper.imageLoader;
    }

    /**
     * The stored value is in seconds; the default "300" gives 300 * 1000 = 300000 ms and stays
     * cached. Long.parseLong throws NumberFormatException for non-numeric text, including the ""
     * that getPrefString returns without an activity.
     */
    public static long getPingIntervalMs() {
        if (TvHelper.pingInterval == -1) {
            TvHelper.pingInterval = Long.parseLong(TvHelper.getPrefString("pingInterval", "300"));
        }
        return TvHelper.pingInterval * 1000;
    }

    /**
     * Re-reads preferences while the cached URL is null or empty.
     */
    public static String getPingUrl() {
        if (TvHelper.pingUrl == null || TvHelper.pingUrl.length() == 0) {
            TvHelper.pingUrl = TvHelper.getPrefString("pingUrl", "");
        }

        return TvHelper.pingUrl;
    }

    public static String getPlatform() {
        return "3";
    }

    /**
     * Returns "0" until measureMemory has run.
     */
    public static String getMemoryMb() {
        return TvHelper.memoryMb + "";
    }

    public static String getSpid() {
        return AppConfig.getConfigValue("spid", "0");
    }

    /**
     * Needs ScreenScaler.activity; getString delegates here.
     */
    public static String getStringRes(int resId) {
        return ScreenScaler.activity.getResources().getString(resId);
    }

    public static String getString(int resId) {
        return TvHelper.getStringRes(resId);
    }

    // the app.properties settings (with their defaults) as one line, for the device info popup
    public static String getConfigInfo() {
        return "dtid=" + AppConfig.getConfigValue("dtid", "") + " spid=" + AppConfig.getConfigValue("spid", "")
                + " low=" + AppConfig.getConfigValue("low", "") + " needFullScreen=" + AppConfig.getConfigValue("needFullScreen", "");
    }

    public static String getKeyExpireToken() {
        return TvHelper.getPrefString("keyExpireToken", "0");
    }

    /**
     * Both tokens are reloaded from preferences only when both are empty in memory; if one is
     * already set, the other is not reloaded. A non-empty access token is returned ahead of the
     * guest token, and "" comes back when neither is stored.
     */
    public static String getToken() {
        if (TvHelper.accessToken.length() == 0 && TvHelper.guestToken.length() == 0) {
            TvHelper.accessToken = TvHelper.getPrefString("access_token_tv", "");
            TvHelper.guestToken = TvHelper.getPrefString("access_guesttoken_tv", "");
        }

        if (TvHelper.accessToken.length() > 0) {
            return TvHelper.accessToken;
        } else {
            return TvHelper.guestToken;
        }
    }

    /**
     * Cancels any pending Picasso request bound to the view; the image already shown stays.
     */
    public static void clearImage(ImageView imageView) {
        TvHelper.getImageLoader().cancelRequest(imageView);
    }

    public static Boolean isEnabled() {
        return TvHelper.enabled;
    }

    /**
     * Uses the http.agent system property, cached while it is non-empty.
     */
    public static String getUserAgent(Context context) {
        if (TvHelper.userAgent == null || TvHelper.userAgent.length() == 0) {
            TvHelper.userAgent = System.getProperty("http.agent");
        }

        return TvHelper.userAgent;
    }

    /**
     * Runs once: any entry already in valueCache, including one put by savePref before this call,
     * makes it return without preloading. Otherwise it opens the preferences from context and
     * stores every key from getPrefKeys, using "" for absent keys, which getPref then treats as
     * not cached.
     */
    public static void loadPrefs(Context context) {
        if (TvHelper.valueCache.size() > 0) {
            // already loaded
            return;
        }

        Vector<String> keys = TvHelper.getPrefKeys();

        if (TvHelper.prefs == null) {
            TvHelper.prefs = context.getSharedPreferences("tv_data", Context.MODE_PRIVATE);
        }

        for (int i = 0; i < keys.size(); i++) {
            String val = TvHelper.prefs.getString(keys.get(i), "");
            TvHelper.valueCache.put(keys.get(i), val);
        }
    }

    /**
     * userId is null only until the first call; a missing value is cached as "" and not re-read.
     */
    public static String getUserId() {
        if (TvHelper.userId == null) {
            TvHelper.userId = TvHelper.getPrefString("userId", "");
        }
        return TvHelper.userId;
    }

    /**
     * totalMem is in bytes, so dividing twice by 1024 gives MiB. A device with 1073741824 bytes
     * gives 1024.0, below the 1034 threshold, so lowMemory is true; 2147483648 bytes gives 2048
     * and false. The config value "low" equal to "1" forces lowMemory on either way.
     */
    public static void measureMemory(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);

        double totalMemory = memInfo.totalMem / 1024.0 / 1024.0;

        // The int cast truncates, so 1953.7 becomes 1953.
        TvHelper.memoryMb = (int) (totalMemory);

        TvHelper.lowMemory = totalMemory < 1034 ? true : false;

        if (AppConfig.getConfigValue("low", "0").equals("1")) {
            TvHelper.lowMemory = true;
        }
    }

    /**
     * Keeps "1.0" when the package lookup fails.
     */
    public static String getAppVersionName() {
        String versionName = "1.0";
        try {
            versionName = ScreenScaler.activity.getPackageManager().getPackageInfo(ScreenScaler.activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Decodes a bundled asset synchronously, and try-with-resources closes the stream. Returns
     * false when the id has no asset or opening fails, so the caller falls back to a network load.
     */
    private static boolean loadLocalImage(ImageView iv, double bgId) {
        String localAsset = TvHelper.getLocalAssetName(bgId);

        if (localAsset != null) {
            try (InputStream in = ScreenScaler.activity.getAssets().open(localAsset)) {
                iv.setImageDrawable(Drawable.createFromStream(in, null));
                return true;
            } catch (IOException ex) {

            }
        }

        return false;
    }

    public static String getMacDefault(Context context) {
        return TvHelper.getDefaultMac();
    }

    /**
     * Clears both tokens in memory and in preferences, so the next reload in getToken also finds
     * empty values and returns "".
     */
    public static void clearTokens() {
        TvHelper.accessToken = "";
        TvHelper.guestToken = "";
        TvHelper.savePrefGlobal("access_token_tv", "");
        TvHelper.savePrefGlobal("access_guesttoken_tv", "");
    }

    /**
     * True only when a running process whose name equals this package is at foreground importance;
     * a null process list gives false.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if (l == null) {
            return false;
        }
        String packName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : l) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(packName))
                return true;
        }
        return false;
    }

    /**
     * Builds a label from the gap diff = mTime - mNow, using the default time zone for calendar
     * fields. Gaps within a minute either side give fixed labels. Longer gaps are shown in minutes
     * below one hour, in hours up to 12 hours, and beyond that by comparing day-of-month numbers.
     * A negative diff uses the "Còn" forms and a positive one the "trước" forms.
     */
    @SuppressLint("DefaultLocale")
    public static String formatRelativeTime(long mNow, long mTime) {
        long diff = mTime - mNow;

        // mTime is more than a minute before mNow. For example, diff = -2700000 ms gives 2700 s,
        // hour 0 and minute 45, so "Còn 45 phút"; diff = -5400000 gives hour 1 and "Còn 1 giờ".
        if (diff < -60 * 1000) {
            long diffSeconds = (-diff / 1000);
            long hour = (diffSeconds) / 3600;
            long minute = (diffSeconds - hour * 60 * 60) / 60;

            if (hour < 1) {
                return "Còn " + minute + " phút";
            } else if (hour <= 12) {
                return "Còn " + hour + " giờ";
            }

            // Beyond 12 hours, today is mTime's day of month, while date, month and the printed
            // hour and minute come from mNow, so t reads like "08:05, 03/11".
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(mTime);

            int today = now.get(Calendar.DAY_OF_MONTH);
            int hourNow = now.get(Calendar.HOUR_OF_DAY);
            int minuteNow = now.get(Calendar.MINUTE);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mNow);

            int month = c.get(Calendar.MONTH) + 1;
            int date = c.get(Calendar.DAY_OF_MONTH);
            int startHour = c.get(Calendar.HOUR_OF_DAY);
            int startMinute = c.get(Calendar.MINUTE);

            String t = String.format("%02d", startHour) + ":" + String.format("%02d", startMinute) + ", " + String.format("%02d", date) + "/" + String.format("%02d", month);

            // diffDay is mNow's day minus mTime's. It can be negative when the two fall in
            // different months, which drops to the final return of t. The seconds checks cap the
            // gap at 48 hours (172800 s) or 7 days (604800 s).
            int diffDay = date - today;
            if (diffDay > 6) {
                return t;
            } else if (diffDay == 1 && diffSeconds < 172800) {
                return String.format("%02d", startHour) + ":" + String.format("%02d", startMinute) + ", ngày mai";
            } else if (diffDay == 0 && diffSeconds < 172800) {
                return String.format("%02d", startHour) + ":" + String.format("%02d", startMinute) + ", hôm nay";
            } else if (diffDay > 1 && diffSeconds < 604800) {
                return "Còn " + diffDay + " ngày";
            } else {
                return t;
            }
        } else if (-60 * 1000 <= diff && diff <= 0) {
            return "Còn 1 phút";
        } else if (0 <= diff && diff <= 60 * 1000) {
            return "1 phút trước";
        } else {
            // Mirrors the negative branch for mTime more than a minute after mNow; for example,
            // diff = 7200000 gives hour 2 and "2 giờ trước".
            long diffSeconds = diff / 1000;
            long hour = (diffSeconds) / 3600;
            long minute = (diffSeconds - hour * 60 * 60) / 60;

            if (hour < 1) {
                return minute + " phút trước";
            } else if (hour <= 12) {
                return hour + " giờ trước";
            } else {
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(mTime);

                int today = now.get(Calendar.DAY_OF_MONTH);
                int hourNow = now.get(Calendar.HOUR_OF_DAY);
                int minuteNow = now.get(Calendar.MINUTE);

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(mNow);

                int month = c.get(Calendar.MONTH) + 1;
                int date = c.get(Calendar.DAY_OF_MONTH);
                int startHour = c.get(Calendar.HOUR_OF_DAY);
                int startMinute = c.get(Calendar.MINUTE);

                String t = String.format("%02d", startHour) + ":" + String.format("%02d", startMinute) + ", " + String.format("%02d", date) + "/" + String.format("%02d", month);

                // Here diffDay is mTime's day minus mNow's. The one-day case allows up to 4 days
                // (345600 s), and the multi-day case allows up to exactly 7 days (604800 s).
                int diffDay = today - date;
                if (diffDay > 6) {
                    return t;
                } else if (diffDay == 1 && diffSeconds < 345600) {
                    return String.format("%02d", startHour) + ":" + String.format("%02d", startMinute) + ", hôm qua";
                } else if (diffDay == 0 && diffSeconds < 172800) {
                    return String.format("%02d", startHour) + ":" + String.format("%02d", startMinute) + ", hôm nay";
                } else if (diffDay > 1 && diffSeconds <= 604800) {
                    return diffDay + " ngày trước";
                } else {
                    return t;
                }
            }
        }
    }

    /**
     * The eight radii are x and y pairs for the four corners, all equal here. Color.parseColor
     * accepts forms like "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for text it
     * cannot parse.
     */
    public static GradientDrawable createRoundedDrawable(String color, float radius) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        gd.setColor(Color.parseColor(color));
        return gd;
    }

    /**
     * Same shape as createRoundedDrawable plus a border, stroke pixels wide, in strokeColor.
     */
    public static GradientDrawable createRoundedStroke(String color, float radius, int stroke, String strokeColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        gd.setColor(Color.parseColor(color));
        gd.setStroke(stroke, Color.parseColor(strokeColor));
        return gd;
    }

    /**
     * Each loader returns without touching the view when image is empty, so the previous image
     * stays; a null image throws NullPointerException at length(). noFade shows the result without
     * Picasso's fade-in.
     */
    public static void loadImage(Context context, ImageView iv, String image) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .noFade()
                .into(iv, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Rounds only the top corners, with a radius from ScreenScaler.scaleSize(15). fit() makes
     * Picasso wait until the view is measured and then size the image to it.
     */
    public static void loadImageTop(Context context, ImageView iv, String image) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .transform(new RoundedCornersTransformation(ScreenScaler.scaleSize(15), 0, RoundedCornersTransformation.CornerType.TOP))
                .noFade()
                .fit()
                .into(iv);
    }

    /**
     * Loads with fit() and no transformation; the callback ignores both outcomes.
     */
    public static void loadImageCircle(Context context, final ImageView iv, String image) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .noFade()
                .fit()
                .into(iv, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Passes the caller's callback to Picasso, which reports success or error for this view.
     */
    public static void loadImageCallback(Context context, final ImageView iv, String image, Callback callback) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .noFade()
                .fit()
                .into(iv, callback);
    }

    public static void loadImageSimple(Context context, final ImageView iv, String image) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .noFade()
                .into(iv);
    }

    public static void loadImageListener(Context context, final ImageView iv, String image, Callback listener) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .noFade()
                .into(iv, listener);
    }

    /**
     * Downloads into Picasso's cache with no view attached; there is no empty-string check here.
     */
    public static void preloadImage(Context context, String image) {
        getImageLoader().load(image)
                .fetch();
    }

    public static void loadImageRound(Context context, ImageView iv, String image) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .transform(new RoundedCornersTransformation(ScreenScaler.scaleSize(15), 0))
                .noFade()
                .fit()
                .into(iv);
    }

    /**
     * The int cast truncates the float radius to whole pixels, so 12.7 becomes 12; no fit() is
     * applied.
     */
    public static void loadImageRoundRadius(Context context, ImageView iv, float radius, String image) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .transform(new RoundedCornersTransformation((int) radius, 0))
                .noFade()
                .into(iv);
    }

    public static void loadImageRoundSize(Context context, ImageView iv, String image, int resId) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .transform(new RoundedCornersTransformation(ScreenScaler.scaleSize(15), 0))
                .placeholder(resId)
                .noFade()
                .fit()
                .into(iv);
    }

    /**
     * size is used as the corner radius, truncated to int.
     */
    public static void loadImageCircleSize(Context context, ImageView iv, float size, String image) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .transform(new RoundedCornersTransformation((int) size, 0))
                .noFade()
                .fit()
                .into(iv);
    }

    /**
     * resize sets the target size, and onlyScaleDown leaves images already smaller than width by
     * height at their own size; corners get the scaled radius of 15.
     */
    public static void loadImageResized(Context context, final ImageView iv, String image, int width, int height) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .transform(new RoundedCornersTransformation(ScreenScaler.scaleSize(15), 0))
                .noFade()
                .resize(width, height)
                .onlyScaleDown()
                .into(iv);
    }

    /**
     * Mirrors Picasso's Target methods without the load source, so callers of loadBitmap need no
     * Picasso types.
     */
    public interface BitmapCallback {
        void onPrepareLoad(Drawable placeHolderDrawable);

        void onLoadFailed(Drawable errorDrawable);

        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * centerCrop fills exactly width by height and crops the overflow; it relies on the resize
     * call placed before it.
     */
    public static void loadImageFit(Context context, final ImageView iv, String image, int width, int height) {
        if (image.length() == 0) {
            return;
        }

        getImageLoader().load(image)
                .resize(width, height)
                .noFade()
                .centerCrop()
                .into(iv);
    }

    /**
     * Forwards each Target event to callback unchanged, dropping the LoadedFrom argument.
     */
    public static void loadBitmap(String image, BitmapCallback callback) {
        getImageLoader().load(image)
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        callback.onBitmapLoaded(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        callback.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        callback.onPrepareLoad(placeHolderDrawable);
                    }
                });
    }

    /**
     * Tries the bundled asset first. Otherwise, with lowMemory set it takes the ".63.png" URL from
     * getRemoteImageUrl, and on other devices the ".png" URL from getImageUrl.
     */
    public static void loadImageWithFallback(Context context, final ImageView iv, double bgId) {
        if (TvHelper.loadLocalImage(iv, bgId)) {
            return;
        }

        getImageLoader().load(TvHelper.lowMemory ? TvHelper.getRemoteImageUrl(bgId) : TvHelper.getImageUrl(bgId))
                .into(iv);
    }

    /**
     * Same URL choice as loadImageWithFallback but into a Target, without trying the asset
     * drawable first; ids that have an asset still resolve to its file URL.
     */
    public static void loadImageCdn(Context context, final Target target, double bgId) {
        getImageLoader().load(TvHelper.lowMemory ? getRemoteImageUrl(bgId) : TvHelper.getImageUrl(bgId))
                .into(target);
    }

    public static String getLocalAssetUrl(double bgId) {
        String asset = TvHelper.getLocalAssetName(bgId);
        if (asset == null) {
            return null;
        }
        return "file:///android_asset/" + asset;
    }

    // maps known image ids to images bundled in the assets
    public static String getLocalAssetName(double bgId) {
        // Ids are compared with exact double equality, so a value must match one of these exactly;
        // any other id gives null.
        if (bgId == 1545734054258d) {
            return "bg_tet.jpg";
        } else if (bgId == 1545734105658d) {
            return "home_icon_caidat.png";
        } else if (bgId == 1545734137626d) {
            return "home_icon_film.png";
        } else if (bgId == 1545734155889d) {
            return "home_icon_giaitri.png";
        } else if (bgId == 1545734170690d) {
            return "home_icon_goicuoc.png";
        } else if (bgId == 1545734182358d) {
            return "home_icon_kara.png";
        } else if (bgId == 1545734195862d) {
            return "home_icon_kenh.png";
        } else if (bgId == 1545734228153d) {
            return "home_icon_songvang.png";
        } else if (bgId == 1547208648467d) {
            return "home_icon_treem.png";
        } else if (bgId == 1545734289419d) {
            return "home_icon_tvb.png";
        } else if (bgId == 1547208581089d) {
            return "home_icon_hotclip.png";
        } else if (bgId == 1546593105501d) {
            return "home_icon_thethao.png";
        } else if (bgId == 1547208624811d) {
            return "home_icon_goicuoc1.png";
        } else {
            return null;
        }
    }

    /**
     * Returns the asset URL when one exists. Otherwise base_image is loaded into baseImage while
     * it is empty, and the id becomes a path below it; the long casts drop any fractional part of
     * bgId.
     */
    public static String getImageUrl(double bgId) {
        String assetUrl = TvHelper.getLocalAssetUrl(bgId);
        if (assetUrl != null) {
            return assetUrl;
        }

        if (TvHelper.baseImage.length() == 0) {
            TvHelper.baseImage = TvHelper.getPrefString("base_image", "");
        }

        // the image path is built from two folder levels derived from the id
        long a = (long) Math.floor(bgId / 10000);
        // For example, bgId 1234567890123 gives a = 123456789. a / 1000000 is long division, 123,
        // so b = 124; a % 1000000 = 456789, and / 1000 gives 456, so c = 457. The URL is baseImage
        // + "124/457/1234567890123.png", and the floor calls leave these long quotients unchanged.
        long b = (long) Math.floor(a / 1000000) + 1;
        long c = (long) Math.floor((a % 1000000) / 1000) + 1;

        return TvHelper.baseImage + b + "/" + c + "/" + Long.toString((long) bgId) + ".png";
    }

    /**
     * Same path as getImageUrl, but the file name ends in ".63.png" instead of ".png";
     * loadImageWithFallback and loadImageCdn use it when lowMemory is set.
     */
    public static String getRemoteImageUrl(double bgId) {
        String assetUrl = TvHelper.getLocalAssetUrl(bgId);
        if (assetUrl != null) {
            return assetUrl;
        }

        if (TvHelper.baseImage.length() == 0) {
            TvHelper.baseImage = TvHelper.getPrefString("base_image", "");
        }

        long a = (long) Math.floor(bgId / 10000);
        long b = (long) Math.floor(a / 1000000) + 1;
        long c = (long) Math.floor((a % 1000000) / 1000) + 1;

        return TvHelper.baseImage + b + "/" + c + "/" + Long.toString((long) bgId) + ".63.png";
    }

    /**
     * With lowMemory set, the alpha is applied at once and null is returned, so callers must allow
     * a null Animator; otherwise alpha animates from its current value to 1.
     */
    public static Animator fadeIn(View view, int duration) {
        if (TvHelper.lowMemory) {
            view.setAlpha(1);
            return null;
        }

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 1f);
        fadeIn.setDuration(duration);

        fadeIn.start();
        return fadeIn;
    }

    /**
     * Same low-memory shortcut as fadeIn, with a target alpha of 0.
     */
    public static Animator fadeOut(View view, int duration) {
        if (TvHelper.lowMemory) {
            view.setAlpha(0);
            return null;
        }

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
        fadeOut.setDuration(duration);

        fadeOut.start();
        return fadeOut;
    }

    /**
     * Same low-memory shortcut as fadeIn, with the given target alpha.
     */
    public static Animator fadeTo(View view, int duration, float value) {
        if (TvHelper.lowMemory) {
            view.setAlpha(value);
            return null;
        }

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, value);
        fadeOut.setDuration(duration);

        fadeOut.start();
        return fadeOut;
    }

    // decodes the input and reverses a chained XOR with the key, read from the end
    public static String inputStream(String rawBytes, String key) {
        byte[] decodedXor;
        try {
            decodedXor = ByteCodec.decode(rawBytes);
        } catch (ByteCodecException e) {
            decodedXor = new byte[0];
        }
        byte[] decodedBytes = new byte[decodedXor.length];
        int length = decodedXor.length;
        byte previousPlaintextByte = 0;
        for (int i = 0; i < length; i++) {
            int myXor = decodedXor[i] ^ previousPlaintextByte;
            // The key index counts down from length to 1, modulo the key length; with 3 bytes and
            // a 2-character key, positions 1, 0, 1 are used.
            int keyIndex = length - i;
            decodedBytes[i] = (byte) (myXor ^ key.charAt(keyIndex % key.length()));
            // previousPlaintextByte ^ decodedBytes[i] ^ keychar works out to decodedXor[i]. Each
            // output byte is therefore decodedXor[i] ^ decodedXor[i-1] ^ keychar, with 0 in place
            // of the byte before the first.
            previousPlaintextByte = (byte) (previousPlaintextByte ^ decodedBytes[i]
                    ^ key.charAt(keyIndex % key.length()));
        }

        try {
            // The bytes are read as UTF-8; the fallback uses the platform default charset.
            return new String(decodedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(decodedBytes);
        }
    }

    /**
     * Once the cached flag is non-empty it is not re-read, and only the stored text "1" means
     * true.
     */
    public static boolean isNeedVerifyPass() {
        if (TvHelper.needVerifyPassCache == null || TvHelper.needVerifyPassCache.length() == 0) {
            TvHelper.needVerifyPassCache = TvHelper.getPrefString("needverifypass_tv", "0");
        }

        return TvHelper.needVerifyPassCache.equals("1");
    }

    /**
     * With a non-null container, the layout is attached to it and LayoutInflater returns the
     * container rather than the new view. With null, it returns the new root view unattached.
     */
    public static View inflateView(Context context, int layout, ViewGroup container) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(layout, container);
    }

    public static class Md5Util {
        /**
         * Hashes the string's bytes in the platform default charset and writes each of the 16
         * digest bytes as two lowercase hex digits, giving 32 characters; it returns "" if MD5 is
         * unavailable.
         */
        public static String md5(String s) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                byte[] messageDigest = digest.digest();
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < messageDigest.length; i++) {
                    hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
                }

                return hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    // alternates characters of the first string with the second string read backwards
    public static String interleave(String str2, String str1) {
        String out = "";
        int m = str1.length();
        int n = Math.max(str2.length(), str1.length());
        // The loop runs for the longer length. A missing str2 character becomes 'A' + i and a
        // missing str1 character becomes 'B' + i. For example, interleave("abc", "xy") gives "ay",
        // then "bx", then 'c' with filler 'D', so "aybxcD".
        for (int i = 0; i < n; i++) {
            char ch2 = (char) (i + 65);
            char ch1 = (char) (i + 66);
            if (i < str2.length()) ch2 = str2.charAt(i);

            int j = m - i - 1;

            if (j >= 0) ch1 = str1.charAt(j);

            out += ch2;
            out = out + ch1;
        }
        return out;
    }

    /**
     * Joins entries with "$" between them, so ["a","b"] becomes "a$b", then returns its MD5 hex;
     * an empty vector hashes "".
     */
    public static String joinHashed(Vector<String> strst) {
        String output = "";
        for (int i = 0; i < strst.size(); i++) {
            output += strst.get(i);
            if (i < strst.size() - 1) output += "$";
        }

        return Md5Util.md5(output);
    }

    /**
     * Same as joinHashed with "&&" as the separator, so ["a","b"] becomes "a&&b".
     */
    public static String joinAmpersand(Vector<String> strst) {
        String output = "";
        for (int i = 0; i < strst.size(); i++) {
            output += strst.get(i);
            if (i < strst.size() - 1) output += "&&";
        }

        return Md5Util.md5(output);
    }

    /**
     * Updates the in-memory base used by the image URL builders at once and persists it.
     */
    public static void setBaseImage(String ad) {
        TvHelper.baseImage = ad;
        TvHelper.savePrefGlobal("base_image", ad);
    }

    public static String getChannelPlaying() {
        return TvHelper.getPrefString("channelPlaying", "");
    }

    /**
     * Appends the new choice to the stored comma list and keeps only the most recent five. For
     * example, stored "a,b,c,d,e" plus "f" gives "a,b,c,d,e,f"; the scan meets its fifth comma
     * after "a", so ",b,c,d,e,f" is saved with the leading comma. An empty quality is ignored.
     */
    public static void saveQuality(String quality) {
        if (quality.length() <= 0) {
            return;
        }

        String qualitySetting = TvHelper.getQualitySetting();
        if (qualitySetting.length() != 0) {
            quality = qualitySetting + "," + quality;
        }

        // keep only the tail starting at the fifth comma from the end
        int countLimit = quality.length() - 1;
        // With fewer than five commas the loop never cuts, and the text is saved whole.
        for (int i = countLimit, count = 0; i >= 0; i--) {
            char ch = quality.charAt(i);
            if (ch == ',') {
                count++;
            }

            if (count >= 5) {
                quality = quality.substring(i);
                break;
            }
        }

        new StringBuilder().append(quality).append("");
        TvHelper.savePrefGlobal("KEY_CACHE_SELECT_QUALITY", quality);
    }

    public static String getQualitySetting() {
        return TvHelper.getPrefString("KEY_CACHE_SELECT_QUALITY", "");
    }

    // the channel source "mode" parameter: the recent quality choices
    public static String getAuthToken() {
        return TvHelper.getQualitySetting();
    }

    /**
     * cornerRadii is passed straight to GradientDrawable, which reads eight values: the x and y
     * radius for each corner.
     */
    public static void setRoundedBackground(View view, String color, float[] cornerRadii) {
        GradientDrawable viewGroupGradientDrawable = new GradientDrawable();
        viewGroupGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        viewGroupGradientDrawable.setCornerRadii(cornerRadii);
        viewGroupGradientDrawable.setColor(Color.parseColor(color));

        view.setBackground(viewGroupGradientDrawable);
    }

    /**
     * Parses date as UTC in the form "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" and formats it with format in
     * the device's default time zone. It then turns every '-' in the result into ':'. A parse
     * failure prints the trace and returns "".
     */
    public static String formatDate(String date, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);

        SimpleDateFormat utcFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utcFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        String output = "";
        try {
            output = formatter.format(utcFormatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return output.replace('-', ':');
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Walks the digits from the right and puts a dot before each completed group of three except
     * at the start, so 1234567 gives "1.234.567" and 999 gives "999".
     */
    public static String formatThousands(long input) {
        String output = "";
        String inputString = input + "";
        int count = 0;
        for (int i = inputString.length() - 1; i >= 0; i--) {
            count += 1;
            output = inputString.substring(i, i + 1) + output;
            if (i != 0 && count % 3 == 0) {
                output = "." + output;
            }
        }

        return output;
    }
}
