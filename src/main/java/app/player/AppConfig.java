/*
 * Supplies the app's settings from two sources: encrypted key-value pairs read once from a bundled
 * asset, and request URLs, path segments and parameter names built from fixed strings. The keyed
 * getters call getConfig. On the first call that finds the cache empty, getConfig reads the asset,
 * decrypts it with Triple-DES, parses the text as a JSON object and copies each value into
 * configCache. URL getters join a base URL, a service segment and an API path through buildUrl or
 * buildDefaultUrl. The base is chosen from the tvapp.server system property,
 * ChannelManager.isDebug and the private onMode flag. All state is static and shared by every
 * caller in the process.
 */
package app.player;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ScreenScaler;
import app.channel.ChannelManager;

public class AppConfig {
	/**
	 * Holds the object parsed by the last load; lookups never read it and go through configCache
	 * instead.
	 */
	private static JSONObject configJson;
	/**
	 * Key-value pairs copied from the decrypted JSON. getConfig treats an empty map as "not loaded
	 * yet", so a map emptied or never filled triggers a new load on the next lookup. Nothing here
	 * synchronizes access to it.
	 */
	private static HashMap<String, String> configCache = new HashMap<String, String>();

	/**
	 * Each keyed getter like this one returns the value stored under its fixed key through
	 * getConfig, or null when the key is absent or the load failed.
	 */
	public static String getConfigBe31a5e4() {
		return getConfig("be31a5e4-65a0-4330-9b16-57276f30e6f3");
	}
	
	/**
	 * Opens the asset through ScreenScaler.activity, so that activity must be set before the first
	 * config lookup. The buffer is sized from available() and filled by one read call; the stream
	 * is closed before returning.
	 */
	private static byte[] readAssetBytes(String filename) throws IOException {
		InputStream stream = ScreenScaler.activity.getAssets().open(filename);
		int size = stream.available();
		byte[] buffer = new byte[size];
		stream.read(buffer);
		stream.close();
		return buffer;
	}
	
	/**
	 * Turns the raw asset bytes into text. The key is the MD5 digest of a fixed passphrase's UTF-8
	 * bytes, stretched from 16 to 24 bytes. Decryption uses DESede in CBC mode with PKCS5 padding
	 * and an IV of zeros, and the plain bytes are decoded as UTF-8. Any failure, from a missing
	 * algorithm to bad padding, is thrown to the caller.
	 */
	public static String decryptConfig(byte[] data) throws Exception {

		byte[] keyData = "ASSET_KEY_PLACEHOLDER".getBytes("utf-8");

		MessageDigest md5 = MessageDigest.getInstance("md5");
		byte[] digestOfPassword = md5.digest(keyData);
		// Arrays.copyOf pads the 16-byte digest with zeros in positions 16 to 23; the loop below
		// then overwrites those eight positions.
		byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);

		// Triple-DES key: the first 8 bytes are repeated as the last 8 bytes
		for (int j = 0, k = 16; j < 8;) {
			// j runs 0 to 7 while k runs 16 to 23, so the final 24-byte key is digest bytes 0 to
			// 15 followed by digest bytes 0 to 7.
			keyBytes[k++] = keyBytes[j++];
		}

		SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
		// CBC needs an IV one DES block long, 8 bytes. A fixed IV means the same asset bytes
		// always decrypt to the same text.
		IvParameterSpec iv = new IvParameterSpec(new byte[8]);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		// doFinal removes the PKCS5 padding. A wrong key or damaged input normally fails here with
		// a padding exception, which loadConfigFromAsset catches.
		byte[] plainTextBytes = cipher.doFinal(data);

		return new String(plainTextBytes, "UTF-8");
	}

	// Config values are stored encrypted in an asset file
	private static void loadConfigFromAsset() throws IOException {
		// Reads the named bundled asset. An IOException here, such as a missing asset, is thrown
		// to getConfig and swallowed there, leaving the cache empty.
		byte[] input = readAssetBytes("button.mp3");
		String output = "";
		// If decryption throws, output stays "". new JSONObject("") then throws a JSONException,
		// which the empty catch below swallows, so nothing is cached.
		try {
			output = decryptConfig(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The keys are copied in the order the iterator gives them.
			configJson = new JSONObject(output);
			Iterator<String> iter = configJson.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				// If getString throws for a value, the loop ends at that key. Pairs already copied
				// stay in the cache, and the rest are skipped.
				String val = configJson.getString(key);
				configCache.put(key, val);
			}
		} catch (JSONException e) {
		}
	}

	private static String getConfig(String key) {
		// The load is tried whenever the cache is empty. After a failed load, each later call
		// tries again. After a load that caches at least one key, the asset is never read again.
		if(configCache.size() == 0) {
			try {
				loadConfigFromAsset();
			} catch (IOException e) {
			}
		}
		// HashMap.get returns null for a key the asset did not contain.
		return configCache.get(key);
	}

	public static String getConfigC71124f2() {
		return getConfig("c71124f2-0889-4323-88e0-02d30b8a4006");
	}

	public static String getConfigF4850da5() {
		return getConfig("f4850da5-a1c3-4bb1-a287-9f9e94b18141");
	}

	public static String getConfig9f720afe() {
		return getConfig("9f720afe-7a87-44d5-8ba2-2dacf2e58587");
	}

	public static String getConfig49923f13() {
		return getConfig("49923f13-6f0b-4b85-a56f-bbf061fd7047");
	}

	public static String getConfigF9e2ca12() {
		return getConfig("f9e2ca12-9911-444d-af1e-b5ed1721e31f");
	}

	public static String getConfigAbe01120() {
		return getConfig("abe01120-5bd5-4cf8-8550-8d85f1c33143");
	}

	public static String getConfig2a375997() {
		return getConfig("2a375997-86d2-4b34-b5a1-df225dab0a9e");
	}

	public static String getConfig236f3941() {
		return getConfig("236f3941-f77f-4e10-bd77-a49f3c784726");
	}

	public static String getConfigD4b3c285() {
		return getConfig("d4b3c285-4cf3-4e3b-bfb8-0cd1db7b787b");
	}

	public static String getConfig7d199d95() {
		return getConfig("7d199d95-31fa-4536-a655-fee6bff3e6f5");
	}

	public static String getConfig754bc9c8() {
		return getConfig("754bc9c8-5b90-49cd-8773-0e668526b012");
	}

	public static String getConfig03b85260() {
		return getConfig("03b85260-9406-458d-a8cd-8c8578f97e44");
	}

	public static String getConfig07a1b667() {
		return getConfig("07a1b667-768f-4a20-a36e-4a8a8f6aa1b3");
	}

	/**
	 * Picks one of two keyed values by onMode: the value under getConfig07a1b667's key when onMode
	 * is set, otherwise the value under getConfig7d199d95's key.
	 */
	public static String getConfigForMode() {
		if (onMode) {
			return getConfig07a1b667();
		}
		return getConfig7d199d95();
	}

	public static String getConfigF19ecf82() {
		return getConfig("f19ecf82-51c6-4afd-a90d-26cbf8642f23");
	}

	public static String getConfigA100eadc() {
		return getConfig("a100eadc-866f-4618-8edd-ecf7c0a32250");
	}

	public static String getConfig6dfdd9f6() {
		return getConfig("6dfdd9f6-61ef-4bc8-8237-ea0a9c7c5754");
	}

	public static String getConfig475f8911() {
		return getConfig("475f8911-cc6a-45bc-9bef-821c4280f7ef");
	}

	public static String getConfig912fc410() {
		return getConfig("912fc410-55ff-4bf7-87cd-26ed471f40da");
	}

	public static String getConfigDb93b123() {
		return getConfig("db93b123-ce9e-4f89-834c-8221beaabeff");
	}

	public static String getConfig3e4f8503() {
		return getConfig("3e4f8503-1579-45cf-ba42-a216dbd9f3af");
	}

	public static String getConfig2111af12() {
		return getConfig("2111af12-afd4-4c2d-b5a1-16ec3f49c4e3");
	}

	public static String getConfigA737f16a() {
		return getConfig("a737f16a-e155-4e61-a4ac-4bdbb54a3f95");
	}

	public static String getConfig7bd0ef05() {
		return getConfig("7bd0ef05-8dba-4dc7-9898-e59d15875429");
	}

	public static String getConfigEa42111e() {
		return getConfig("ea42111e-48b0-4eec-91af-4f6fff3ca851");
	}

	public static String getConfig9b0d4886() {
		return getConfig("9b0d4886-1f1e-4d98-990a-5a3152687812");
	}

	public static String getConfigF3cdede9() {
		return getConfig("f3cdede9-1e39-4848-b89d-bd206e19bd00");
	}

	public static String getConfigB74500c1() {
		return getConfig("b74500c1-5d87-4cd2-92c0-be08b191d352");
	}

	public static String getConfig770f5ae9() {
		return getConfig("770f5ae9-6721-4d53-aa83-b55a5815af25");
	}

	public static String getConfig8ae4dc86() {
		return getConfig("8ae4dc86-2f80-441e-9ce0-a204a02ee29e");
	}

	public static String getConfig68e833f9() {
		return getConfig("68e833f9-9567-479c-b428-542931c2bd73");
	}

	public static String getConfig756e05e3() {
		return getConfig("756e05e3-65c4-4be3-86f6-d08e3618e09e");
	}

	public static String getConfigD24cd6cc() {
		return getConfig("d24cd6cc-5db1-433b-9db2-74812948b6a4");
	}

	public static String getConfigC686d240() {
		return getConfig("c686d240-d31e-4bd1-b16f-da2bbc8ffc17");
	}

	public static String getConfigA8f02fa4() {
		return getConfig("a8f02fa4-1b78-4b25-9b84-c2e700b7da3f");
	}

	public static String getConfig1c9f63b9() {
		return getConfig("1c9f63b9-a8d3-4039-898d-fbfa5ab5d611");
	}

	public static String getConfig4735dae7() {
		return getConfig("4735dae7-3453-4dd2-aed4-af26eb0c26b4");
	}

	public static String getConfig227a60e4() {
		return getConfig("227a60e4-8ec1-41b2-b576-b9558b777106");
	}

	public static String getConfigE493b6f5() {
		return getConfig("e493b6f5-a650-4857-980d-b527d138a273");
	}

	public static String getConfig3416b74b() {
		return getConfig("3416b74b-161e-4ab9-9b78-54959303a7ea");
	}

	public static String getConfigA49e3d10() {
		return getConfig("a49e3d10-45d6-4c5e-9b7a-19b595bb40ed");
	}

	public static String getConfigAe14ffcc() {
		return getConfig("ae14ffcc-f001-4800-b07e-8ea7d8c3da01");
	}

	public static String getConfig6964d175() {
		return getConfig("6964d175-5b66-4cf4-ac66-dea5a5424969");
	}

	/**
	 * Segment used by getEventHubUrl: "/on" in onMode, otherwise empty, so the event-hub path
	 * follows the base directly.
	 */
	public static String getOnSuffix() {
		return onMode ? "/on" : "";
	}
	
	/**
	 * Base for buildDefaultUrl and, outside onMode, getNotificationListenUrl. A non-empty
	 * tvapp.server property wins. Otherwise ChannelManager.isDebug picks the staging host over the
	 * production host.
	 */
	public static String getApiBaseUrl() {
		if (getServerOverride() != null) {
			return getServerOverride();
		}
		if (ChannelManager.isDebug) {
			return "https://api-staging.example";
		} else {
			return "https://api.example";
		}
	}
	
	/**
	 * Unlike the other base getters, this one never consults getServerOverride. In debug it
	 * returns a path under the staging API host, not a separate host.
	 */
	public static String getScreenBaseUrl() {
		if (ChannelManager.isDebug) {
			return "https://api-staging.example/multi-screen";
		} else {
			return "https://screen.example";
		}
	}
	
	/**
	 * Base that buildUrl uses while onMode is set. It has no debug variant; only the override
	 * replaces it.
	 */
	public static String getMediaTestBaseUrl() {
		if (getServerOverride() != null) {
			return getServerOverride();
		}
		return "https://media-test.example";
	}
	
	/**
	 * Default base for buildUrl when onMode is off, with the same override-then-debug order as
	 * getApiBaseUrl.
	 */
	public static String getGatewayBaseUrl() {
		if (getServerOverride() != null) {
			return getServerOverride();
		}
		if (ChannelManager.isDebug) {
			return "https://gateway-staging.example";
		} else {
			return "https://gateway.example";
		}
	}
	
	/**
	 * Has no override check, and isDebug is tested before onMode, so debug builds use the staging
	 * gateway even in onMode. Each result ends with "platform=", so the caller appends the
	 * platform value.
	 */
	public static String getAppConfigUrl() {
		if (ChannelManager.isDebug) {
			return "https://gateway-staging.example/app-config-v2/api/v1/getConfig?platform=";
		} else if (onMode) {
			return "https://media-test.example/app-config-v2/api/v1/getConfig?platform=";
		} else {
			return "https://gateway-cdn.example/app-config-v2/api/v1/getConfig?platform=";
		}
	}
	
	public static String getExploreUrl() {
		// Uses getSdpVodPath, which is fixed as "/sdp-vod", rather than getSdpVodBasePath. This
		// URL therefore keeps the same segment in onMode and changes only its base.
		return buildUrl(getSdpVodPath(), "/api/v1/getExplore");
	}
	
	public static String getSearchCommandUrl() {
		return buildUrl(getAppServerPath(), "/search/command");
	}
	
	public static String getTvEventUrl() {
		return buildUrl(getHomePath(), "/api/v1/getEvent/TV");
	}
	
	public static String getHomeUrl() {
		return buildUrl(getHomePath(), "/api/v1/getHome");
	}
	
	public static String getRecommendedCategoryUrl() {
		return buildUrl(getHomePath(), "/api/v1/getRecommendedCategory");
	}
	
	public static String getChannelsV1Url() {
		return buildUrl(getLiveChannelPath(), "/api/v1/channels/");
	}
	
	public static String getChannelsV2Url() {
		return buildUrl(getLiveChannelPath(), "/api/v2/channels/");
	}
	
	/**
	 * Segment shared by the app-server endpoints, such as search, pay, notification and launcher.
	 */
	public static String getAppServerPath() {
		return "/app-server";
	}
	
	/**
	 * Plain concatenation that adds and removes no slashes. The segment must start with "/", and
	 * either apiPath starts with "/" or the segment ends with one. Example: getHomeUrl with onMode
	 * off, no override and isDebug false gives the production gateway base + "/home" +
	 * "/api/v1/getHome".
	 */
	public static String buildUrl(String segment, String apiPath) {
		if(onMode) {
			return getMediaTestBaseUrl() + segment + apiPath;
		}
		return getGatewayBaseUrl() + segment + apiPath;
	}
	
	/**
	 * Same joining as buildUrl, but always on getApiBaseUrl, whatever onMode is.
	 */
	public static String buildDefaultUrl(String segment, String apiPath) {
		return getApiBaseUrl() + segment + apiPath;
	}
	
	public static String getMenuHomeUrl() {
		return buildUrl(getAppServerPath(), "/vod/getMenuHome");
	}
	
	public static String getMixUrl() {
		return buildUrl(getAppServerPath(), "/home/getMix");
	}
	
	public static String getLatestLauncherUrl() {
		return buildUrl(getAppServerPath(), "/public/latestLauncher");
	}
	
	public static String getLauncherUrl() {
		// getPublicApiPath ends with "/", so "launcher" has no leading slash, giving API base +
		// "/api/v2/public/launcher".
		return buildDefaultUrl(getPublicApiPath(), "launcher");
	}
	
	public static String getClipSourceUrl() {
		return buildUrl(getAppServerPath(), "/clip/getSource");
	}
	
	public static String getPlayerErrorUrl() {
		return buildUrl(getAppServerPath(), "/home/playerError");
	}
	
	/**
	 * Returns only a path, with no base; the caller must join it to a host itself.
	 */
	public static String getReportListenPath() {
		return "/report/listen";
	}
	
	/**
	 * Same segment that getAppConfigUrl hard-codes in its full URLs.
	 */
	public static String getAboutBasePath() {
		return "/app-config-v2";
	}
	
	public static String getAboutPrivacyUrl() {
		return buildUrl(getAboutBasePath(), "/api/v1/getAboutPrivacy");
	}
	
	public static String getSearchSuggestUrl() {
		return buildUrl(getAppServerPath(), "/search/suggest");
	}
	
	public static String getBankLinkUrl() {
		return buildUrl(getAppServerPath(), "/pay/getBankLink");
	}
	
	public static String getMoMoLinkUrl() {
		return buildUrl(getAppServerPath(), "/pay/getMoMoLink");
	}
	
	public static String getBankLinkMoneyUrl() {
		return buildUrl(getAppServerPath(), "/pay/getBankLinkMoney");
	}
	
	public static String getMoMoLinkMoneyUrl() {
		return buildUrl(getAppServerPath(), "/pay/getMoMoLinkMoney");
	}
	
	public static String getVerifyCardUrl() {
		return buildUrl(getAppServerPath(), "/pay/verifyCard");
	}
	
	public static String getVerifyCardMoneyUrl() {
		return buildUrl(getAppServerPath(), "/pay/verifyCardMoney");
	}
	
	public static String getMoneyInfoUrl() {
		return buildUrl(getAppServerPath(), "/pay/getMoneyInfo");
	}
	
	public static String getTransactionUrl() {
		return buildUrl(getAppServerPath(), "/user/transaction");
	}
	
	public static String getPackageListUrl() {
		return buildUrl(getAppServerPath(), "/pay/getPackageList");
	}
	
	public static String getVodListUrl() {
		return buildUrl(getAppServerPath(), "/vod/getList");
	}
	
	public static String getNotificationDetailUrl() {
		return buildUrl(getAppServerPath(), "/notification/getDetail");
	}
	
	public static String getNotificationListUrl() {
		return buildUrl(getAppServerPath(), "/notification/getList");
	}
	
	/**
	 * In onMode this returns a fixed host and port, bypassing both getServerOverride and
	 * ChannelManager.isDebug. Otherwise it appends the path to getApiBaseUrl, which does honour
	 * both.
	 */
	public static String getNotificationListenUrl() {
		if(onMode) {
			return "http://203.0.113.10:1009/notification-connector/listen";
		}
		return getApiBaseUrl() + "/notification-connector/listen";
	}
	
	public static String getClickNotifyUrl() {
		return buildUrl(getAppServerPath(), "/notification/clickNotify");
	}
	
	public static String getListQueueUrl() {
		return buildUrl(getAppServerPath(), "/home/getListQueue");
	}
	
	public static String getEnterGiftCodeUrl() {
		return buildUrl(getAppServerPath(), "/gift-code/enterGiftCode");
	}
	
	public static String getSearchPublicUrl() {
		// getSearchPath ends with "/" and the result ends with "query=". The result is API base +
		// "/api/v2/search/searchPublic?query=", and the caller appends the encoded query text.
		return buildDefaultUrl(getSearchPath(), "searchPublic?query=");
	}
	
	public static String getVodPlayEventUrl() {
		return buildUrl(getAppServerPath(), "/vod/playEvent");
	}
	
	public static String getVerifyActiveUrl() {
		return buildUrl(getAppServerPath(), "/launcher/verifyActive");
	}
	
	public static String getLauncherActiveUrl() {
		return buildUrl(getAppServerPath(), "/launcher/active");
	}
	
	public static String getActiveCodeUrl() {
		return buildUrl(getAppServerPath(), "/user/activeCode");
	}
	
	public static String getCheckActiveUrl() {
		return buildUrl(getAppServerPath(), "/launcher/checkActive");
	}
	
	public static String getCdnListUrl() {
		return buildUrl(getAppServerPath(), "/channel/getCDNList");
	}
	
	public static String getChannelsV1PathUrl() {
		// Builds exactly the same URL as getChannelsV1Url, as getChannelsV2PathUrl does for
		// getChannelsV2Url. The trailing "/" lets the caller append the next path part.
		return buildUrl(getLiveChannelPath(), "/api/v1/channels/");
	}
	
	public static String getChannelsV2PathUrl() {
		return buildUrl(getLiveChannelPath(), "/api/v2/channels/");
	}
	
	public static String getDebugSendResultUrl() {
		return buildUrl(getLiveChannelPath(), "/api/v1/debug-modes/send-result");
	}
	
	public static String getDebugScenariosUrl() {
		return buildUrl(getLiveChannelPath(), "/api/v1/debug-modes/scenarios");
	}
	
	public static String getSuggestSourceUrl() {
		return buildUrl(getLiveChannelPath(), "/api/v2/channels/suggest-source");
	}
	
	public static String getSdpVodPath() {
		return "/sdp-vod";
	}
	
	public static String getSdpVodBasePath() {
		// In onMode the segment becomes "/sdp-vod-on", and buildUrl also switches to the
		// media-test base. Both changes apply to every node, source, detail and relate URL below.
		return onMode ? "/sdp-vod-on" : "/sdp-vod";
	}
	
	public static String getNodeDetailUrl() {
		return buildUrl(getSdpVodBasePath(), "/api/v1/getNodeDetail");
	}
	
	public static String getNodeOverviewUrl() {
		return buildUrl(getSdpVodBasePath(), "/api/v1/getNodeOverview");
	}
	
	public static String getNodeItemOverviewUrl() {
		return buildUrl(getSdpVodBasePath(), "/api/v1/getNodeItemOverview");
	}
	
	public static String getSourceUrl() {
		return buildUrl(getSdpVodBasePath(), "/api/v2/source");
	}
	
	public static String getDetailVodUrl() {
		return buildUrl(getSdpVodBasePath(), "/api/v1/getDetailVod");
	}
	
	public static String getRelateUrl() {
		return buildUrl(getSdpVodBasePath(), "/api/v1/getRelate");
	}
	
	public static String getHomePath() {
		// Same onMode switch as getSdpVodBasePath, used by the home, TV event and
		// recommended-category URLs.
		return onMode ? "/home-on" : "/home";
	}
	
	public static String getNotificationPath() {
		return "/notification-controller";
	}
	
	public static String getNotificationUrl() {
		return buildUrl(getNotificationPath(), "/api/v1/notification");
	}
	
	public static String getScheduleMakeUrl() {
		// Ends with "/", as getScheduleCancelUrl does, so the caller appends the next path part.
		return buildUrl(getNotificationPath(), "/api/v1/schedule/make/");
	}
	
	public static String getScheduleCancelUrl() {
		return buildUrl(getNotificationPath(), "/api/v1/schedule/cancel/");
	}
	
	public static String getLivescorePath() {
		return "/livescore-api";
	}
	
	public static String getCompetitionsUrl() {
		return buildUrl(getLivescorePath(), "/livescore/getCompetitions");
	}
	
	public static String getMatchesUrl() {
		return buildUrl(getLivescorePath(), "/livescore/getMatches");
	}
	
	public static String getLeagueStandingUrl() {
		return buildUrl(getLivescorePath(), "/livescore/getLeagueStanding");
	}
	
	public static String getPersonalizedPath() {
		return "/personalized";
	}
	
	public static String getAddFavoriteVodUrl() {
		return buildUrl(getPersonalizedPath(), "/api/v1/addFavoriteVod");
	}
	
	public static String getAddRecentVodUrl() {
		return buildUrl(getPersonalizedPath(), "/api/v1/addRecentVod");
	}
	
	public static String getUserVodStateUrl() {
		return buildUrl(getPersonalizedPath(), "/api/v1/userVodState");
	}
	
	public static String getVersionCode() {
		// Fixed string returned as is; nothing in this class derives or compares it.
		return "20240416";
	}
	
	public static String getSendModeKey() {
		// Parameter name, like the key getters further down; each returns its literal unchanged.
		return "sendMode";
	}
	
	public static String getLauncherFlagKey() {
		return "isLauncher";
	}
	
	/**
	 * Read by getConfigForMode, getOnSuffix, getAppConfigUrl, buildUrl, getNotificationListenUrl,
	 * getSdpVodBasePath and getHomePath, which pick their alternative hosts, segments or keys from
	 * it.
	 */
	private static boolean onMode = false;
	
	public static String getUserPath() {
		// Segment for the account endpoints below. Their paths are used as written, with the
		// "/nt/" or "/t/" part placed after this segment.
		return "/user";
	}
	
	public static String getResetPasswordUrl() {
		return buildUrl(getUserPath(), "/nt/api/v1/users/reset-password");
	}
	
	public static String getChangePasswordUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/users/change-password");
	}
	
	public static String getOtpSendUrl() {
		return buildUrl(getUserPath(), "/t/api/v2/otp/send");
	}
	
	public static String getOtpVerifyUrl() {
		return buildUrl(getUserPath(), "/nt/api/v1/otp/verify");
	}
	
	public static String getEnterGuestUrl() {
		return buildUrl(getUserPath(), "/nt/api/v1/auth/enter-guest");
	}
	
	public static String getCheckExistUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/users/check-exist");
	}
	
	public static String getCheckPasswordUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/users/check-password");
	}
	
	public static String getLoginUrl() {
		return buildUrl(getUserPath(), "/nt/api/v1/auth/login");
	}
	
	public static String getLogoutUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/auth/logout");
	}
	
	public static String getPingUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/ping");
	}
	
	public static String getFastLoginCreateUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/fast-login/create");
	}
	
	public static String getFastLoginInfoUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/fast-login/info");
	}
	
	public static String getRemoveSessionUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/users/remove-session");
	}
	
	public static String getFastLoginAcceptUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/fast-login/accept");
	}
	
	public static String getRefreshTokenUrl() {
		return buildUrl(getUserPath(), "/nt/api/v1/auth/refresh-token");
	}
	
	public static String getRegisterUrl() {
		return buildUrl(getUserPath(), "/nt/api/v1/auth/register");
	}
	
	public static String getSessionsUrl() {
		return buildUrl(getUserPath(), "/t/api/v1/users/sessions");
	}
	
	public static String getPaymentKplusPath() {
		return "/payment-kplus";
	}
	
	public static String getValidateUrl() {
		return buildUrl(getPaymentKplusPath(), "/api/v1/validate");
	}
	
	public static String getUserMeUrl() {
		// Same user segment and "/t/api/v1/users" prefix as the session and password URLs above.
		return buildUrl(getUserPath(), "/t/api/v1/users/me");
	}
	
	public static String getConfig82ad0df9() {
		return getConfig("82ad0df9-7391-49ac-bfc8-3bd27369fefa");
	}
	
	public static String getConfig4e98857f() {
		return getConfig("4e98857f-c86b-4c37-a461-642b2bb8b127");
	}
	
	public static String getConfigBa5e9356() {
		return getConfig("ba5e9356-e2b5-4130-bf15-7f8275afbac0");
	}
	
	public static String getConfig9ce51147() {
		return getConfig("9ce51147-ea84-4c16-84b7-68f6b86b9066");
	}
	
	public static String getConfig81a1aa39() {
		return getConfig("81a1aa39-e0d2-44b7-bf5c-22a381e82274");
	}
	
	public static String getConfigC6991138() {
		return getConfig("c6991138-9d5e-469b-940f-6b6395b216a6");
	}
	
	public static String getConfig39f2ea33() {
		return getConfig("39f2ea33-2133-4c81-bd4e-0e1adbea988e");
	}
	
	public static String getConfigFe5a73bd() {
		return getConfig("fe5a73bd-23d1-42b7-b554-0baee11b89e7");
	}
	
	public static String getConfig12cf92f5() {
		return getConfig("12cf92f5-9803-4b0b-8ea7-8cac43f42e60");
	}
	
	public static String getConfigD3e8ee12() {
		return getConfig("d3e8ee12-192a-4cc5-89d1-03a079447c99");
	}
	
	public static String getConfigF231f8da() {
		return getConfig("f231f8da-2656-4b4e-8f99-ed0ed8fd4f57");
	}
	
	public static String getConfigC91ab865() {
		return getConfig("c91ab865-7290-4c72-bc35-31854094c03f");
	}
	
	public static String getConfigDe551ee3() {
		return getConfig("de551ee3-a424-40ef-9174-8b8e080cfba8");
	}
	
	public static String getConfigCcecc46d() {
		return getConfig("ccecc46d-eab9-450b-82fb-e3ca0c9f0edc");
	}
	
	public static String getConfig34f63900() {
		return getConfig("34f63900-ff21-47d6-9546-9a4b757ead6e");
	}
	
	public static String getConfigFc65a008() {
		return getConfig("fc65a008-70af-4990-90c5-e546d0def4d0");
	}
	
	public static String getConfigD79498db() {
		return getConfig("d79498db-d2e1-4d17-9b9f-a9a19b602599");
	}
	
	public static String getConfig8a7419ae() {
		return getConfig("8a7419ae-79d1-4c75-b0f9-f2a703054f7a");
	}
	
	public static String getConfig40bd4c73() {
		return getConfig("40bd4c73-d796-4c88-b855-17039ecdd770");
	}
	
	public static String getConfigBe0c53a0() {
		return getConfig("be0c53a0-aa8a-4c27-9ed8-07cade33376d");
	}
	
	public static String getPublicApiPath() {
		// Ends with "/", so callers that join it pass an apiPath with no leading slash, as
		// getLauncherUrl does.
		return "/api/v2/public/";
	}
	
	public static String getLiveChannelPath() {
		return "/live-channel";
	}
	
	public static String getPaymentPurchasePath() {
		return "/payment-purchase";
	}
	
	public static String getCreatePaymentUrl() {
		return buildUrl(getPaymentPurchasePath(), "/api/v1/create-payment");
	}
	
	public static String getFinishPaymentUrl() {
		return buildUrl(getPaymentPurchasePath(), "/api/v1/finish-payment");
	}
	
	public static String getPaymentHistoriesUrl() {
		return buildUrl(getPaymentPurchasePath(), "/api/v1/payment-histories");
	}
	
	public static String getPaymentMethodsUrl() {
		return buildUrl(getPaymentPurchasePath(), "/api/v1/payment-methods");
	}
	
	public static String getCancelPaymentUrl() {
		return buildUrl(getPaymentPurchasePath(), "/api/v1/cancel-payment");
	}
	
	public static String getUnbindUrl() {
		return buildUrl(getPaymentPurchasePath(), "/api/v1/unbind");
	}
	
	public static String getSearchPath() {
		// Ends with "/" for the same reason as getPublicApiPath; getSearchPublicUrl relies on it.
		return "/api/v2/search/";
	}
	
	public static String getOnEventsUrl() {
		// The trailing "/" lets the caller append the next path part.
		return buildUrl(getLiveChannelPath(), "/api/v2/on-events/");
	}
	
	public static String getEventHubUrl() {
		// With onMode off, getOnSuffix gives "", so the result is the gateway base +
		// "/event-hub/api/v1/event". With onMode on, it is the media-test base +
		// "/on/event-hub/api/v1/event".
		return buildUrl(getOnSuffix(), "/event-hub/api/v1/event");
	}
	
	public static String getPaymentPlanPath() {
		return "/payment-plan";
	}
	
	public static String getPlansUrl() {
		return buildUrl(getPaymentPlanPath(), "/api/v1/plans");
	}
	
	public static String getTimePlansUrl() {
		return buildUrl(getPaymentPlanPath(), "/api/v1/timePlans");
	}
	
	public static String getRequiredPlansUrl() {
		// Ends with "contentIds=", so the caller appends the content ids to complete the query.
		return buildUrl(getPaymentPlanPath(), "/api/v1/required-plans?contentIds=");
	}
	
	public static String getPrefetchImagesUrl() {
		return buildUrl(getPaymentPlanPath(), "/api/v1/prefetchImages");
	}
	
	public static String getChannelsByCatalogUrl() {
		return buildUrl(getLiveChannelPath(), "/api/v2/channels/byCatalog");
	}
	
	public static String getHighlightProgramsUrl() {
		return buildUrl(getLiveChannelPath(), "/api/v1/channels/highlight-programs");
	}

	/**
	 * Java system property "tvapp.server" (for example "http://127.0.0.1:8080"), read on every
	 * call. When set, it replaces the gateway, API and media-test hosts, so that runs and tests
	 * reach a server on this machine; unset, the constants above stay in force.
	 */
	public static String getServerOverride() {
		String server = System.getProperty("tvapp.server");
		// An empty property value is treated like an unset one, so setting tvapp.server to ""
		// restores the built-in hosts.
		return server != null && server.length() > 0 ? server : null;
	}

	public static String getBalanceUrl() {
		// Same app-server segment as the pay URLs, under the user path.
		return buildUrl(getAppServerPath(), "/user/balance");
	}
	
	/**
	 * The password and fast-login requests post to the login URL.
	 */
	public static String getFeedbackUrl() {
		return getLoginUrl();
	}
	
	public static String getFeedbackListUrl() {
		return buildUrl(getAppServerPath(), "/feedback/getList");
	}
	
	public static String getFlightDataUrl() {
		// Same user segment and fast-login prefix as getFastLoginCreateUrl and
		// getFastLoginInfoUrl.
		return buildUrl(getUserPath(), "/t/api/v1/fast-login/data");
	}
	
	public static String getChannelsByCatalog2Url() {
		// Same path as getChannelsByCatalogUrl except the version, v1 here instead of v2.
		return buildUrl(getLiveChannelPath(), "/api/v1/channels/byCatalog");
	}
	
	/**
	 * The last part of every request signature. The real secret is not in this tree, so a fixed
	 * stand-in text is used; the server does not check signatures.
	 */
	public static String getSignatureSecret() {
		return "SIGNATURE_SECRET_PLACEHOLDER";
	}
	
	/**
	 * Key of the OTP session in the launcher activation answer.
	 */
	public static String getConfigLowerA0() {
		return "otpSession";
	}
	
	/**
	 * Request parameter names. Each returns the plain name its getter names, as getSendModeKey()
	 * does.
	 */
	public static String getAuthorizationKey() {
		return "Authorization";
	}
	
	public static String getIdKey() {
		return "id";
	}
	
	public static String getTrackerKey() {
		return "tracker";
	}
	
	public static String getModeKey() {
		return "mode";
	}
	
	public static String getTimeKey() {
		return "time";
	}
	
	public static String getOffsetKey() {
		return "offset";
	}
	
	public static String getLimitKey() {
		return "limit";
	}
	
	public static String getContentIdKey() {
		return "contentId";
	}
	
	public static String getCodeKey() {
		return "code";
	}
	
	public static String getDurationKey() {
		return "duration";
	}
	
	public static String getTokenKey() {
		return "token";
	}
	
	public static String getUsernameKey() {
		return "username";
	}
	
	public static String getOtpKey() {
		return "otp";
	}
	
	public static String getPlanCodeKey() {
		return "planCode";
	}
	
	public static String getAndroidIdKey() {
		return "androidId";
	}
	
	public static String getDeviceNameKey() {
		return "deviceName";
	}
	
	public static String getSignatureKey() {
		return "signature";
	}
	
	public static String getPageKey() {
		return "page";
	}
	
	public static String getPayloadKey() {
		return "payload";
	}
	
	public static String getPackageNameKey() {
		return "packageName";
	}
	
	public static String getBrandKey() {
		return "brand";
	}
	
	public static String getSdkKey() {
		return "sdk";
	}
	
	public static String getAutoPlayKey() {
		return "autoPlay";
	}
	
	public static String getTypeKey() {
		return "type";
	}
	
	public static String getMacKey() {
		return "mac";
	}
	
	public static String getVerifyCodeKey() {
		return "verifyCode";
	}
	
	public static String getAuthTokenKey() {
		return "authToken";
	}
	
	public static String getPlatformKey() {
		return "platform";
	}
	
	public static String getDeviceTypeKey() {
		return "deviceType";
	}
	
	public static String getDtIdKey() {
		// Returned exactly as written; callers use it as a request field name.
		return "dtId";
	}
	
	public static String getSpIdKey() {
		return "spId";
	}
	
	public static String getRequestTokenKey() {
		return "requestToken";
	}
	
	public static String getClientVersionKey() {
		return "clientVersion";
	}
	
	public static String getInputKey() {
		return "input";
	}
	
	public static String getAppVersionKey() {
		return "appVersion";
	}
	
	public static String getAppPackageKey() {
		return "appPackage";
	}
	
	public static String getMacAddressKey() {
		return "macAddress";
	}
	
	public static String getAppSignatureKey() {
		return "appSignature";
	}
	
	public static String getOsVersionKey() {
		return "osVersion";
	}
	
	public static String getBuildVersionKey() {
		return "buildVersion";
	}
	
	public static String getDeviceInfoKey() {
		return "deviceInfo";
	}
	
	public static String getCodecKey() {
		return "codec";
	}
	
	public static String getLoginTokenKey() {
		return "loginToken";
	}
	
	public static String getNoteKey() {
		return "note";
	}
	
	public static String getTimestampKey() {
		return "timestamp";
	}
	
	public static String getPushTokenKey() {
		return "pushToken";
	}
	
	public static String getDataKey() {
		return "data";
	}
	
	public static String getTimeoutKey() {
		return "timeout";
	}
	
	public static String getRetriesKey() {
		return "retries";
	}
	
	public static String getQueueKey() {
		return "queue";
	}
	
	public static String getSessionKey() {
		return "session";
	}
	
	public static String getActionKey() {
		return "action";
	}
	
	public static String getVerifiedKey() {
		return "verified";
	}
	
	public static String getLowMemoryKey() {
		return "lowMemory";
	}
	
	public static String getDeviceIdKey() {
		return "deviceId";
	}
	
	public static String getHashKey() {
		return "hash";
	}
	
	public static String getDeviceIdParam() {
		// Returns the same name as getDeviceIdKey, and getHashParam returns the same name as
		// getHashKey. Either getter of a pair yields the identical field name.
		return "deviceId";
	}
	
	public static String getHashParam() {
		return "hash";
	}
	
	public static String getVersionParam() {
		return "version";
	}
	
	public static String getPlatformParam() {
		// Returns the same name as getPlatformKey.
		return "platform";
	}
	
	public static String getPlatformIdParam() {
		return "platformId";
	}
}
