/*
 * Caches the channel list fetched by ApiRequests.fetchTopList for five minutes and answers channel
 * lookups from it. loadChannels fills channelGroups from the favourite and regular groups,
 * flattens them into channels with duplicate ids dropped, and sorts that list by pressedIndex; the
 * navigation helpers depend on that order. Each requestChannel* method first calls loadChannels,
 * then looks the channel up, fetches its playable source or the last watched channel, copies
 * cached fields onto the response and hands it to the caller's callback. A shared instance comes
 * from getInstance, while a static list of timed keys answers containsValidEntry separately from
 * the cache.
 */
package app.channel;

import android.content.Context;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;

import java.util.HashMap;
import java.util.Vector;

public class ChannelCache {
    // cache duration is 5 minutes
    private long cacheDurationMs  = 5L * 60L * 1000L;

    /**
     * Public and static, so it survives resetInstance; every successful fetch in loadChannels
     * clears it.
     */
    public  static HashMap<String, JsonObject> entries = new HashMap<String, JsonObject>();
    private Vector<String> channelIds;
    private Vector<ChannelGroup> channelGroups;
    /**
     * Flattened channel list built by loadChannels, with one entry per distinct id, sorted
     * ascending by pressedIndex; every lookup below scans it linearly.
     */
    private Vector<JsonObject> channels;
    /**
     * Callbacks waiting on the fetch in flight; a non-empty list means a fetch has started and has
     * not yet answered.
     */
    private Vector<ResponseCallback> pendingCallbacks;
    /**
     * The regular channels group array from the last fetch; it is returned to callers on a cache
     * hit and tested by needsRefresh. It stays null until a response carries that array, which
     * keeps needsRefresh true.
     */
    private JsonObject channelsData = null;
    /**
     * Ids already added to channels during the current rebuild, used only to detect duplicates.
     */
    private Vector<String> uniqueIds;
    /**
     * Counts fetches answered with code 200 across all instances; it is static, so resetInstance
     * does not zero it.
     */
    private static int fetchCount = 0;

    /**
     * Keys with their own expiry, kept apart from the channel cache and from any instance.
     */
    private static Vector<TimedEntry> timedEntries = new Vector<TimedEntry>();

    /**
     * Appends without checking for an existing key, so the same key can be present several times
     * with different expiries; the clock starts now, in the TimedEntry constructor.
     */
    public static void addTimedEntry(String key, long duration) {
        timedEntries.add(new TimedEntry(key, duration));

    }

    /**
     * Walks from the end so that removing an expired entry does not shift the entries still to be
     * visited. Pruning stops at the first valid match because the method returns there; with [A
     * expired, B valid], a query for B returns true at index 1 and A stays. An entry exactly
     * durationMs old still counts as valid, since the test is strictly greater.
     */
    public static boolean containsValidEntry(String key) {
        for (int i = timedEntries.size() - 1; i >= 0; i --) {
            if (System.currentTimeMillis() - timedEntries.get(i).timestamp > timedEntries.get(i).durationMs) {
                timedEntries.remove(i);
            } else if (timedEntries.get(i).key.equals(key)) {
                return true;
            }
        }
        return  false;
    }

    /**
     * The next getInstance call builds a fresh cache with empty lists and no pending callbacks;
     * static state such as timedEntries, entries and fetchCount is kept.
     */
    public static void resetInstance() {
        _instance = null;
    }

    // Names ChannelPlayer uses for members of this class.
    public static boolean isPackageOwned(String packageId) { return containsValidEntry(packageId); }
    /**
     * Same behaviour as requestChannelById, under a second name.
     */
    public void requestChannel(String channelId, ResponseCallback callback) { requestChannelById(channelId, callback); }

    /**
     * Drops every timed key, valid or expired.
     */
    public static void clearTimedEntries() {
        timedEntries.clear();
    }

    public static int getFetchCount() {
        return fetchCount;
    }

    private static ChannelCache _instance = null;
    /**
     * Creates the shared instance on the first call and again after resetInstance.
     */
    public static ChannelCache getInstance() {
        if (_instance == null) {
            _instance = new ChannelCache();
        }

        return _instance;
    }

    /**
     * Public, so instances besides the shared one can be made; each owns its own lists but shares
     * the static fields.
     */
    public ChannelCache() {
        channelIds = new Vector<String>();
        channelGroups = new Vector<ChannelGroup>();
        channels = new Vector<JsonObject>();
        pendingCallbacks = new Vector<ResponseCallback>();
        uniqueIds = new Vector<String>();
    }

    /**
     * Time of the last successful fetch; it is 0 until then, and resetFetchTime sets it back to 0.
     */
    private long lastFetchTime = 0;
    /**
     * True when no channel array is cached, when it is empty, or when more than cacheDurationMs
     * has passed since lastFetchTime; a fetch at t followed by a call at t + 300,001 ms gives
     * true.
     */
    public boolean needsRefresh() {
        return channelsData == null || channelsData.length() == 0 || System.currentTimeMillis() - lastFetchTime > cacheDurationMs;
    }

    /**
     * Relies on channels being sorted ascending by pressedIndex, so scanning from the end finds
     * the nearest lower index first. With indexes [1, 5, 9], 6 gives the channel at 5, while 1
     * finds nothing lower and wraps to the last channel, at 9. Returns null only when the cache is
     * empty.
     */
    public String getPreviousChannelId(int pressedIndex) {
        for (int i = channels.size() - 1; i >= 0; i--) {
            if (channels.get(i).getInt("pressedIndex") < pressedIndex) {
                return channels.get(i).getString("id");
            }
        }
        if (channels.size() > 0) return channels.get(channels.size() - 1).getString("id");
        return  null;
    }

    /**
     * Returns the pressedIndex of the first channel with this id, or 0 when the id is not cached;
     * callers cannot tell that 0 apart from a channel whose pressedIndex is 0.
     */
    public int getPressedIndex(String id) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getString("id").equals(id)) {
                return channels.get(i).getInt("pressedIndex");
            }
        }
        return  0;
    }

    /**
     * Returns the live list rather than a copy; the next successful fetch clears and refills it.
     */
    public Vector<ChannelGroup> getGroups() {
        return channelGroups;
    }

    /**
     * Returns the logo of the first channel with a matching id, or an empty string when none
     * matches.
     */
    public String getLogo(String id) {
        ChannelPlayer.log("checkCacheChannel: " + channels);
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getString("id").equals(id)) {
                return channels.get(i).getString("logo");
            }
        }
        return "";
    }

    /**
     * Mirror of getPreviousChannelId: returns the first channel in ascending order whose
     * pressedIndex is above the given one. With [1, 5, 9], 5 gives 9 and 9 wraps to the channel at
     * 1; the result is null only when the cache is empty.
     */
    public String getUpChannelId(int pressedIndex) {

        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getInt("pressedIndex") > pressedIndex) {
                ChannelPlayer.log("getupchannel: " + String.valueOf(channels.get(i)));
                return channels.get(i).getString("id");
            }
        }
        if (channels.size() > 0) {
            ChannelPlayer.log("getupchannel: " + channels.get(0).getString("id"));
            return channels.get(0).getString("id");
        }
        return null;
    }

    /**
     * Always goes through loadChannels so the list is current before the lookup. When the load
     * fails, the caller's callback is not called; loading is hidden and an error is shown unless
     * the code is 401. On success there are three paths: an empty id restores the last watched
     * channel, a cached id fetches its source with cached fields copied on, and an unknown id
     * fetches its source with placeholder fields.
     */
    public void requestChannelById(final String channelId, final ResponseCallback callback) {
        loadChannels(ScreenScaler.activity, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject json) {
                ChannelPlayer.hideLoading();
                // Only code 200 proceeds; any other code from loadChannels falls through to the
                // error handling at the end.
                if (code == 200) {
                    // no id given: restore the last watched channel
                    if (channelId.length() == 0) {
                        // Both prefs are rewritten by the response handler below, so each restore
                        // sends what the previous one saved; when no time is saved, the current
                        // time in milliseconds is sent.
                        String lastChannelId = TvHelper.getPrefString("channelLast", "");
                        String timeAt = TvHelper.getPrefString("timeAt", "" + System.currentTimeMillis());
                        ApiRequests.requestLastChannel(ScreenScaler.activity, lastChannelId, timeAt, new ResponseCallback() {
                            @Override
                            public void onResponse(boolean lastSuccess, int lastCode, ResponseInfo lastInfo, JsonObject result) {
                                result.toString();
                                // Prefs and decoration change only for a 200 that carries a data
                                // object; otherwise result is passed on unchanged.
                                if (lastCode == 200 && result.getObject("data") != null) {
                                    String resultId = result.getObject("data").getString("channelId");
                                    // Type 2 responses also move the saved timeAt forward, to the
                                    // server's timeServer when present and otherwise to the local
                                    // clock.
                                    if (result.has("type") && result.getInt("type") == 2) {
                                        TvHelper.savePrefGlobal("timeAt",
                                                result.has("timeServer") ? result.getString("timeServer")
                                                : "" + System.currentTimeMillis());
                                    }
                                    // The saved id and the cache lookup below both use
                                    // data.channelId.
                                    TvHelper.savePrefGlobal("channelLast", result.getObject("data").getString("channelId"));
                                    // Finds the returned channel in the cache so its cached fields
                                    // can be copied onto the response.
                                    int index = -1;
                                    for (int i = 0; i < channels.size(); i++) {
                                        if (channels.get(i).getString("id").equals(resultId)) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    // When the id is not cached, the response keeps only what the
                                    // server sent.
                                    if (index >= 0 && channels.size() > 0) {
                                        String id = channels.get(index).getString("id");
                                        String pressedIndex = channels.get(index).getString("pressedIndex");
                                        String title = channels.get(index).getString("title");
                                        String thumbnail = channels.get(index).getString("thumbnail");
                                        result.putString("id", id);
                                        result.putString("pressedIndex", pressedIndex);
                                        result.putString("title", title);
                                        result.putString("sourceId", "");
                                        result.putString("thumbnail", thumbnail);
                                    }
                                }
                                // Called for every outcome of requestLastChannel, success or not,
                                // with that request's own code and result.
                                callback.onResponse(lastSuccess, lastCode, lastInfo, result);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        return;
                    }
                    // Linear search for the first cached channel with the requested id.
                    int index = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).getString("id").equals(channelId)) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        // Captured as final locals because the anonymous callback below reads
                        // them.
                        final String id = channels.get(index).getString("id");
                        final String pressedIndex = channels.get(index).getString("pressedIndex");
                        final String title = channels.get(index).getString("title");
                        final String thumbnail = channels.get(index).getString("thumbnail");
                        ChannelPlayer.log("checkDebugLog: " + channelId + " -- " + id);
                        // Requests the playable source with the stored auth token. The callback is
                        // forwarded whatever the source code is, with the cached id, pressedIndex,
                        // title and thumbnail written over the source response and sourceId
                        // emptied.
                        ApiRequests.requestChannelSource(ScreenScaler.activity, id, TvHelper.getAuthToken(), "", new ResponseCallback() {
                            @Override
                            public void onResponse(boolean sourceSuccess, int sourceCode, ResponseInfo sourceInfo, JsonObject source) {
                                ChannelPlayer.log("fRequestSource: " + source.toString());
                                source.putString("id", id);
                                source.putString("pressedIndex", pressedIndex);
                                source.putString("title", title);
                                source.putString("sourceId", "");
                                source.putString("thumbnail", thumbnail);
                                callback.onResponse(sourceSuccess, sourceCode, sourceInfo, source);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        return;
                    }
                    // channel not in cache: request it directly
                    ApiRequests.requestChannelSource(ScreenScaler.activity, channelId, TvHelper.getAuthToken(), "", new ResponseCallback() {
                        @Override
                        public void onResponse(boolean sourceSuccess, int sourceCode, ResponseInfo sourceInfo, JsonObject source) {
                            ChannelPlayer.log("fRequestSource: " + source.toString());
                            source.putString("id", channelId);
                            source.putInt("pressedIndex", -1);
                            source.putString("title", "TITLE");
                            source.putString("sourceId", "");
                            source.putString("thumbnail", "");
                            callback.onResponse(sourceSuccess, sourceCode, sourceInfo, source);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    return;
                }
                // Reached only when loadChannels did not return 200; a 401 gets no error display
                // here.
                ChannelPlayer.hideLoading();
                if (code != 401) {
                    ChannelPlayer.showError(json);
                }
            }
        });
    }

    /**
     * Like requestChannelById with an empty id, but the caller supplies the id and timeAt. The
     * result is decorated only when status is also 0. The Runnable handed to requestLastChannel
     * requests the ads for channelId before the request is sent.
     */
    public void requestChannelByIdFromHome(final String channelId, final String timeAt, final ResponseCallback callback) {
        // Unlike requestChannelById, a failed load shows an error dialog for every code, 401
        // included, and the caller's callback is not called.
        loadChannels(ScreenScaler.activity, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject json) {
                ChannelPlayer.hideLoading();
                ChannelPlayer.logLine("checkLastChannelFromHome 1: " + System.currentTimeMillis()/1000);
                ChannelPlayer.log("requestChannelByIdFromHome: " + success + ", " + code + ", " + channelId + ", " + json.toString());
                if (code == 200) {
                    // Loading is shown again for the last-channel request and hidden in its
                    // callback.
                    ChannelPlayer.showLoading();
                    ApiRequests.requestLastChannel(ScreenScaler.activity, channelId, timeAt, new ResponseCallback() {
                        @Override
                        public void onResponse(boolean lastSuccess, int lastCode, ResponseInfo lastInfo, JsonObject result) {
                            new StringBuilder().append(result.toString()).append("\ncode: ").append(lastCode);
                            ChannelPlayer.hideLoading();
                            // Besides a 200 with data, the body must also carry status 0; anything
                            // else is forwarded without decoration.
                            if (lastCode == 200 && result.has("status") && result.getInt("status") == 0 && result.getObject("data") != null) {
                                String lastChannelId = result.getObject("data").getString("channelId");
                                // The same timeAt and channelLast updates as in
                                // requestChannelById.
                                if (result.has("type") && result.getInt("type") == 2) {
                                    TvHelper.savePrefGlobal("timeAt",
                                            result.has("timeServer") ? result.getString("timeServer") : "" + System.currentTimeMillis());
                                }
                                TvHelper.savePrefGlobal("channelLast", result.getObject("data").getString("channelId"));
                                int index = -1;
                                for (int i = 0; i < channels.size(); i++) {
                                    ChannelPlayer.log("_cacheChannelData: " + channels.get(i).getString("id"));
                                    if (channels.get(i).getString("id").equals(lastChannelId)) {
                                        index = i;
                                        break;
                                    }
                                }
                                if (index >= 0 && channels.size() > 0) {
                                    String id = channels.get(index).getString("id");
                                    String pressedIndex = channels.get(index).getString("pressedIndex");
                                    String title = channels.get(index).getString("title");
                                    String thumbnail = channels.get(index).getString("thumbnail");
                                    result.putString("id", id);
                                    result.putString("pressedIndex", pressedIndex);
                                    result.putString("title", title);
                                    result.putString("sourceId", "");
                                    result.putString("thumbnail", thumbnail);
                                    ChannelPlayer.log("pressedIndex: " + pressedIndex);
                                }
                            }
                            ChannelPlayer.log("checkthumbnail: " + result);
                            // Forwarded on every outcome, decorated or not.
                            callback.onResponse(lastSuccess, lastCode, lastInfo, result);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            ChannelPlayer.fetchAds(ScreenScaler.activity, ChannelPlayer.adTypeChannel, channelId, "");
                        }
                    });
                    return;
                }
                ChannelPlayer.hideLoading();
                ChannelPlayer.showErrorDialog(json, null);
            }
        });
    }

    /**
     * The loop does not break, so the last channel with that pressedIndex wins. If none matches,
     * the callback gets a 404. Unlike the id lookups, this copies name and sourceId instead of
     * title.
     */
    public void requestChannelByIndex(final int pressedIndex, final ResponseCallback callback) {
        loadChannels(ScreenScaler.activity, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject json) {
                ChannelPlayer.hideLoading();
                ChannelPlayer.log("requestChannelByIndex: " + json.toString());
                if (code == 200) {
                    // index keeps the last match found; -1 means no channel has this pressedIndex.
                    int index = -1;
                    for (int i = 0; i < channels.size(); i++) {
                        if (channels.get(i).getInt("pressedIndex") == pressedIndex) {
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        final String id = channels.get(index).getString("id");
                        final String channelPressedIndex = channels.get(index).getString("pressedIndex");
                        final String name = channels.get(index).getString("name");
                        final String sourceId = channels.get(index).getString("sourceId");
                        final String thumbnail = channels.get(index).getString("thumbnail");
                        // The Runnable passed with this request asks fetchAds for channel ads for
                        // the matched id.
                        ApiRequests.requestChannelSource(ScreenScaler.activity, id, TvHelper.getAuthToken(), "", new ResponseCallback() {
                            @Override
                            public void onResponse(boolean sourceSuccess, int sourceCode, ResponseInfo sourceInfo, JsonObject source) {
                                source.putString("id", id);
                                source.putString("pressedIndex", channelPressedIndex);
                                source.putString("name", name);
                                source.putString("sourceId", sourceId);
                                source.putString("thumbnail", thumbnail);
                                callback.onResponse(sourceSuccess, sourceCode, sourceInfo, source);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                ChannelPlayer.fetchAds(ScreenScaler.activity, ChannelPlayer.adTypeChannel, id, "");
                            }
                        });
                    } else {
                        // The 404 is built here and carries the info and json from loadChannels,
                        // not a source response.
                        callback.onResponse(false, 404, info, json);
                    }
                } else {
                    // Any load that is not 200 shows an error, 401 included, and the callback is
                    // not called.
                    ChannelPlayer.showError(json);
                }
            }
        });
    }

    /**
     * Exchange sort, quadratic in the number of channels, ascending by pressedIndex. Removing j
     * before i keeps index i valid, and inserting item2 at i before item1 at j puts both back in
     * place, since j > i. For [3, 1, 2]: i=0 swaps with j=1 to give [1, 3, 2], then i=1 swaps with
     * j=2 to give [1, 2, 3]. Equal values are never swapped.
     */
    private void sortByPressedIndex() {
        for (int i = 0; i < channels.size(); i ++) {
            for (int j = i + 1; j < channels.size(); j ++) {
                if (channels.get(i).getInt("pressedIndex") > channels.get(j).getInt("pressedIndex")) {
                    JsonObject item1 = channels.get(i);
                    JsonObject item2 = channels.get(j);
                    channels.remove(j);
                    channels.remove(i);
                    channels.add(i, item2);
                    channels.add(j, item1);
                }
            }
        }
    }

    // init data to channel cache
    public void loadChannels(Context context, ResponseCallback callback) {
        // On a fresh cache the callback is answered at once with the cached channel array, not the
        // full response, and always with code 200.
        if (needsRefresh()) {
            // check if already fetching data
            if (pendingCallbacks.size() == 0) {
                pendingCallbacks.add(callback);
                ChannelPlayer.logLine("checkLastChannelFromHome 2: " + System.currentTimeMillis()/1000);
                ApiRequests.fetchTopList(context, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject json) {
                        ChannelPlayer.logLine("checkLastChannelFromHome 3: " + System.currentTimeMillis()/1000);
                        if (code == 200) {
                            ChannelPlayer.log("requestListChannel " + json);
                            fetchCount ++;

                            // Timestamp and lists are replaced only on 200; after a failure the
                            // previous data stays and the next loadChannels tries again.
                            lastFetchTime = System.currentTimeMillis();
                            channelGroups.clear();
                            entries.clear();
                            JsonObject obData = json.getObject("data");
                            if (obData != null) {
                                // This local channels shadows the field only inside this block;
                                // after the block, channels is the cached list again.
                                JsonObject channels = obData.getObject("favoriteChannels");
                                JsonObject another_channels = obData.getObject("channels");
                                // Favourite groups are added before regular groups, so when an id
                                // appears in both, the favourite copy is the one kept.
                                if (channels != null) {
                                    for (int i = 0; i < channels.length(); i ++) {
                                        ChannelGroup group = new ChannelGroup(channels.getItem(i));
                                        channelGroups.add(group);
                                    }
                                }
                                if (another_channels != null) {
                                    for (int i = 0; i < another_channels.length(); i ++) {
                                        ChannelGroup group = new ChannelGroup(another_channels.getItem(i));
                                        channelGroups.add(group);
                                    }
                                    // Only the regular groups are remembered for cache hits and
                                    // needsRefresh; a response with no regular channels leaves
                                    // channelsData as it was.
                                    channelsData = another_channels;
                                }
                            }

                            // prepare channel data
                            uniqueIds.clear();
                            // The list is rebuilt from scratch; duplicates across groups are
                            // skipped by id, keeping the first occurrence.
                            channels.clear();
                            for (int i = 0; i < channelGroups.size(); i++) {
                                for (int j = 0; j < channelGroups.get(i).getChannelCount(); j++) {
                                    JsonObject channel = channelGroups.get(i).getChannel(j);
                                    String channelId = channel.getString("id");
                                    boolean isDup = false;
                                    // Linear scan of the ids already taken, which makes the
                                    // rebuild quadratic in the number of channels.
                                    for (int k = 0; k < uniqueIds.size() && !isDup; k ++ ) {
                                        if (channelId.equals(uniqueIds.get(k))) {
                                            isDup = true;
                                        }
                                    }
                                    if (!isDup) {
                                        uniqueIds.add(channelId);
                                        channels.add(channel);
                                    }
                                }
                            }
                            ChannelPlayer.log("cacheChannelData: " + channels.toString());
                            // sort by pressed index
                            sortByPressedIndex();
                            ChannelPlayer.logLine("checkLastChannelFromHome 4: " + System.currentTimeMillis()/1000);
                            // Every queued callback, including the one that started the fetch,
                            // receives the full response.
                            for (int i = 0; i < pendingCallbacks.size(); i++) {
                                pendingCallbacks.get(i).onResponse(success, code, info, json);
                            }

                        } else {
                            for (int i = 0; i < pendingCallbacks.size(); i++) {
                                pendingCallbacks.get(i).onResponse(success, code, info, json);
                            }
                        }
                        // Cleared after both outcomes, so the next stale call starts a new fetch.
                        pendingCallbacks.clear();
                    }
                });
            } else {
                pendingCallbacks.add(callback);
            }
        } else {
            callback.onResponse(true, 200, null, channelsData);
        }
    }

    /**
     * Forces the next loadChannels to refetch, since needsRefresh then sees an age far above five
     * minutes.
     */
    public void resetFetchTime() {
        lastFetchTime = 0;
        ChannelPlayer.log("resetLastTime");
    }

    /**
     * A key with its own lifetime; timestamp is set at construction, and containsValidEntry
     * compares its age against durationMs.
     */
    static public class TimedEntry {
        private long timestamp = 0;
        private String key;
        private long durationMs;
        public TimedEntry(String key, long duration) {
            this.key = key;
            durationMs = duration;
            timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Inner, non-static class, so each group is tied to a ChannelCache instance; it holds one
     * group's channel objects in response order.
     */
    public class ChannelGroup {
        private String id = "";
        private String name = "";
        private Vector<JsonObject> channels = new Vector<JsonObject>();
        /**
         * Reads id, name and the channels array of one group object and keeps each channel object
         * in order.
         */
        public ChannelGroup(JsonObject obData) {
            id = obData.getString("id");
            name = obData.getString("name");
            JsonObject arrChannels = obData.getObject("channels");

            for (int i = 0; i < arrChannels.length(); i ++) {
                channels.add(arrChannels.getItem(i));
            }
        }

        public JsonObject getChannel(int idx) {
            return channels.get(idx);
        }

        public String getName() {
            return name;
        }

        public int getChannelCount() {
            return channels.size();
        }
    }
}
