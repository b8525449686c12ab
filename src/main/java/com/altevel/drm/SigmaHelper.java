/*
 * Process-wide holder for merchant, app, user and session ids and a token adapter, with static
 * access to native request info and HDCP support. Loading the class registers an ExoPlayer module
 * name and loads the native library. If the load fails, only the stack trace is printed, and
 * native calls then throw UnsatisfiedLinkError when used. instance creates the object on its first
 * call. The configure overloads fill the missing trailing values with null.
 */
package com.altevel.drm;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

public class SigmaHelper {
    private static SigmaHelper smgHelper = null;
    private String userId = null;
    private String appId;
    private String sessionId = null;
    private String merchantId = null;
    private TokenAdapter adapter = null;

    static {
        ExoPlayerLibraryInfo.registerModule("goog.exo.hls");
        try {
            // Native methods in NativeHelper cannot be called until a library providing them is
            // loaded.
            System.loadLibrary("sigmaott");
        } catch (Throwable e) {
            // A missing library throws UnsatisfiedLinkError, an Error: catching it keeps class init working.
            e.printStackTrace();
        }
    }

    public void init() {
    }

    /**
     * The first call creates and initializes the shared object, and later calls return that same
     * object.
     */
    public static final SigmaHelper instance() {
        if (smgHelper == null) {
            smgHelper = new SigmaHelper();
            smgHelper.init();
        }
        return smgHelper;
    }

    public void configure(String str) {
        configure(str, (String) null);
    }

    /**
     * Shorter overloads pass null for the rest, so configure("m") also clears the app, user and
     * session ids.
     */
    public void configure(String str, String str2) {
        configure(str, str2, (String) null);
    }

    public void configure(String str, String str2, String str3) {
        configure(str, str2, str3, (String) null);
    }

    public void configure(String str, String str2, String str3, String str4) {
        setMerchantId(str);
        setAppId(str2);
        setUserId(str3);
        setSessionId(str4);
    }

    public void setMerchantId(String str) {
        this.merchantId = str;
    }

    public void setAppId(String str) {
        this.appId = str;
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    public void setSessionId(String str) {
        this.sessionId = str;
    }

    public void setAdapter(TokenAdapter tokenAdapter) {
        this.adapter = tokenAdapter;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getAppId() {
        return this.appId;
    }

    /**
     * Asks the adapter on every call instead of caching the token, and returns null when no
     * adapter is set.
     */
    public String getAuthenToken() {
        TokenAdapter tokenAdapter = this.adapter;
        if (tokenAdapter != null) {
            return tokenAdapter.getToken();
        }
        return null;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getRequestInfo() {
        return NativeHelper.generateRequestInfo();
    }

    public static String hdcpLevelSupported() {
        return NativeHelper.getHdcpLevelSupport();
    }
}
