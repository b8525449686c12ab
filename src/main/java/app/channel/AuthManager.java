/*
 * Builds authenticated API requests and keeps session state in global preferences. The send
 * methods write device flags into the caller's parameter map and attach the current token as a
 * header when one exists. They hand each response to LoginRetryCallback or RetryCallback, which
 * call requestTokenRefresh on a 401 and resend once. requestTokenRefresh queues callers in the
 * static requestList so that concurrent 401s share one refresh or guest re-entry. processLogin and
 * processGuestLogin store the resulting tokens and user details, applyCheckInfo copies server
 * configuration into preferences, and refreshAllScreens drops cached screen data after either
 * login path.
 */
package app.channel;

import android.content.Context;
import android.os.Bundle;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.player.AppConfig;
import res.StringIds;
import com.talribex.sctv.tv.HomeActivity;
import com.talribex.sctv.tv.popup.ChannelListPopup;
import com.talribex.sctv.tv.popup.MessagePopup2;
import com.talribex.sctv.tv.popup.PopupManager;

import java.util.HashMap;
import java.util.Vector;

public class AuthManager {

    /**
     * Callbacks waiting on the single refresh in progress; a non-empty list means a refresh is
     * already in flight. Every result branch of requestTokenRefresh notifies and then clears it,
     * so the next 401 starts a new refresh.
     */
    private static Vector<ResponseCallback> requestList = new Vector<>();
    /**
     * Time the current refresh was started; it is set only when a new refresh begins and is read
     * only for the 60-second staleness check.
     */
    private static long lastRequestTime = 0;

    /**
     * Sends with token refresh enabled, so a 401 is retried once after requestTokenRefresh
     * succeeds.
     */
    public static void sendRequest(Context context, String path, HashMap<String, String> params, ResponseCallback callback) {
        sendRequestWithRetry(context, path, params, callback, true);
    }

    /**
     * The parameter map is changed in place. Resending the same map after a refresh overwrites
     * these keys with their current values instead of adding duplicates. With retry false, a 401
     * is handed straight to the callback instead of starting another refresh.
     */
    public static void sendRequestWithRetry(final Context context, final String path, final HashMap<String, String> params, final ResponseCallback callback,
                                            boolean retry) {
        // The verified flag is sent as "1" or "0"; the low-memory flag on the next line uses the
        // same form.
        params.put(AppConfig.getVerifiedKey(), ScreenScaler.isVerified() ? "1" : "0");
        params.put(AppConfig.getLowMemoryKey(), TvHelper.lowMemory ? "1" : "0");
        params.put(AppConfig.getDeviceIdKey(), ChannelPlayer.getDeviceId());
        HashMap<String, String> hashMap = new HashMap<>();

        // The token is read at send time, so a request resent after a refresh carries the new
        // token. An empty token sends no authorization header at all rather than an empty one.
        String token = TvHelper.getToken();
        if (token.length() > 0) {
            ChannelPlayer.log("KEY_AUTHORIZATION");
            hashMap.put(AppConfig.getAuthorizationKey(), token);
        }
        ResponseInfo request = new ResponseInfo(0);
        request.setHeaders(hashMap);
        // The wrapper keeps path, params and context so a 401 can resend exactly this request
        // through TokenRefreshCallback.
        request.setCallback(new LoginRetryCallback(0, path, callback, retry, context, params));
        request.send(context, path, params);
    }

    /**
     * Sends with a null body through sendRequestWithBytes, which supplies the default content type
     * and timeout.
     */
    public static void sendGetRequest(Context context, String path, HashMap<String, String> params, ResponseCallback callback) {
        sendRequestWithBytes(context, path, params, callback, null, true);
    }

    /**
     * Same route as sendGetRequest, but data becomes the request body.
     */
    public static void sendUploadRequest(Context context, String path, HashMap<String, String> params, ResponseCallback callback, byte[] data) {
        sendRequestWithBytes(context, path, params, callback, data, true);
    }

    /**
     * The stamping and header steps match sendRequestWithRetry. Here the body, content type and
     * timeout are also kept in RetryCallback, so a resend after a refresh uses the same payload
     * and settings.
     */
    public static void sendRequestWithTimeout(Context context, String path, HashMap<String, String> params, ResponseCallback callback, byte[] update, String contentType, boolean retry, int timeout) {
        params.put(AppConfig.getVerifiedKey(), ScreenScaler.isVerified() ? "1" : "0");
        params.put(AppConfig.getLowMemoryKey(), TvHelper.lowMemory ? "1" : "0");
        params.put(AppConfig.getDeviceIdKey(), ChannelPlayer.getDeviceId());
        HashMap<String, String> hashMap = new HashMap<>();

        String key = TvHelper.getToken();
        if (key.length() > 0) {
            ChannelPlayer.log("KEY_AUTHORIZATION: ***");
            hashMap.put(AppConfig.getAuthorizationKey(), key);
        }

        ResponseInfo request = new ResponseInfo(0);
        request.setHeaders(hashMap);
        request.setCallback(new RetryCallback(0, path, callback, retry, context, params, update, contentType, timeout));
        request.sendWithBody(context, path, params, update, contentType, timeout);
    }

    public static void sendRequestWithBytes(Context context, String path, HashMap<String, String> params, ResponseCallback callback, byte[] bytes, boolean retry) {
        // Byte-body sends share an empty content type and a timeout value of 15000; callers
        // needing other values call sendRequestWithTimeout directly.
        sendRequestWithTimeout(context, path, params, callback, bytes, "", retry, 15000);
    }

    /**
     * Drops state tied to the previous session: ChannelCache's fetch time is reset, the channel
     * list popup is released, and PopupManager cancels its pending callbacks and clears its cache.
     * Both login paths call this last, after every new session value is stored.
     */
    public static void refreshAllScreens() {
        ChannelCache.getInstance().resetFetchTime();
        ChannelListPopup.release();
        PopupManager.getInstance().cancelCallbacks();
        PopupManager.getInstance().clearCache();
    }

    /**
     * Always returns true, so isGuestAllowed is also always true.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isGuestAllowed() { return isEnabled(); }

    /**
     * Shows the server's message in a one-button dialog only when status is non-zero and the
     * message is non-empty. A missing status or a status of 0 only logs. requestTokenRefresh calls
     * this just before logging out, so the user sees why.
     */
    private static void handleUnauthorized(JsonObject jsonObject) {
        ChannelPlayer.log("process401Message " + jsonObject.toString());
        if(jsonObject.optInt("status", 0) != 0) {
            ChannelPlayer.log("process401Message1");
            String show = jsonObject.getString("message");
            if (show != null && show.length() > 0) {
                MessagePopup2 mp2 = new MessagePopup2(ScreenScaler.activity, TvHelper.getStringRes(StringIds.dialogTitle), show);
                mp2.setSingleButton(TvHelper.getStringRes(StringIds.dialogButton));
                mp2.show();
            }
        }
    }

    /**
     * Copies the server check response into global preferences. Most fields are saved as an empty
     * string (or "-1", "0") when missing, so a value from an earlier response does not outlive its
     * removal. The exceptions keep their old value when absent: the userInfo fields, hotline,
     * waitNextAdTime and waitNextNotificationTime. The whole home block is also left untouched
     * when home is null.
     */
    public static void applyCheckInfo(JsonObject check) {
        JsonObject userValidation = check.getJsonObject("userValidation");
        JsonObject home = check.getJsonObject("home");
        // isInReview sets the flag only when it equals 1; a missing field or any other number
        // clears it.
        boolean adFlag = check.has("isInReview");
        if (adFlag) {
            ChannelPlayer.setAdFlag(check.getInt("isInReview") == 1);
        }
        else {
            ChannelPlayer.setAdFlag(false);
        }

        if (home != null) {
            if (home.has("about")) {
                TvHelper.savePrefGlobal("KEY_ABOUT", home.optString("about", ""));
            } else {
                TvHelper.savePrefGlobal("KEY_ABOUT", "");
            }

            if (home.has("homeBackground")) {
                TvHelper.savePrefGlobal("KEY_HOME_BACKGROUND", home.optString("homeBackground", ""));
            } else {
                TvHelper.savePrefGlobal("KEY_HOME_BACKGROUND", "");
            }

            if (home.has("menuBackground")) {
                TvHelper.savePrefGlobal("KEY_MENU_BACKGROUND", home.optString("menuBackground", ""));
            } else {
                TvHelper.savePrefGlobal("KEY_MENU_BACKGROUND", "");
            }

            if (home.has("menuColor")) {
                // The "#F0000000" fallback applies only when the key exists; a missing key stores
                // an empty string like the other home fields.
                TvHelper.savePrefGlobal("KEY_MENU_COLOR", home.optString("menuColor", "#F0000000"));
            } else {
                TvHelper.savePrefGlobal("KEY_MENU_COLOR", "");
            }

            if (home.has("profileImage")) {
                TvHelper.savePrefGlobal("KEY_PROFILE_IMAGE", home.optString("profileImage", ""));
            } else {
                TvHelper.savePrefGlobal("KEY_PROFILE_IMAGE", "");
            }

            if (home.has("privacy")) {
                TvHelper.savePrefGlobal("KEY_PRIVACY", home.optString("privacy", ""));
            } else {
                TvHelper.savePrefGlobal("KEY_PRIVACY", "");
            }

            // Stored as text. For example, refreshTime 30 is saved as "30", and a missing field
            // saves "-1".
            if (home.has("refreshTime")) {
                TvHelper.savePrefGlobal("KEY_REFRESH_TIME", (home.optInt("refreshTime", -1)) + "");
            } else {
                TvHelper.savePrefGlobal("KEY_REFRESH_TIME", "-1");
            }
        }

        if (check.has("adsServerHostV2")) {
            TvHelper.savePrefGlobal("key_host_ads", check.getString("adsServerHostV2"));
        } else {
            TvHelper.savePrefGlobal("key_host_ads", "");
        }
        // p2p is handled only as an array. The stored key is cleared first, then only the first
        // element whose type matches and that has a key is used, and the loop stops there.
        // key_top_box and key_min_rate are written only on such a match; otherwise they keep
        // earlier values.
        if (check.has("p2p")) {
            JsonObject jA1 = check.getJsonObject("p2p");
            if (jA1.isArray()) {
                TvHelper.savePrefGlobal("cdnbye", "");
                for (int i2 = 0; i2 < jA1.length(); i2++) {
                    JsonObject j = jA1.getJsonObjectAt(i2);
                    if (j.has("type") && j.getString("type").equals("cdnbye") && j.has("key")) {
                        TvHelper.savePrefGlobal("cdnbye", j.getString("key"));
                        // Both integer settings default to 0 when unreadable and are stored as
                        // strings.
                        TvHelper.savePrefGlobal("key_top_box", j.optInt("isSetTopBox", 0) +"");
                        TvHelper.savePrefGlobal("key_min_rate", j.optInt("minFreeMemRate", 0) +"");
                        break;
                    }
                }
            } else {
                TvHelper.savePrefGlobal("cdnbye", "");
            }
        } else {
            TvHelper.savePrefGlobal("cdnbye", "");
        }

        // Username and password rules each come as a regexJava pattern plus a failMessage. A
        // missing userValidation block, or a missing username or password entry, clears the
        // matching preferences.
        if (userValidation != null) {
            JsonObject jsonObject = userValidation.getJsonObject("username");
            if (jsonObject != null) {
                if (jsonObject.has("regexJava")) {
                    TvHelper.savePrefGlobal("KEY_REGEX_USERNAME", jsonObject.getString("regexJava"));
                } else {
                    TvHelper.savePrefGlobal("KEY_REGEX_USERNAME", "");
                }
                if (jsonObject.has("failMessage")) {
                    TvHelper.savePrefGlobal("KEY_REGEX_USER_NAME_FAIL_MESS", jsonObject.getString("failMessage"));
                } else {
                    TvHelper.savePrefGlobal("KEY_REGEX_USER_NAME_FAIL_MESS", "");
                }
            } else {
                TvHelper.savePrefGlobal("KEY_REGEX_USERNAME", "");
                TvHelper.savePrefGlobal("KEY_REGEX_USER_NAME_FAIL_MESS", "");
            }

            JsonObject jsonObject1 = userValidation.getJsonObject("password");
            if (jsonObject1 != null) {
                if (jsonObject1.has("regexJava")) {
                    TvHelper.savePrefGlobal("KEY_REGEX_PASS", jsonObject1.getString("regexJava"));
                    ChannelPlayer.log("userValidation: " + jsonObject1.getJsonObject("regex"));
                } else {
                    TvHelper.savePrefGlobal("KEY_REGEX_PASS", "");
                }

                if (jsonObject1.has("failMessage")) {
                    TvHelper.savePrefGlobal("KEY_REGEX_PASS_FAIL_MESS", jsonObject1.getString("failMessage"));
                } else {
                    TvHelper.savePrefGlobal("KEY_REGEX_PASS_FAIL_MESS", "");
                }
            } else {
                TvHelper.savePrefGlobal("KEY_REGEX_PASS_FAIL_MESS", "");
                TvHelper.savePrefGlobal("KEY_REGEX_PASS", "");
            }
        } else {
            TvHelper.savePrefGlobal("KEY_REGEX_USERNAME", "");
            TvHelper.savePrefGlobal("KEY_REGEX_USER_NAME_FAIL_MESS", "");
            TvHelper.savePrefGlobal("KEY_REGEX_PASS_FAIL_MESS", "");
            TvHelper.savePrefGlobal("KEY_REGEX_PASS", "");
        }

        // showName changes the displayed name, so listeners are notified immediately after it is
        // saved.
        if (check.has("userInfo")) {
            if (check.getJsonObject("userInfo").has("showName")) {
                TvHelper.savePrefGlobal("displayUsername", check.getJsonObject("userInfo").getString("showName"));
                ChannelPlayer.notifyListeners();
            }
            if (check.getJsonObject("userInfo").has("uid")) {
                TvHelper.savePrefGlobal("uid_tv", check.getJsonObject("userInfo").getString("uid"));
            }
        }

        // A missing spilotPartnerId clears KEY_PILOT rather than keeping a previous value.
        if (check.has("spilotPartnerId")) {
            TvHelper.savePrefGlobal("KEY_PILOT", check.getString("spilotPartnerId"));
        } else {
            TvHelper.savePrefGlobal("KEY_PILOT", "");
        }

        JsonObject checkInfoCommon = check.getJsonObject("common");
        ChannelPlayer.log("checkInfoCommon: "+checkInfoCommon);
        // Only waitNextAdTimeForChannel falls back to "0" when missing. The 300 fallback of
        // waitNextNotificationTime is used only when that key exists.
        if (checkInfoCommon != null) {
            if (checkInfoCommon.has("hotline")) {
                TvHelper.savePrefGlobal("hotline", checkInfoCommon.getString("hotline"));
            }
            if (checkInfoCommon.has("waitNextAdTime")) {
                TvHelper.savePrefGlobal("waitNextAdTime", (checkInfoCommon.optInt("waitNextAdTime", 0)) + "");
            }
            if (checkInfoCommon.has("waitNextAdTimeForChannel")) {
                TvHelper.savePrefGlobal("waitNextAdChannel", (checkInfoCommon.optInt("waitNextAdTimeForChannel", 0)) + "");
            } else {
                TvHelper.savePrefGlobal("waitNextAdChannel", "0");
            }
            if (checkInfoCommon.has("waitNextNotificationTime")) {
                TvHelper.savePrefGlobal("waitNextNotificationTime", (checkInfoCommon.optInt("waitNextNotificationTime", 300)) + "");
            }
        }
    }

    /**
     * Switches to a guest session; nothing happens when data holds no data object. The access
     * token is emptied and the guest token set before the socket reconnects. Login-only values are
     * blanked afterwards, including the refresh token, so the next requestTokenRefresh takes the
     * guest path again.
     */
    public static void processGuestLogin(JsonObject data) {
        JsonObject jsonObject1 = data.getJsonObject("data");

        if (jsonObject1 != null) {
            String token = jsonObject1.getString("accessToken");
            ChannelPlayer.log("processEnterGuest");
            TvHelper.setAccessToken("");
            TvHelper.setGuestToken(token);
            SocketManager.getInstance().reconnect();
            if (jsonObject1.has("tokenExpire")) {
                // tokenExpire is treated as seconds and turned into an absolute time in
                // milliseconds. 1000L keeps the product in long; for example, 3600 becomes now +
                // 3,600,000. A missing value stores "0".
                TvHelper.savePrefGlobal("keyExpireToken", jsonObject1.getInt("tokenExpire") * 1000L + System.currentTimeMillis() + "");
            } else {
                TvHelper.savePrefGlobal("keyExpireToken", "0");
            }
            JsonObject userInfo = jsonObject1.getJsonObject("userInfo");
            if (userInfo != null) {
                TvHelper.savePrefGlobal("guestId", userInfo.getString("id"));
                if(userInfo.has("username")) {
                    TvHelper.savePrefGlobal("username_tv", userInfo.getString("username"));
                }
                if (userInfo.has("showName")) {
                    TvHelper.savePrefGlobal("displayUsername", userInfo.getString("showName"));
                } else {
                    TvHelper.savePrefGlobal("displayUsername", "");
                }
                if (userInfo.has("uid")) {
                    TvHelper.savePrefGlobal("uid_tv", userInfo.getString("uid"));
                }
                // Missing collections are saved as null, so a previous user's collections are not
                // kept.
                if (userInfo.has("userCollections")) {
                    TvHelper.saveCollections(userInfo.getJsonObject("userCollections"));
                } else {
                    TvHelper.saveCollections(null);
                }
                ChannelPlayer.notifyListeners();
            }
            TvHelper.savePrefGlobal("otp_tv", "");
            TvHelper.savePrefGlobal("session_tv", "");
            TvHelper.savePrefGlobal("username_tv", "");
            TvHelper.savePrefGlobal("refreshtoken_tv", "");
            TvHelper.setPassword("");
            if (jsonObject1.has("clientId")) {
                TvHelper.setClientIdTv(jsonObject1.getString("clientId"));
            }

            if (jsonObject1.has("config")) {
                JsonObject cf = jsonObject1.getJsonObject("config");
                if (cf.has("baseImageUrl")) {
                    TvHelper.setBaseImage(cf.getString("baseImageUrl"));
                }
            }

            // Cache and screen resets run last, after the guest session is fully stored.
            ChannelCache.clearTimedEntries();
            refreshAllScreens();
        }
    }

    /**
     * Applies a login or refresh response only when status is present and equals 0; otherwise
     * nothing changes. The stored refresh token is what requestTokenRefresh checks to choose a
     * token refresh over guest entry. After storing tokens, expiry, client id and user details,
     * the user's fields are reported to AnalyticsTracker.
     */
    public static void processLogin(JsonObject data) {
        ChannelPlayer.log("processLogin");
        boolean status = data.has("status");
        if (status && data.getInt("status") == 0) {
            JsonObject userCollections = data.getJsonObject("data");
            if (userCollections != null) {
                TvHelper.setAccessToken(userCollections.getString("accessToken"));
                SocketManager.getInstance().reconnect();
                TvHelper.savePrefGlobal("refreshtoken_tv", userCollections.getString("refreshToken"));
                if (userCollections.has("tokenExpire")) {
                    // Same expiry computation as processGuestLogin: seconds times 1000L plus the
                    // current time.
                    TvHelper.savePrefGlobal("keyExpireToken", userCollections.getInt("tokenExpire") * 1000L + System.currentTimeMillis() + "");
                } else {
                    TvHelper.savePrefGlobal("keyExpireToken", "0");
                }

                if (userCollections.has("clientId")) {
                    TvHelper.setClientIdTv(userCollections.getString("clientId"));
                }
                JsonObject userColl = userCollections.getJsonObject("userInfo");
                if (userColl != null) {
                    if (userColl.has("phone")) {
                        TvHelper.savePrefGlobal("username_tv", userColl.getString("phone"));
                    }
                    if (userColl.has("displayName")) {
                        TvHelper.savePrefGlobal("displayUsername", userColl.getString("displayName"));
                        AnalyticsTracker.getInstance().setUserProperty("username", userColl.getString("displayName"));
                    } else {
                        TvHelper.savePrefGlobal("displayUsername", "");
                    }
                    if (userColl.has("id")) {
                        TvHelper.savePrefGlobal("uid_tv", userColl.getString("id"));
                    }
                    if (userColl.has("userCollections")) {
                        TvHelper.saveCollections(userColl.getJsonObject("userCollections"));
                    } else {
                        TvHelper.saveCollections(null);
                    }
                    // Listeners are notified after the user fields are stored and before the
                    // analytics event is built.
                    ChannelPlayer.notifyListeners();

                    // Log the login event to analytics
                    Bundle userParams = new Bundle();
                    userParams.putString("username", userColl.getString("displayName"));
                    userParams.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
                    userParams.putString("platform", TvHelper.getPlatform());

                    if (userColl.has("phone")) {
                        userParams.putString("phone", userColl.getString("phone"));
                        AnalyticsTracker.getInstance().setUserProperty("mobile", userColl.getString("phone"));
                    }
                    if (userColl.has("gender")) {
                        userParams.putString("gender", userColl.getString("gender"));
                        AnalyticsTracker.getInstance().setUserProperty("gender", userColl.getString("gender"));
                    }
                    if (userColl.has("birthday")) {
                        userParams.putString("birthday", userColl.getString("birthday"));
                        AnalyticsTracker.getInstance().setUserProperty("birthday", userColl.getString("birthday"));
                    }
                    if (userColl.has("city")) {
                        userParams.putString("city", userColl.getString("city"));
                        AnalyticsTracker.getInstance().setUserProperty("city", userColl.getString("city"));
                    }
                    if (userColl.has("zone")) {
                        // zone goes into the event bundle as an int but is set as a user property
                        // as a string.
                        userParams.putInt("zone", userColl.getInt("zone"));
                        AnalyticsTracker.getInstance().setUserProperty("zone", userColl.getString("zone"));
                    }
                    // planExpireKeys lists field names. Each listed name that is also a field of
                    // userInfo is copied into both the event bundle and the user properties; names
                    // absent from userInfo are skipped.
                    if(userColl.has("planExpireKeys")) {
                        JsonObject planExpireKeys = userColl.getJsonObject("planExpireKeys");
                        for(int i = 0; i < planExpireKeys.length(); i++) {
                            if(userColl.has(planExpireKeys.getStringAt(i))) {
                                userParams.putString(planExpireKeys.getStringAt(i), userColl.getString(planExpireKeys.getStringAt(i)));
                                AnalyticsTracker.getInstance().setUserProperty(planExpireKeys.getStringAt(i), userColl.getString(planExpireKeys.getStringAt(i)));
                            }
                        }
                    }
                    AnalyticsTracker.getInstance().logEventWithParams("user_login", userParams);
                }

                // Cached entries and screens are reset only when login data was present.
                ChannelCache.clearTimedEntries();
                refreshAllScreens();
            }
        }
    }

    /**
     * Queues the callback; the first caller in an empty queue refreshes the token
     * (or re-enters as guest) once and every queued callback gets the result.
     */
    public static void requestTokenRefresh(final Context context, final ResponseCallback callback) {
        // A caller that finds a non-empty queue only appends its callback and waits for the result
        // of the refresh already running.
        ChannelPlayer.log("requestToken: \n"+requestList);
        // Drop a stale queue whose refresh never answered
        if(requestList.size() > 0 && System.currentTimeMillis() - lastRequestTime > 60000) {
            // Example: a refresh started at time 0 and still unanswered when a caller arrives at
            // 61000 ms is abandoned. Its waiting callbacks are dropped without being called, and
            // the new caller starts a fresh refresh.
            requestList.clear();
        }
        // Only the caller that finds the queue empty starts checkActive, so concurrent 401s cause
        // one refresh.
        if (requestList.size() == 0) {
            lastRequestTime = System.currentTimeMillis();
            ChannelPlayer.checkActive(new Callback() {
                @Override
                public void onResult(boolean checkActiveSuccess) {
                    // A failed active check skips both the refresh and guest entry and goes to the
                    // final branch, which shows the maintenance screen.
                    if(checkActiveSuccess) {
                        // A stored refresh token means a user session, so the token is refreshed
                        // with the saved username. An empty one means a guest session, so guest
                        // entry is requested instead.
                        if (TvHelper.getPrefString("refreshtoken_tv", "").length()>0) {
                            ApiRequests.updateUserNote(context, TvHelper.getPrefString("username_tv", ""), TvHelper.getPrefString("refreshtoken_tv", ""), new ResponseCallback() {
                                @Override
                                public void onResponse(boolean success, int code, ResponseInfo info, JsonObject data) {
                                    ChannelPlayer.log("fRefreshToken: code:" + code);
                                    int i;
                                    // Only a 200 with status 0 succeeds. processLogin stores the
                                    // new tokens before the queued callbacks run, so their resends
                                    // read the new token. A 200 with a missing or non-zero status,
                                    // or a 401, shows the server message and logs out. Any other
                                    // code fails the callbacks without logging out.
                                    if (code == 200) {
                                        if (data.has("status")) {
                                            if (data.getInt("status") == 0) {
                                                processLogin(data);
                                                for (i = 0; i < requestList.size(); i++) {
                                                    requestList.get(i).onResponse(success, code, info, data);
                                                }
                                            }
                                            else {
                                                handleUnauthorized(data);
                                                ChannelPlayer.logout();
                                                for (i = 0; i < requestList.size(); i++) {
                                                    requestList.get(i).onResponse(false, code, info, data);
                                                }
                                            }
                                        } else {
                                            handleUnauthorized(data);
                                            ChannelPlayer.logout();
                                            for (i = 0; i < requestList.size(); i++) {
                                                requestList.get(i).onResponse(false, code, info, data);
                                            }
                                        }
                                    } else if (code == 401) {
                                        handleUnauthorized(data);
                                        ChannelPlayer.logout();
                                        for (i = 0; i < requestList.size(); i++) {
                                            requestList.get(i).onResponse(false, code, info, data);
                                        }
                                    } else {
                                        for (i = 0; i < requestList.size(); i++) {
                                            requestList.get(i).onResponse(false, code, info, data);
                                        }
                                    }
                                    // Cleared only after every waiting callback has been told, so
                                    // the next 401 starts a new refresh.
                                    requestList.clear();
                                }
                            });
                        } else {
                            ApiRequests.actionStateManager(context, false, new ResponseCallback() {
                                @Override
                                public void onResponse(boolean success, int code, ResponseInfo info, JsonObject data) {
                                    new StringBuilder().append(data.toString()).append(" -- ").append(code);
                                    // A 200 stores the guest session before the callbacks run. On
                                    // any other code the callbacks are failed first. A 401 then
                                    // also shows the message and logs out, unless the current
                                    // activity is HomeActivity.
                                    if (code == 200) {
                                        processGuestLogin(data);
                                        for (int i = 0; i < requestList.size(); i++) {
                                            requestList.get(i).onResponse(success, code, info, data);
                                        }
                                    } else {
                                        for (int i = 0; i < requestList.size(); i++) {
                                            requestList.get(i).onResponse(false, code, info, data);
                                        }
                                        if (code == 401) {
                                            handleUnauthorized(data);
                                            if (!(ScreenScaler.activity instanceof HomeActivity)) {
                                                ChannelPlayer.logout();
                                            }
                                        }
                                    }
                                    requestList.clear();
                                }
                            });
                        }
                    } else {

                        // Every waiting request fails with code -1 and an empty object. The retry
                        // wrappers resend only on 200, so these requests reach their callers as
                        // failures.
                        for (int i = 0; i < requestList.size(); i++) {
                            requestList.get(i).onResponse(false, -1,null, new JsonObject("{}"));
                        }
                        requestList.clear();
                        ChannelPlayer.showMaintenance();
                    }
                }

                @Override
                public void onCancel() {
                    for (int i = 0; i < requestList.size(); i++) {
                        requestList.get(i).onResponse(false, -1,null, new JsonObject("{}"));
                    }
                    requestList.clear();
                }
            });
        }
        // Every caller, including the one that started the refresh, is notified from this list
        // rather than directly.
        requestList.add(callback);
    }
}
