/*
 * Builds the app's backend requests as static one-shot helpers. Most methods fill a new string map
 * of parameters and pick a URL from AppConfig, sometimes with ids appended as path segments, then
 * hand the map and the caller's ResponseCallback to one of AuthManager's send methods. The
 * account, order and device calls also build a Vector of values in a fixed order and join it with
 * TvHelper.joinAmpersand or TvHelper.joinHashed into a signature. They send the same values as
 * parameters and usually finish with addCommonParams. Device and user values are read fresh from
 * TvHelper, ChannelPlayer, DeviceInfo and preferences on each call. The one-line wrappers at the
 * end forward to these builders under other names.
 */
package app.channel;

import android.content.Context;
import android.os.Build;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.player.AppConfig;
import app.player.AppVersion;
import app.player.LoadRequest;

import com.talribex.sctv.tv.HomeActivity;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds no fields, so every call rebuilds its parameters from the values TvHelper, ChannelPlayer
 * and AppConfig return at that moment; nothing carries over from one request to the next.
 */
public class ApiRequests {
    /**
     * Sends an empty parameter map to the package-list URL; fetchAppConfig at the end of the class
     * forwards here unchanged.
     */
    public static void checkRemoteScripts(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getPackageListUrl(), params, callback);
    }

    /**
     * The path is the v2 channels URL followed by channelId, "/programs/", programId and
     * "/source", so channel "7" and program "12" end in "7/programs/12/source". No separator is
     * added before channelId. logFn is run on the calling thread before sendRequest, so it must
     * not be null.
     */
    public static void listTracks(Context context, String channelId, String programId, ResponseCallback callback, Runnable logFn) {
        HashMap<String, String> params = new HashMap<>();
        logFn.run();
        AuthManager.sendRequest(context, AppConfig.getChannelsV2Url() + channelId + "/programs/" + programId + "/source", params, callback);
    }

    /**
     * The code is the only parameter, sent under AppConfig's id key to the highlight-programs URL.
     */
    public static void checkDeviceTrack(Context context, String code, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getIdKey(), code);
        AuthManager.sendRequest(context, AppConfig.getHighlightProgramsUrl(), params, callback);
    }

    /**
     * logFn runs before anything else, even before the parameter map exists. The URL is the v2
     * channel path plus channelId and "/source". requestChannelSource forwards here with its
     * arguments in the same order.
     */
    public static void checkLastMode(Context context, String channelId, String mode, String tracker, ResponseCallback callback, Runnable logFn) {
        logFn.run();
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getTrackerKey(), tracker);
        params.put(AppConfig.getModeKey(), mode);
        // Common parameters are added after tracker and mode, so for any key the two share, the
        // common value is the one that gets sent.
        addCommonParams(params);
        // Logs the requested mode and tracker as "checkLastMode: <mode> -- <tracker>" before the
        // send, which helps match a source response to the mode that asked for it.
        ChannelPlayer.log("checkLastMode: " + mode + " -- " + tracker);

        AuthManager.sendRequest(context, AppConfig.getChannelsV2PathUrl() + channelId + "/source", params, callback);
    }

    /**
     * The ints become decimal strings by concatenation, so current 30 and total 120 go out as "30"
     * under the offset key and "120" under the limit key. The code and time strings are sent as
     * given, to the mix URL.
     */
    public static void reportTrackRecord(Context context, String code, String time, int current, int total, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getIdKey(), code);
        params.put(AppConfig.getTimeKey(), time);
        params.put(AppConfig.getOffsetKey(), "" + current);
        params.put(AppConfig.getLimitKey(), "" + total);
        AuthManager.sendRequest(context, AppConfig.getMixUrl(), params, callback);
    }

    public static void fetchEpg(Context context, String eventId, ResponseCallback callback, Runnable logFn) {
        logFn.run();
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getGatewayBaseUrl() + "/live-channel/api/v1/on-events/" + eventId + "/source", params, callback);
    }

    /**
     * Builds the same four parameters from the same arguments and sends them to the same mix URL
     * as reportTrackRecord, so the two calls produce identical requests.
     */
    public static void reportWatchProgress(Context context, String code, String time, int current, int total, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getIdKey(), code);
        params.put(AppConfig.getTimeKey(), time);
        params.put(AppConfig.getOffsetKey(), "" + current);
        params.put(AppConfig.getLimitKey(), "" + total);
        AuthManager.sendRequest(context, AppConfig.getMixUrl(), params, callback);
    }

    /**
     * Sends vodId with a fixed "type" of "1" to the source URL. logFn runs after the map is filled
     * and just before the send. fetchVodType and both fetchVodSource overloads end here.
     */
    public static void checkVideoForId(Context context, String vodId, ResponseCallback callback, Runnable logFn) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vodId", vodId);
        params.put("type", "1");
        logFn.run();
        AuthManager.sendRequest(context, AppConfig.getSourceUrl(), params, callback);
    }

    /**
     * vodId goes under the content-id key, code under the code key, and current as a decimal
     * string under the duration key, for example 95 gives "95". getScheduleForChannel2 builds the
     * same three keys for a different URL.
     */
    public static void reportVideoWatchedForId(Context context, String vodId, String code, int current, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getContentIdKey(), vodId);
        params.put(AppConfig.getCodeKey(), code);
        params.put(AppConfig.getDurationKey(), "" + current);
        AuthManager.sendRequest(context, AppConfig.getMoMoLinkUrl(), params, callback);
    }

    /**
     * Signed request. The Vector order is the signature's field order, and the same optional
     * values are skipped in both the Vector and the map so the two stay in step. submitOrder
     * forwards here unchanged.
     */
    public static void reportOrderInfo(Context context, String phone, String otp, String token, String planCode, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        // token.length() is called without a null check, so a caller must pass a non-null string.
        // An empty token is left out of both the signature and the parameters, whereas otp may be
        // null or empty.
        if (token.length() > 0) parts.add(token);
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getVersionCode());
        parts.add(TvHelper.getPlatform());
        parts.add(phone);
        parts.add(planCode);
        // The same null-or-empty test guards the OTP parameter below, so an OTP is signed exactly
        // when it is sent.
        if (otp != null && otp.length() > 0) parts.add(otp);
        // The AppConfig signature-secret value is always added last. With an empty token and no
        // OTP the list has seven values: Android id, device name, version code, platform, phone,
        // plan code, then that value. With both present it has nine.
        parts.add(AppConfig.getSignatureSecret());
        // The joined string is the only place the secret value is used; it never goes into the
        // parameter map itself.
        String signature = TvHelper.joinAmpersand(parts);

        HashMap<String, String> params = new HashMap<>();
        if (token.length() > 0) params.put(AppConfig.getTokenKey(), token);
        params.put(AppConfig.getUsernameKey(), phone);
        if (otp != null && otp.length() > 0) params.put(AppConfig.getOtpKey(), otp);
        params.put(AppConfig.getPlanCodeKey(), planCode);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getSignatureKey(), signature);
        // addCommonParams runs after the specific puts, so it wins for any key both write; the
        // device name key is written twice here with the same TvHelper value.
        addCommonParams(params);
        // Goes through sendRequestWithBytes with a null byte array and the flag false, to the
        // reset-password URL.
        AuthManager.sendRequestWithBytes(context, AppConfig.getResetPasswordUrl(), params, callback, null, false);
    }

    /**
     * The page becomes a decimal string next to the device's Android id. getListMessage sends the
     * same two keys to the bank-link money URL instead.
     */
    public static void fetchMessages(Context context, int page, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getPageKey(), "" + page);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        AuthManager.sendRequest(context, AppConfig.getMoMoLinkMoneyUrl(), params, callback);
    }

    /**
     * Besides the payload it sends the app package, the brand and the SDK level read from
     * Build.VERSION.SDK_INT (for example "30" on Android 11), through sendGetRequest to the
     * validate URL.
     */
    public static void postDebugLog(Context context, String payload, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getPayloadKey(), payload);
        params.put(AppConfig.getPackageNameKey(), TvHelper.getAppPackage());
        params.put(AppConfig.getBrandKey(), TvHelper.getBrand());
        params.put(AppConfig.getSdkKey(), "" + Build.VERSION.SDK_INT);
        AuthManager.sendGetRequest(context, AppConfig.getValidateUrl(), params, callback);
    }

    /**
     * autoPlay maps to "1" or "0", and "recommId" is added only for a non-empty sessionId. This
     * overload takes (String, boolean, int, String); the fetchRecommendations at the end takes
     * (int, String, String, String) and calls checkRecommendationList instead.
     */
    public static void fetchRecommendations(Context context, String categoryId, boolean autoPlay, int page, String sessionId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getAutoPlayKey(), autoPlay ? "1" : "0");
        params.put("nodeId", categoryId);
        params.put("page", "" + page);
        if (sessionId != null && sessionId.length() > 0) params.put("recommId", sessionId);
        AuthManager.sendRequest(context, AppConfig.getNodeDetailUrl(), params, callback);
    }

    /**
     * The query text is sent verbatim under "query" to the search-suggest URL.
     */
    public static void searchQuery(Context context, String query, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("query", query);
        AuthManager.sendRequest(context, AppConfig.getSearchSuggestUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to AppConfig's notification URL.
     */
    public static void listChannels(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getNotificationUrl(), params, callback);
    }

    public static void listGroupedChannels(Context context, String id, String code, String type, ResponseCallback callback) {
    }

    /**
     * The plan codes are not sent as parameters. They are comma-joined straight onto the
     * required-plans URL, so ["A", "B", "C"] appends "A,B,C" and a single plan appends just "A".
     * An empty Vector sends nothing, and the callback is not called from here. plans must not be
     * null because it is logged before the size check.
     */
    public static void checkPlansStatus(Context context, Vector<String> plans, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        StringBuilder url = new StringBuilder(AppConfig.getRequiredPlansUrl());
        ChannelPlayer.log("getPlans: " + plans.toString());
        if (plans.size() > 0) {
            for (int i = 0; i < plans.size(); i++) {
                // Only the last index skips the comma, which keeps a trailing separator off the
                // URL.
                if (i < plans.size() - 1) {
                    url.append(plans.get(i)).append(",");
                } else {
                    url.append(plans.get(i));
                }
            }
            ChannelPlayer.log("getPlans: " + url);
            // Uses the retrying send with the flag true and the still-empty parameter map.
            AuthManager.sendRequestWithRetry(context, url.toString(), params, callback, true);
        }
    }

    public static void logRemoteScriptStatus(Context context, String code, int status, ResponseCallback callback) {
    }

    /**
     * Empty parameters to the recommended-category URL; fetchCategories forwards here.
     */
    public static void listTopCategories(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getRecommendedCategoryUrl(), params, callback);
    }

    /**
     * The message text goes as a single "data" parameter, through sendGetRequest, to the
     * player-error URL.
     */
    public static void postJsonLog(Context context, String message, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", message);
        AuthManager.sendGetRequest(context, AppConfig.getPlayerErrorUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the sessions URL through the retrying send with the flag
     * true.
     */
    public static void registerFcmToken(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequestWithRetry(context, AppConfig.getSessionsUrl(), params, callback, true);
    }

    /**
     * The URL is the gateway base and the report-listen path joined with no separator added
     * between them.
     */
    public static void postAuditLog(Context context, String payload, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", payload);
        AuthManager.sendGetRequest(context, AppConfig.getGatewayBaseUrl() + AppConfig.getReportListenPath(), params, callback);
    }

    /**
     * The mode is placed in the path, so mode "live" gives the on-events URL followed by
     * "live/state".
     */
    public static void fetchPlayerConfig(Context context, String mode, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getOnEventsUrl() + mode + "/state", params, callback);
    }

    /**
     * Same shape as postJsonLog, a lone "data" parameter, but aimed at the VOD play-event URL.
     */
    public static void postJsonRaw(Context context, String message, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", message);
        AuthManager.sendGetRequest(context, AppConfig.getVodPlayEventUrl(), params, callback);
    }

    /**
     * Builds the v1 channel path plus channelId, "/programs/", programId and "/state". For
     * example, "3" and "9" end in "3/programs/9/state".
     */
    public static void fetchWirelessStats(Context context, String channelId, String programId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getChannelsV1PathUrl() + channelId + "/programs/" + programId + "/state", params, callback);
    }

    /**
     * The parameter map stays empty; the record id travels only in the path.
     */
    public static void deleteRecord(Context context, String recordId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The schedule URL ends in "/", so the record id becomes the final path segment.
        AuthManager.sendGetRequest(context, AppConfig.getScheduleMakeUrl() + recordId, params, callback);
    }

    /**
     * Uses the literal key "id" rather than AppConfig's id key, and goes to the fast-login-info
     * URL; fetchById forwards here.
     */
    public static void verifyReportEvent(Context context, String eventId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", eventId);
        AuthManager.sendRequest(context, AppConfig.getFastLoginInfoUrl(), params, callback);
    }

    /**
     * code is sent as "parentId", and the ints become decimal strings, so episode 4 and position
     * 1200 give "recentEpisode"="4" and "recentDuration"="1200". totalDuration is passed through
     * as given. reportVodHistory forwards here in the same order.
     */
    public static void recordVideoHistory(Context context, String vodId, String code, String totalDuration, int episode, int current, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vodId", vodId);
        params.put("parentId", code);
        params.put("totalDuration", totalDuration);
        params.put("recentDuration", "" + current);
        params.put("recentEpisode", "" + episode);
        AuthManager.sendGetRequest(context, AppConfig.getAddRecentVodUrl(), params, callback);
    }

    /**
     * Sends vodId to the VOD-detail URL; fetchVodDetail forwards here.
     */
    public static void getVideoForId(Context context, String vodId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vodId", vodId);
        AuthManager.sendRequest(context, AppConfig.getDetailVodUrl(), params, callback);
    }

    /**
     * The code is sent under "planId" through sendGetRequest to the unbind URL.
     */
    public static void deviceOffLine(Context context, String code, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("planId", code);
        AuthManager.sendGetRequest(context, AppConfig.getUnbindUrl(), params, callback);
    }

    /**
     * Sends a single id under the plural key "nodeIds" to the node item-overview URL.
     */
    public static void checkNodeGroup(Context context, String id, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("nodeIds", id);
        AuthManager.sendRequest(context, AppConfig.getNodeItemOverviewUrl(), params, callback);
    }

    /**
     * Signed with joinHashed rather than joinAmpersand. None of the ten values is optional:
     * Android id, platform, device type, bank number, the two ChannelPlayer ids, phone, token,
     * OTP, then the signature-secret value.
     */
    public static void reportOrderBankInfo(Context context, String phone, String bankNumber, String otp, String token, int type, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getPlatform());
        parts.add(TvHelper.getDeviceTypeId());
        parts.add(bankNumber);
        parts.add(ChannelPlayer.getDtId2());
        parts.add(ChannelPlayer.getSpId2());
        parts.add(phone);
        parts.add(token);
        parts.add(otp);
        parts.add(AppConfig.getSignatureSecret());
        // The parameters below repeat the signed values under their own keys, then add the type
        // and the device name, which are not signed.
        String signature = TvHelper.joinHashed(parts);

        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getUsernameKey(), phone);
        params.put(AppConfig.getTypeKey(), "" + type);
        params.put(AppConfig.getMacKey(), bankNumber);
        params.put(AppConfig.getVerifyCodeKey(), otp);
        params.put(AppConfig.getAuthTokenKey(), token);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getPlatformKey(), TvHelper.getPlatform());
        params.put(AppConfig.getDeviceTypeKey(), TvHelper.getDeviceTypeId());
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getDtIdKey(), ChannelPlayer.getDtId2());
        params.put(AppConfig.getSpIdKey(), ChannelPlayer.getSpId2());
        params.put(AppConfig.getSignatureKey(), signature);
        addCommonParams(params);
        // The stored access token is emptied before the send is made, so it is cleared whether or
        // not the request later succeeds.
        TvHelper.setAccessToken("");
        AuthManager.sendRequestWithBytes(context, AppConfig.getVerifyActiveUrl(), params, callback, null, false);
    }

    /**
     * page and size are sent as given, not converted to an item offset. Page 2 with size 20 sends
     * offset "2" and limit "20" to the channels-by-catalog URL.
     */
    public static void reportDuration(Context context, String categoryId, int page, int size, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getIdKey(), categoryId);
        params.put(AppConfig.getOffsetKey(), "" + page);
        params.put(AppConfig.getLimitKey(), "" + size);
        AuthManager.sendRequest(context, AppConfig.getChannelsByCatalogUrl(), params, callback);
    }

    /**
     * The names are crossed over: otp is sent under the token key and token under the
     * request-token key. The signature order is otp, token, Android id, device name, then the
     * secret value. verifyOtp passes its (token, otp) through in the same order.
     */
    public static void requestOTP(Context context, String token, String otp, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(otp);
        parts.add(token);
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinAmpersand(parts);

        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getTokenKey(), otp);
        params.put(AppConfig.getRequestTokenKey(), token);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getSignatureKey(), signature);
        addCommonParams(params);
        // Unlike the order calls, this send passes true as the last flag to sendRequestWithBytes.
        AuthManager.sendRequestWithBytes(context, AppConfig.getOtpVerifyUrl(), params, callback, null, true);
    }

    /**
     * Same page and size handling as reportDuration, but sent to the second channels-by-catalog
     * URL.
     */
    public static void reportDuration2(Context context, String categoryId, int page, int size, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getIdKey(), categoryId);
        params.put(AppConfig.getOffsetKey(), "" + page);
        params.put(AppConfig.getLimitKey(), "" + size);
        AuthManager.sendRequest(context, AppConfig.getChannelsByCatalog2Url(), params, callback);
    }

    /**
     * Sends no string parameters; reason and the raw bytes go straight to
     * AuthManager.sendUploadRequest.
     */
    public static void uploadJsonCallback(Context context, String reason, byte[] bytes, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendUploadRequest(context, reason, params, callback, bytes);
    }

    /**
     * withOptions goes out as "1" or "0" under the auto-play key, next to the node id, to the
     * node-overview URL.
     */
    public static void getListOfResourceSimilar(Context context, String id, boolean withOptions, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getAutoPlayKey(), withOptions ? "1" : "0");
        params.put("nodeId", id);
        AuthManager.sendRequest(context, AppConfig.getNodeOverviewUrl(), params, callback);
    }

    /**
     * Only the common device parameters are sent, to the privacy URL.
     */
    public static void fetchPolicies(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        addCommonParams(params);
        AuthManager.sendRequest(context, AppConfig.getAboutPrivacyUrl(), params, callback);
    }

    /**
     * Sends vodId to the relate URL; fetchVodComments forwards here.
     */
    public static void fetchVideoCommentForId(Context context, String vodId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vodId", vodId);
        AuthManager.sendRequest(context, AppConfig.getRelateUrl(), params, callback);
    }

    /**
     * Sends only the common parameters, to the transaction URL.
     */
    public static void getBalance(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        addCommonParams(params);
        AuthManager.sendRequest(context, AppConfig.getTransactionUrl(), params, callback);
    }

    /**
     * Sends vodId to the user VOD-state URL; fetchVodExtras forwards here.
     */
    public static void checkFavoriteVOD(Context context, String vodId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vodId", vodId);
        AuthManager.sendRequest(context, AppConfig.getUserVodStateUrl(), params, callback);
    }

    /**
     * Sends the code under "code" through sendGetRequest to the enter-gift-code URL.
     * activateGiftCode sends the same key to the active-code URL.
     */
    public static void validateCodeTopUp(Context context, String code, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        AuthManager.sendGetRequest(context, AppConfig.getEnterGiftCodeUrl(), params, callback);
    }

    /**
     * token is signed and sent under the username key, input under the input key, and otp is only
     * sent, never signed. submitFeedback maps its phone, password and otpId onto token, input and
     * otp in that order.
     */
    public static void getOrder(Context context, String token, String input, String otp, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getVersionCode());
        parts.add(TvHelper.getPlatform());
        parts.add(token);
        parts.add(input);
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinAmpersand(parts);

        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getClientVersionKey(), AppConfig.getVersionCode());
        params.put(AppConfig.getPlatformKey(), TvHelper.getPlatform());
        params.put(AppConfig.getUsernameKey(), token);
        params.put(AppConfig.getInputKey(), input);
        // The OTP is optional and is not in the signature list, so adding or dropping it does not
        // change the signature.
        if (otp != null && otp.length() > 0) params.put(AppConfig.getTokenKey(), otp);
        params.put(AppConfig.getSignatureKey(), signature);
        addCommonParams(params);
        AuthManager.sendRequestWithBytes(context, AppConfig.getFeedbackUrl(), params, callback, null, false);
    }

    public static void noOpInit() {
    }

    /**
     * id and time go out as "flId" and "flCode". When reportType is true, TvHelper.getDtId() is
     * appended to the signature just before the secret value and also sent as "dtId". This is a
     * different getter from the ChannelPlayer.getDtId2 that addCommonParams uses.
     */
    public static void reportEvent(Context context, String id, String time, boolean reportType, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getVersionCode());
        parts.add(TvHelper.getPlatform());
        parts.add(id);
        parts.add(time);
        if (reportType) {
            // Added before the secret value, so the secret stays the last signed part in both
            // cases.
            parts.add(TvHelper.getDtId());
        }
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinAmpersand(parts);

        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getClientVersionKey(), AppConfig.getVersionCode());
        params.put(AppConfig.getPlatformKey(), TvHelper.getPlatform());
        params.put("flId", id);
        params.put("flCode", time);
        if (reportType) {
            params.put("dtId", TvHelper.getDtId());
        }
        params.put(AppConfig.getSignatureKey(), signature);
        addCommonParams(params);
        AuthManager.sendRequestWithBytes(context, AppConfig.getFeedbackUrl(), params, callback, null, false);
    }

    /**
     * Sends the type argument under the Android id key through sendGetRequest to the logout URL;
     * logout forwards its androidId here.
     */
    public static void getBalance2(Context context, String type, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getAndroidIdKey(), type);
        AuthManager.sendGetRequest(context, AppConfig.getLogoutUrl(), params, callback);
    }

    /**
     * The username comes from the "username_tv" preference. If it was never stored, an empty
     * string is sent.
     */
    public static void checkUserNote(Context context, String id, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getUsernameKey(), TvHelper.getPrefString("username_tv", ""));
        params.put(AppConfig.getIdKey(), id);
        AuthManager.sendRequest(context, AppConfig.getClickNotifyUrl(), params, callback);
    }

    /**
     * Shared device fields appended by most signed calls and a few plain ones. Callers run it
     * after their own puts, so for any key it also writes (platform, device name, dt and sp ids,
     * client version, MAC) its value replaces theirs.
     */
    private static void addCommonParams(HashMap<String, String> params) {
        params.put(AppConfig.getPlatformKey(), TvHelper.getPlatform());
        params.put(AppConfig.getDtIdKey(), ChannelPlayer.getDtId2());
        params.put(AppConfig.getSpIdKey(), ChannelPlayer.getSpId2());
        params.put(AppConfig.getAppVersionKey(), TvHelper.getAppVersionName());
        // The client-version key is filled with ChannelPlayer.getDeviceId() here, not with a
        // version string.
        params.put(AppConfig.getClientVersionKey(), ChannelPlayer.getDeviceId());
        params.put(AppConfig.getAppPackageKey(), TvHelper.getAppPackage());
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getMacKey(), TvHelper.getDefaultMac());
        // The launcher flag is "1" when HomeActivity.isLauncher() is true, otherwise "0".
        params.put(AppConfig.getLauncherFlagKey(), HomeActivity.isLauncher() ? "1" : "0");
        // The MAC and app signature are read through the static ScreenScaler.activity rather than
        // a passed Context, so these calls depend on that field being set when they run.
        params.put(AppConfig.getMacAddressKey(), TvHelper.getMacDefault(ScreenScaler.activity));
        params.put(AppConfig.getAppSignatureKey(), TvHelper.getAppSignature(ScreenScaler.activity));
        params.put("clientId", TvHelper.getClientId());
        // The OS level is Build.VERSION.SDK_INT as text, while the build-version key carries
        // AppVersion's version name.
        params.put(AppConfig.getOsVersionKey(), "" + Build.VERSION.SDK_INT);
        params.put(AppConfig.getBuildVersionKey(), AppVersion.getVersionName());
    }

    /**
     * Sends the token under AppConfig's id key to the notification-list URL, the same URL
     * fetchRecords uses with no parameters.
     */
    public static void fetchUsageHistory(Context context, String token, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getIdKey(), token);
        AuthManager.sendRequest(context, AppConfig.getNotificationListUrl(), params, callback);
    }

    /**
     * The phone argument is sent under "flId" through sendGetRequest to the fast-login-accept URL;
     * fetchFlight forwards here.
     */
    public static void getFlight(Context context, String phone, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("flId", phone);
        AuthManager.sendGetRequest(context, AppConfig.getFastLoginAcceptUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the balance URL.
     */
    public static void getBalance1(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getBalanceUrl(), params, callback);
    }

    /**
     * Each "" + value turns a null into the text "null", so a missing serial is sent as "null"
     * rather than left out. The int value goes out as "deviceNumber", and the username is read
     * from the "username_tv" preference.
     */
    public static void sendSMSCode(Context context, String code, String token, int value, String cardCode, String cardSeri, String telco, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageCode", code);
        params.put("deviceNumber", "" + value);
        params.put(AppConfig.getCodeKey(), token);
        params.put("extra", "" + telco);
        params.put("serial", "" + cardSeri);
        params.put("cardCode", "" + cardCode);
        params.put(AppConfig.getUsernameKey(), TvHelper.getPrefString("username_tv", ""));
        AuthManager.sendGetRequest(context, AppConfig.getVerifyCardUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the prefetch-images URL.
     */
    public static void checkAllowedPages(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getPrefetchImagesUrl(), params, callback);
    }

    /**
     * Same card fields as sendSMSCode, but the int is sent as "amount" with no package or code, to
     * the money card-verify URL.
     */
    public static void sendSMSCode2(Context context, int value, String cardCode, String cardSeri, String telco, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", "" + value);
        params.put("extra", "" + telco);
        params.put("serial", "" + cardSeri);
        params.put("cardCode", "" + cardCode);
        params.put(AppConfig.getUsernameKey(), TvHelper.getPrefString("username_tv", ""));
        AuthManager.sendGetRequest(context, AppConfig.getVerifyCardMoneyUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the payment-histories URL.
     */
    public static void checkInfoFromServer(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getPaymentHistoriesUrl(), params, callback);
    }

    /**
     * "transId" is included only for a non-empty token. A null or empty token sends an empty map
     * to the cancel-payment URL. checkTransaction forwards here.
     */
    public static void cancelOrder(Context context, String orderToken, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        if (orderToken != null && orderToken.length() > 0) {
            params.put("transId", orderToken);
        }
        AuthManager.sendGetRequest(context, AppConfig.getCancelPaymentUrl(), params, callback);
    }

    /**
     * The device description is sent as the string form of DeviceInfo's info object, followed by
     * the common parameters, through sendGetRequest to the ping URL.
     */
    public static void reportParams(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getDeviceInfoKey(), DeviceInfo.getInstance().getInfo().toString());
        TvHelper.getPingUrl();
        addCommonParams(params);
        AuthManager.sendGetRequest(context, AppConfig.getPingUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the CDN-list URL.
     */
    public static void requestNotifications(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getCdnListUrl(), params, callback);
    }

    /**
     * Sends the type under the id key together with CodecList's codec string, to the clip-source
     * URL.
     */
    public static void getListOfFavorite(Context context, String type, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getIdKey(), type);
        params.put(AppConfig.getCodecKey(), CodecList.getInstance().getCodecString());
        AuthManager.sendRequest(context, AppConfig.getClipSourceUrl(), params, callback);
    }

    /**
     * Builds the same signature and parameters as reportOrderInfo, but it also accepts a null
     * token and sends to the change-password URL. createOrder forwards here.
     */
    public static void postOrder(Context context, String phone, String otp, String token, String planCode, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        if (token != null && token.length() > 0) parts.add(token);
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getVersionCode());
        parts.add(TvHelper.getPlatform());
        parts.add(phone);
        parts.add(planCode);
        if (otp != null && otp.length() > 0) parts.add(otp);
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinAmpersand(parts);

        HashMap<String, String> params = new HashMap<>();
        if (token != null && token.length() > 0) params.put(AppConfig.getTokenKey(), token);
        params.put(AppConfig.getUsernameKey(), phone);
        if (otp != null && otp.length() > 0) params.put(AppConfig.getOtpKey(), otp);
        params.put(AppConfig.getPlanCodeKey(), planCode);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getSignatureKey(), signature);
        addCommonParams(params);
        AuthManager.sendRequestWithBytes(context, AppConfig.getChangePasswordUrl(), params, callback, null, false);
    }

    /**
     * The payload goes out as a raw byte body with content type "application/json", the flag false
     * and a timeout value of 5000, and there are no string parameters.
     */
    public static void logCrash(Context context, byte[] payload, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequestWithTimeout(context, AppConfig.getEventHubUrl(), params, callback, payload, "application/json", false, 5000);
    }

    /**
     * Signed with joinHashed over seven values: Android id, platform, device type, the type
     * argument, the two ChannelPlayer ids, then the secret value. It is sent with plain
     * sendRequest. checkOrderStatus passes its mac argument in as type.
     */
    public static void checkDataStatus(Context context, String type, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getPlatform());
        parts.add(TvHelper.getDeviceTypeId());
        parts.add(type);
        parts.add(ChannelPlayer.getDtId2());
        parts.add(ChannelPlayer.getSpId2());
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinHashed(parts);
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getMacKey(), type);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getPlatformKey(), TvHelper.getPlatform());
        params.put(AppConfig.getDeviceTypeKey(), TvHelper.getDeviceTypeId());
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getDtIdKey(), ChannelPlayer.getDtId2());
        params.put(AppConfig.getSpIdKey(), ChannelPlayer.getSpId2());
        params.put(AppConfig.getSignatureKey(), signature);
        addCommonParams(params);
        AuthManager.sendRequest(context, AppConfig.getCheckActiveUrl(), params, callback);
    }

    /**
     * Same raw JSON upload settings as logCrash, sent to the debug-result URL.
     */
    public static void uploadJsonRaw(Context context, byte[] payload, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequestWithTimeout(context, AppConfig.getDebugSendResultUrl(), params, callback, payload, "application/json", false, 5000);
    }

    /**
     * Signs phone, Android id and device name followed by the secret value. It logs the signature,
     * device name and phone, clears the access token, then sends with the flag true.
     */
    public static void checkIfActive2(Context context, String phone, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(phone);
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinAmpersand(parts);
        ChannelPlayer.log("check singature " + signature + ", deviceName: " + TvHelper.getDeviceName() + ", phone: " + phone);
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getSignatureKey(), signature);
        params.put(AppConfig.getUsernameKey(), phone);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        addCommonParams(params);
        TvHelper.setAccessToken("");
        AuthManager.sendRequestWithBytes(context, AppConfig.getCheckExistUrl(), params, callback, null, true);
    }

    /**
     * state is passed through unchanged as "favorited", so the caller decides its exact text.
     */
    public static void checkRecordVODFavourite(Context context, String id, String state, ResponseCallback callback) {
        ChannelPlayer.log("checkfPostVODFavorite: " + state + " -- " + id);
        HashMap<String, String> params = new HashMap<>();
        params.put("vodId", id);
        params.put("favorited", state);
        AuthManager.sendGetRequest(context, AppConfig.getAddFavoriteVodUrl(), params, callback);
    }

    /**
     * Sends only the common parameters, to the latest-launcher URL.
     */
    public static void requestInfoPackage(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        addCommonParams(params);
        AuthManager.sendRequest(context, AppConfig.getLatestLauncherUrl(), params, callback);
    }

    /**
     * Sends the code to the active-code URL, with the same key as validateCodeTopUp.
     */
    public static void activateGiftCode(Context context, String code, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        AuthManager.sendGetRequest(context, AppConfig.getActiveCodeUrl(), params, callback);
    }

    /**
     * Sends only the login token, with no common parameters or signature, through
     * sendRequestWithBytes with the flag false. requestLoginCode passes its password in as this
     * token.
     */
    public static void checkOTPLogin(Context context, String token, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getLoginTokenKey(), token);
        AuthManager.sendRequestWithBytes(context, AppConfig.getCheckPasswordUrl(), params, callback, null, false);
    }

    /**
     * The signature covers Android id, device name, version code, platform and the note, then the
     * secret value. The note is also sent under the note key, along with device info and the
     * client id.
     */
    public static void updateUserNote(Context context, String token, String note, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getVersionCode());
        parts.add(TvHelper.getPlatform());
        parts.add(note);
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinAmpersand(parts);
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getPlatformKey(), TvHelper.getPlatform());
        params.put(AppConfig.getDeviceTypeKey(), TvHelper.getDeviceTypeId());
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getDtIdKey(), ChannelPlayer.getDtId2());
        params.put(AppConfig.getSpIdKey(), ChannelPlayer.getSpId2());
        params.put(AppConfig.getNoteKey(), note);
        params.put(AppConfig.getSignatureKey(), signature);
        // Sends the string form of DeviceInfo's info object; it is rebuilt from
        // DeviceInfo.getInstance() on each call.
        params.put(AppConfig.getDeviceInfoKey(), DeviceInfo.getInstance().getInfo().toString());
        params.put("clientId", TvHelper.getClientId());
        addCommonParams(params);
        TvHelper.setAccessToken("");
        AuthManager.sendRequestWithBytes(context, AppConfig.getRefreshTokenUrl(), params, callback, null, false);
    }

    /**
     * The price is a float written with Float.toString, so 50000f is sent as "50000.0" and 1.0E7f
     * or above switches to exponent form. The send uses a null body, an empty content type, the
     * flag true and a timeout value of 30000. createPayment forwards here.
     */
    public static void getOrderPayMethodNCrossWithData(Context context, String orderToken, String method, String type, float amount, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("planId", orderToken);
        params.put("timePlanName", method);
        params.put("paymentMethodId", type);
        params.put("price", "" + amount);
        AuthManager.sendRequestWithTimeout(context, AppConfig.getCreatePaymentUrl(), params, callback, null, "", true, 30000);
    }

    /**
     * The signature order is type, orderToken and method, then the four device values and the
     * secret value. type is sent under the token key, orderToken under the username key and method
     * under the input key. The access token is cleared before the send.
     */
    public static void getOrderNRefSetTime(Context context, String orderToken, String method, String type, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(type);
        parts.add(orderToken);
        parts.add(method);
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getVersionCode());
        parts.add(TvHelper.getPlatform());
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinAmpersand(parts);
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getTokenKey(), type);
        params.put(AppConfig.getUsernameKey(), orderToken);
        params.put(AppConfig.getInputKey(), method);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getClientVersionKey(), AppConfig.getVersionCode());
        params.put(AppConfig.getPlatformKey(), TvHelper.getPlatform());
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getSignatureKey(), signature);
        addCommonParams(params);
        TvHelper.setAccessToken("");
        AuthManager.sendRequestWithBytes(context, AppConfig.getRegisterUrl(), params, callback, null, true);
    }

    /**
     * Sends an empty map through sendGetRequest to the fast-login-create URL; fetchAdvertisements
     * forwards here.
     */
    public static void fetchPopup(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendGetRequest(context, AppConfig.getFastLoginCreateUrl(), params, callback);
    }

    public static void deleteOrder(Context context, String id, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The schedule URL ends in "/", so the id becomes the final path segment.
        AuthManager.sendGetRequest(context, AppConfig.getScheduleCancelUrl() + id, params, callback);
    }

    /**
     * Signed with joinHashed, and id is the last signed value before the secret. id is sent under
     * the username key and type under the MAC key. The access token is cleared before the send to
     * the launcher-active URL.
     */
    public static void reportUserRate(Context context, String id, String type, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getPlatform());
        parts.add(TvHelper.getDeviceTypeId());
        parts.add(type);
        parts.add(ChannelPlayer.getDtId2());
        parts.add(ChannelPlayer.getSpId2());
        parts.add(id);
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinHashed(parts);
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getUsernameKey(), id);
        params.put(AppConfig.getMacKey(), type);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getPlatformKey(), TvHelper.getPlatform());
        params.put(AppConfig.getDeviceTypeKey(), TvHelper.getDeviceTypeId());
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getDtIdKey(), ChannelPlayer.getDtId2());
        params.put(AppConfig.getSpIdKey(), ChannelPlayer.getSpId2());
        params.put(AppConfig.getSignatureKey(), signature);
        addCommonParams(params);
        TvHelper.setAccessToken("");
        AuthManager.sendRequestWithBytes(context, AppConfig.getLauncherActiveUrl(), params, callback, null, false);
    }

    /**
     * Sends the channel argument under the Android id key through sendGetRequest, to the same
     * launcher-active URL that reportUserRate posts to.
     */
    public static void getScheduleByChannel(Context context, String channel, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getAndroidIdKey(), channel);
        AuthManager.sendGetRequest(context, AppConfig.getLauncherActiveUrl(), params, callback);
    }

    /**
     * The signature covers only the four device values and the secret value. The default MAC,
     * device info and client id are sent unsigned to the enter-guest URL.
     */
    public static void actionStateManager(Context context, boolean active, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getVersionCode());
        parts.add(TvHelper.getPlatform());
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinAmpersand(parts);
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getClientVersionKey(), AppConfig.getVersionCode());
        params.put(AppConfig.getPlatformKey(), TvHelper.getPlatform());
        params.put(AppConfig.getMacKey(), TvHelper.getDefaultMac());
        params.put(AppConfig.getDtIdKey(), ChannelPlayer.getDtId2());
        params.put(AppConfig.getSpIdKey(), ChannelPlayer.getSpId2());
        params.put(AppConfig.getSignatureKey(), signature);
        params.put(AppConfig.getDeviceInfoKey(), DeviceInfo.getInstance().getInfo().toString());
        params.put("clientId", TvHelper.getClientId());
        addCommonParams(params);
        AuthManager.sendRequestWithBytes(context, AppConfig.getEnterGuestUrl(), params, callback, null, false);
    }

    /**
     * Sends an empty parameter map to the flight-data URL.
     */
    public static void getFlightNCrossWithData(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getFlightDataUrl(), params, callback);
    }

    /**
     * The phone argument becomes "transId" and otp becomes "paymentData". It uses the same null
     * body, empty content type, flag and 30000 timeout value as createPayment.
     */
    public static void finishPayment(Context context, String phone, String otp, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("transId", phone);
        params.put("paymentData", otp);
        AuthManager.sendRequestWithTimeout(context, AppConfig.getFinishPaymentUrl(), params, callback, null, "", true, 30000);
    }

    /**
     * The push token is added only when it is non-empty. The map also carries codecs, package,
     * brand, SDK level and the quality setting under the mode key. logFn runs after the map is
     * complete and just before the send to the suggest-source URL.
     */
    public static void registerDevice2(Context context, String timestamp, String token, ResponseCallback callback, Runnable logFn) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getTimestampKey(), timestamp);
        if (token != null && token.length() > 0) {
            params.put(AppConfig.getPushTokenKey(), token);
        }
        params.put(AppConfig.getClientVersionKey(), ChannelPlayer.getDeviceId());
        params.put(AppConfig.getCodecKey(), CodecList.getInstance().getCodecString());
        params.put(AppConfig.getPackageNameKey(), TvHelper.getAppPackage());
        params.put(AppConfig.getBrandKey(), TvHelper.getBrand());
        params.put(AppConfig.getSdkKey(), "" + Build.VERSION.SDK_INT);
        params.put(AppConfig.getModeKey(), TvHelper.getQualitySetting());
        addCommonParams(params);
        logFn.run();
        AuthManager.sendRequest(context, AppConfig.getSuggestSourceUrl(), params, callback);
    }

    /**
     * Null or empty values for the first three arguments are replaced by "default". The remaining
     * arguments are not placed in the request.
     */
    public static void getAdInfo(Context context, String platform, String lang, String country, String deviceId, String osVersion, String manufacturer, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("contentType", platform == null || platform.length() == 0 ? "default" : platform);
        params.put("contentId", lang == null || lang.length() == 0 ? "default" : lang);
        params.put("nodeIds", country == null || country.length() == 0 ? "default" : country);
        // The target is the "key_host_ads" preference itself, read twice. When it is empty, no
        // request is made: ChannelPlayer.adsLoaded is set to true instead and the callback is not
        // called from here.
        if (TvHelper.getPrefString("key_host_ads", "").length() > 0) {
            AuthManager.sendRequest(context, TvHelper.getPrefString("key_host_ads", ""), params, callback);
        } else {
            ChannelPlayer.adsLoaded = true;
        }
    }

    public static void checkFcmToken(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getCompetitionsUrl(), params, callback);
    }

    /**
     * A non-null userInfo map is filled in place, so the caller's map gains "userAgent" and
     * "contentType" entries. A null map is replaced by a new one.
     */
    public static void getAdInfo2(Context context, String platform, HashMap<String, String> userInfo, ResponseCallback callback) {
        if (userInfo == null) {
            userInfo = new HashMap<>();
        }
        userInfo.put("userAgent", TvHelper.getUserAgent(context));
        userInfo.put("contentType", platform == null || platform.length() == 0 ? "default" : platform);
        // Uses the same "key_host_ads" check as getAdInfo: no host means adsLoaded is set to true
        // and nothing is sent.
        if (TvHelper.getPrefString("key_host_ads", "").length() > 0) {
            AuthManager.sendRequest(context, TvHelper.getPrefString("key_host_ads", ""), userInfo, callback);
        } else {
            ChannelPlayer.adsLoaded = true;
        }
    }

    /**
     * Sends the type under "idCompetition" to the matches URL; getRankingList sends the same key
     * to the league-standing URL.
     */
    public static void getListOfMatches(Context context, String type, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("idCompetition", type);
        AuthManager.sendRequest(context, AppConfig.getMatchesUrl(), params, callback);
    }

    /**
     * Same content-id, code and duration keys as reportVideoWatchedForId, with the duration as a
     * decimal string, sent to the bank-link URL.
     */
    public static void getScheduleForChannel2(Context context, String channel, String code, int duration, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getContentIdKey(), channel);
        params.put(AppConfig.getCodeKey(), code);
        params.put(AppConfig.getDurationKey(), "" + duration);
        AuthManager.sendRequest(context, AppConfig.getBankLinkUrl(), params, callback);
    }

    public static void getRankingList(Context context, String type, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("idCompetition", type);
        AuthManager.sendRequest(context, AppConfig.getLeagueStandingUrl(), params, callback);
    }

    /**
     * The page becomes a decimal string next to the Android id, sent to the bank-link money URL.
     */
    public static void getListMessage(Context context, int page, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getPageKey(), "" + page);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        AuthManager.sendRequest(context, AppConfig.getBankLinkMoneyUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the feedback-list URL.
     */
    public static void fetchFeedbackList(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getFeedbackListUrl(), params, callback);
    }

    /**
     * Only "page" is always sent. "recommId", "vodId" and "menuId" are each added only when
     * non-empty, so page 1 with all three null sends just "page"="1". It uses the retrying send
     * with the flag false. The int-first fetchRecommendations forwards here.
     */
    public static void checkRecommendationList(Context context, int page, String id, String code, String query, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        if (id != null && id.length() > 0) {
            params.put("recommId", id);
        }
        if (code != null && code.length() > 0) {
            params.put("vodId", code);
        }
        if (query != null && query.length() > 0) {
            params.put("menuId", query);
        }
        AuthManager.sendRequestWithRetry(context, AppConfig.getExploreUrl(), params, callback, false);
    }

    /**
     * Sends planId and timePlanName to the payment-methods URL.
     */
    public static void informPlan(Context context, String planId, String timePlanName, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("planId", planId);
        params.put("timePlanName", timePlanName);
        AuthManager.sendRequest(context, AppConfig.getPaymentMethodsUrl(), params, callback);
    }

    /**
     * The load argument is not sent; the home URL is requested with empty parameters through the
     * retrying send with the flag true. fetchMenuDetail forwards here.
     */
    public static void getCategories(Context context, boolean load, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequestWithRetry(context, AppConfig.getHomeUrl(), params, callback, true);
    }

    /**
     * The path is the v1 channels URL plus channelId, "/programs/" and programId, with no suffix
     * after the program id.
     */
    public static void reportProgramChange(Context context, String channelId, String programId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getChannelsV1Url() + channelId + "/programs/" + programId, params, callback);
    }

    public static void reportUsage2(Context context, String sessionId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // "" + sessionId sends the text "null" when sessionId is null, instead of leaving the key
        // out.
        params.put(AppConfig.getSessionKey(), "" + sessionId);
        AuthManager.sendRequest(context, AppConfig.getSearchCommandUrl(), params, callback);
    }

    /**
     * The signature order is otp, type, Android id and device name, then the secret value. type is
     * sent under the username key and otp under the action key. checkSignatureAction passes phone,
     * action and sendMode into type, otp and otpType.
     */
    public static void checkLinkActive22(Context context, String type, String otp, String otpType, ResponseCallback callback) {
        Vector<String> parts = new Vector<>();
        parts.add(otp);
        parts.add(type);
        parts.add(TvHelper.getAndroidId(context));
        parts.add(TvHelper.getDeviceName());
        parts.add(AppConfig.getSignatureSecret());
        String signature = TvHelper.joinAmpersand(parts);
        ChannelPlayer.log("checkSignature: " + signature + ", deviceName: " + TvHelper.getDeviceName() + ", phone: " + type + ", action: " + otp);
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.getUsernameKey(), type);
        params.put(AppConfig.getActionKey(), otp);
        // otpType.length() is called without a null check, so callers pass an empty string to
        // leave the send-mode key out.
        if (otpType.length() > 0)
            params.put(AppConfig.getSendModeKey(), otpType);
        params.put(AppConfig.getAndroidIdKey(), TvHelper.getAndroidId(context));
        params.put(AppConfig.getDeviceNameKey(), TvHelper.getDeviceName());
        params.put(AppConfig.getSignatureKey(), signature);
        addCommonParams(params);
        AuthManager.sendRequestWithBytes(context, AppConfig.getOtpSendUrl(), params, callback, null, true);
    }

    /**
     * Each LoadRequest becomes a child object holding a data object with its URL under the id key,
     * plus its timeout and retries.
     */
    public static void refactor2(Context context, Vector<LoadRequest> batch, ResponseCallback callback) {
        JsonObject root = new JsonObject("{}");
        for (LoadRequest loadRequest : batch) {
            JsonObject childNode = new JsonObject("{}");
            JsonObject dataNode = new JsonObject("{}");
            dataNode.put(AppConfig.getIdKey(), loadRequest.getUrl());
            childNode.put(AppConfig.getDataKey(), dataNode);
            childNode.put(AppConfig.getTimeoutKey(), loadRequest.getTimeout());
            childNode.put(AppConfig.getRetriesKey(), loadRequest.getRetries());
            // Children are keyed by their URL, so the request's URL appears both as the key and
            // inside the data object.
            root.put(loadRequest.getUrl(), childNode);
        }
        HashMap<String, String> params = new HashMap<>();
        // The whole tree is sent as one string parameter under the queue key, not as separate
        // fields.
        params.put(AppConfig.getQueueKey(), root.toString());
        AuthManager.sendRequest(context, AppConfig.getListQueueUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the plans URL; fetchRecommendedList forwards here.
     */
    public static void checkRecommended(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getPlansUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the TV-event URL.
     */
    public static void listTv(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getTvEventUrl(), params, callback);
    }

    /**
     * Sends planId to the time-plans URL; fetchPlanDetail forwards here.
     */
    public static void getListOfPlanByPlanId(Context context, String id, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("planId", id);
        AuthManager.sendRequest(context, AppConfig.getTimePlansUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the money-info URL.
     */
    public static void bestList(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getMoneyInfoUrl(), params, callback);
    }

    /**
     * Sends an empty parameter map to the user-me URL.
     */
    public static void getFeaturedList(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getUserMeUrl(), params, callback);
    }

    /**
     * The channel list that every live play loads first (ChannelCache.loadChannels): the v2
     * channels collection.
     */
    public static void fetchTopList(Context context, ResponseCallback callback) {
        // Requests the bare v2 channels URL with no parameters; listTracks uses the same base URL
        // and extends it with channel and program path segments.
        HashMap<String, String> params = new HashMap<>();
        AuthManager.sendRequest(context, AppConfig.getChannelsV2Url(), params, callback);
    }

    /**
     * The notification list of the settings screen.
     */
    public static void fetchRecords(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty map to the same notification-list URL that fetchUsageHistory calls with
        // an id.
        AuthManager.sendRequest(context, AppConfig.getNotificationListUrl(), params, callback);
    }

    /**
     * Ends the session of one of the account's devices. Devices are named by their Android id,
     * which is sent under the Android id key.
     */
    public static void fetchSetting(Context context, String deviceId, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Goes through sendGetRequest to the remove-session URL, the same kind of send that
        // getBalance2 uses for the logout URL.
        params.put(AppConfig.getAndroidIdKey(), deviceId);
        AuthManager.sendGetRequest(context, AppConfig.getRemoveSessionUrl(), params, callback);
    }

    /**
     * The debug-mode test scenarios, opened in the test player.
     */
    public static void requestDebugSource(Context context, ResponseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty parameter map to the debug-scenarios URL.
        AuthManager.sendRequest(context, AppConfig.getDebugScenariosUrl(), params, callback);
    }

    // Names the screens use for the builders above.
    public static void checkOrderStatus(Context context, String mac, ResponseCallback callback) { checkDataStatus(context, mac, callback); }
    /**
     * phone, action and sendMode land in checkLinkActive22's type, otp and otpType, so they are
     * sent under the username, action and send-mode keys.
     */
    public static void checkSignatureAction(Context context, String phone, String action, String sendMode, ResponseCallback callback) { checkLinkActive22(context, phone, action, sendMode, callback); }
    public static void checkTransaction(Context context, String transId, ResponseCallback callback) { cancelOrder(context, transId, callback); }
    public static void createOrder(Context context, String phone, String otp, String token, String planCode, ResponseCallback callback) { postOrder(context, phone, otp, token, planCode, callback); }
    /**
     * Argument order matches getOrderPayMethodNCrossWithData: planId, timePlanName, methodId, then
     * price.
     */
    public static void createPayment(Context context, String planId, String timePlanName, String methodId, float price, ResponseCallback callback) { getOrderPayMethodNCrossWithData(context, planId, timePlanName, methodId, price, callback); }
    public static void fetchAdvertisements(Context context, ResponseCallback callback) { fetchPopup(context, callback); }
    public static void fetchAppConfig(Context context, ResponseCallback callback) { checkRemoteScripts(context, callback); }
    public static void fetchById(Context context, String id, ResponseCallback callback) { verifyReportEvent(context, id, callback); }
    public static void fetchCategories(Context context, ResponseCallback callback) { listTopCategories(context, callback); }
    public static void fetchFlight(Context context, String flId, ResponseCallback callback) { getFlight(context, flId, callback); }
    public static void fetchMenuDetail(Context context, boolean load, ResponseCallback callback) { getCategories(context, load, callback); }
    public static void fetchNodeRecommendations(Context context, String nodeId, boolean autoPlay, int page, String recommId, ResponseCallback callback) { fetchRecommendations(context, nodeId, autoPlay, page, recommId, callback); }
    /**
     * Shares its name with the (String, boolean, int, String) overload above; Java picks between
     * them by argument types, and this int-first one calls checkRecommendationList.
     */
    public static void fetchRecommendations(Context context, int page, String recommId, String vodId, String menuId, ResponseCallback callback) { checkRecommendationList(context, page, recommId, vodId, menuId, callback); }
    public static void fetchPlanDetail(Context context, String planId, ResponseCallback callback) { getListOfPlanByPlanId(context, planId, callback); }
    public static void fetchRecommendedList(Context context, ResponseCallback callback) { checkRecommended(context, callback); }
    public static void fetchVodComments(Context context, String vodId, ResponseCallback callback) { fetchVideoCommentForId(context, vodId, callback); }
    public static void fetchVodDetail(Context context, String vodId, ResponseCallback callback) { getVideoForId(context, vodId, callback); }
    public static void fetchVodExtras(Context context, String vodId, ResponseCallback callback) { checkFavoriteVOD(context, vodId, callback); }
    public static void fetchVodType(Context context, String vodId, ResponseCallback callback, Runnable logFn) { checkVideoForId(context, vodId, callback, logFn); }
    /**
     * Identical to fetchVodType; both send the same type-"1" source request for the given vodId.
     */
    public static void fetchVodSource(Context context, String vodId, ResponseCallback callback, Runnable logFn) { checkVideoForId(context, vodId, callback, logFn); }
    /**
     * Passes ChannelPlayer::noop because checkVideoForId runs logFn unconditionally and needs a
     * non-null Runnable.
     */
    public static void fetchVodSource(Context context, String vodId, ResponseCallback callback) { checkVideoForId(context, vodId, callback, ChannelPlayer::noop); }
    /**
     * The androidId is passed into getBalance2, which sends it through sendGetRequest to the
     * logout URL.
     */
    public static void logout(Context context, String androidId, ResponseCallback callback) { getBalance2(context, androidId, callback); }
    public static void noOpReport(Context context, String code, int status, ResponseCallback callback) { logRemoteScriptStatus(context, code, status, callback); }
    public static void reportVodHistory(Context context, String vodId, String parentId, String totalDuration, int episode, int current, ResponseCallback callback) { recordVideoHistory(context, vodId, parentId, totalDuration, episode, current, callback); }
    public static void requestChannelSource(Context context, String channelId, String mode, String tracker, ResponseCallback callback, Runnable logFn) { checkLastMode(context, channelId, mode, tracker, callback, logFn); }
    public static void requestLastChannel(Context context, String channelId, String timeAt, ResponseCallback callback, Runnable logFn) { registerDevice2(context, channelId, timeAt, callback, logFn); }
    public static void requestLoginCode(Context context, String password, ResponseCallback callback) { checkOTPLogin(context, password, callback); }
    /**
     * phone becomes getOrder's token (sent under the username key), password its input, and otpId
     * its optional OTP.
     */
    public static void submitFeedback(Context context, String phone, String password, String otpId, ResponseCallback callback) { getOrder(context, phone, password, otpId, callback); }
    public static void submitOrder(Context context, String phone, String otp, String token, String planCode, ResponseCallback callback) { reportOrderInfo(context, phone, otp, token, planCode, callback); }
    /**
     * token and otp pass through in the same order; requestOTP then sends otp under the token key
     * and token under the request-token key.
     */
    public static void verifyOtp(Context context, String token, String otp, ResponseCallback callback) { requestOTP(context, token, otp, callback); }
}
