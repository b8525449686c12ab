/*
 * Keeps a queue of server-sent notification popups, persisted as JSON in preferences, and shows
 * them one at a time through the ChannelPlayer handler. refreshRunnable fetches notice data, and
 * processNotice merges it into popupQueue, keeping each already-queued popup's showTimeAt,
 * stateGlobal and canShowInList. reorderPopups spaces banner popups (positions 2 and 4)
 * popupInterval apart, and saveQueue sorts, persists and updates the home badge. A successful
 * fetch calls postCheck, which runs showNextPopup; that picks the first popup eligible for the
 * current activity and posts it at its showTimeAt, never sooner than two seconds. popupQueue,
 * scheduleList and currentPopup are static, so every caller shares them.
 */
package com.talribex.sctv.tv.popup;

import android.view.View;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import res.ViewIds;
import com.talribex.sctv.tv.BuyPackageActivity;
import com.talribex.sctv.tv.HomeActivity;
import com.talribex.sctv.tv.LoginActivity;
import com.talribex.sctv.tv.PaymentActivity;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.PopupKeyActivity;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.tv.QrLoginActivity;
import com.talribex.sctv.view.BaseTextView;

import java.util.Vector;

public class PopupManager {
    /**
     * Created lazily by getInstance; the queue, schedule list and current popup are static rather
     * than held by this instance.
     */
    private static PopupManager instance;
    /**
     * Notification popups, each expected to carry id, position and showTimeAt. processNotice swaps
     * in a new Vector object, so a reference kept across a refresh goes stale.
     */
    private static Vector<JsonObject> popupQueue = new Vector<>();
    /**
     * Schedules from the latest response, also persisted under KEY_CACHE_SCHEDULE; processNotice
     * refills it only when the response contains schedules.
     */
    public static Vector<JsonObject> scheduleList = new Vector<>();
    /**
     * Last popup view created by a show task; dismissCurrent hides it according to its concrete
     * type and then clears it.
     */
    private static PopupView currentPopup = null;
    /**
     * Pending show task for one chosen popup, kept so it can be removed before another is posted.
     */
    private Runnable popupRunnable = null;
    /**
     * Gap in milliseconds between banner showTimeAt values; defaults to 600000 (ten minutes) and
     * is replaced by config.waitingNextTime seconds times 1000, so 10 becomes 10000.
     */
    private long popupInterval = 600000;
    /**
     * Delay before the next notice fetch: the waitNextNotificationTime preference in seconds times
     * 1000, so the default "300" gives 300000 ms; Integer.parseInt throws if the stored value is
     * not numeric.
     */
    private long refreshDelay = Integer.parseInt(TvHelper.getPrefString("waitNextNotificationTime", "300")) * 1000L;
    /**
     * Callback from requestRefresh, called once with the next fetch result and then cleared.
     */
    private ResponseCallback pendingCallback = null;
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // In launcher mode there is no fetch and no reschedule, so the refresh loop stops
            // until scheduleRefresh or requestRefresh posts this task again.
            if(ChannelPlayer.isLauncherMode()) return;
            // The request is asynchronous, so this callback usually runs after the scheduleRefresh
            // call at the end of run.
            ApiRequests.listChannels(ScreenScaler.activity, new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int code, ResponseInfo start, JsonObject res) {
                    ChannelPlayer.log("checkDataNoti: " + res);
                    // Only an HTTP 200 with a success body updates the queue and checks for a
                    // popup two seconds later; other outcomes re-read the preference delay and
                    // schedule the next fetch.
                    if (code == 200) {
                        if (ChannelPlayer.isSuccessResponse(res)) {
                            processNotice(res);
                            postCheck(2000);
                        } else {
                            refreshDelay = Integer.parseInt(TvHelper.getPrefString("waitNextNotificationTime", "300")) * 1000L;
                            scheduleRefresh(refreshDelay);
                        }
                    } else {
                        refreshDelay = Integer.parseInt(TvHelper.getPrefString("waitNextNotificationTime", "300")) * 1000L;
                        scheduleRefresh(refreshDelay);
                    }

                    // The pending caller gets the raw result whether or not the fetch succeeded.
                    if (pendingCallback != null) {
                        pendingCallback.onResponse(success, code, start, res);
                        pendingCallback = null;
                    }
                }
            });
            // Scheduling right after sending the request keeps the loop going even if no response
            // arrives; scheduleRefresh removes earlier postings first, so only one fetch stays
            // queued.
            refreshDelay = Integer.parseInt(TvHelper.getPrefString("waitNextNotificationTime", "300")) * 1000L;
            scheduleRefresh(refreshDelay);
        }
    };
    /**
     * Posted by postCheck; runs showNextPopup on the handler.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showNextPopup();
        }
    };

    /**
     * Collects the banner popups, sorts them by showTimeAt, then rewrites their times to start at
     * the first nonzero time and step by popupInterval. For example, with base T and a 600000
     * interval, they become T, T+600000 and T+1200000. The entries are written back into
     * popupQueue by id and the queue is saved.
     */
    private void reorderPopups() {
        Vector<JsonObject> bannerPopups = new Vector<>();
        for (int i = 0; i < popupQueue.size(); i++) {
            JsonObject popup = popupQueue.get(i);
            if (popup.getInt("position") == 2 || popup.getInt("position") == 4) {
                bannerPopups.add(popup);
            }
        }
        // Selection sort by swapping: for slot i, any later entry with a smaller time than the
        // current minimum is swapped in. Slots without showTimeAt are left unsorted.
        for (int i = 0; i < bannerPopups.size(); i++) {
            if (bannerPopups.get(i).has("showTimeAt")) {
                long minTime = bannerPopups.get(i).getLong("showTimeAt");
                for (int j = i; j < bannerPopups.size(); j++) {
                    long currentTime = bannerPopups.get(j).getLong("showTimeAt");
                    if (currentTime < minTime) {
                        JsonObject tmp = bannerPopups.get(i);
                        bannerPopups.set(i, bannerPopups.get(j));
                        bannerPopups.set(j, tmp);
                        minTime = currentTime;
                    }
                }
            }
            ChannelPlayer.log("checkShortPopup: " + (popupQueue.get(i).getLong("showTimeAt") - System.currentTimeMillis()) + " -- " + popupQueue.get(i) + " -- " + popupQueue.size());
        }
        // Picks the first banner with a nonzero showTimeAt as the base; if all are zero, firstIdx
        // stays 0 and the base is 0.
        int firstIdx = 0;
        for (int i = 0; i < bannerPopups.size(); i++) {
            if (bannerPopups.get(i).getLong("showTimeAt") != 0) {
                firstIdx = i;
                break;
            }
        }
        if (bannerPopups.size() > 0) {
            // Slot j gets base + j * popupInterval even if it sits before firstIdx. With two
            // zero-time banners, then one at T, the times become T, T+interval and T+2*interval.
            long firsTime = bannerPopups.get(firstIdx).getLong("showTimeAt");
            ChannelPlayer.log("checkTiii: " + (firsTime - System.currentTimeMillis()));
            for (int j = 0; j < bannerPopups.size(); j++) {
                JsonObject tmp = bannerPopups.get(j);
                tmp.putLong("showTimeAt", firsTime + j * popupInterval);
                ChannelPlayer.log("checkTiii: " + j + " -- " + tmp.getLong("showTimeAt") + " -- " + (tmp.getLong("showTimeAt") - System.currentTimeMillis()));
                bannerPopups.set(j, tmp);
            }
        }
        // Copies the retimed entries back into popupQueue by matching id; popups at other
        // positions keep their slots and times.
        for (int i = 0; i < popupQueue.size(); i++) {
            JsonObject popup = popupQueue.get(i);
            for (int k = 0; k < bannerPopups.size(); k++) {
                JsonObject sp = bannerPopups.get(k);
                if (sp.getString("id").equals(popup.getString("id"))) {
                    popupQueue.set(i, sp);
                }
            }
        }
        saveQueue();
    }

    /**
     * True only when matchesTargets passes and the current time is inside
     * fromTimeline..toTimeline, both given in seconds; a missing or zero bound leaves that side
     * open.
     */
    private boolean isInTimeline(JsonObject popup) {
        boolean res = matchesTargets(popup);
        ChannelPlayer.log("checkShowBannerInStreams: " + res);
        if (res) {
            if (popup.has("toTimeline") && popup.getLong("toTimeline") > 0 && System.currentTimeMillis() > popup.getLong("toTimeline") * 1000L) {
                return false;
            }
            if (popup.has("fromTimeline") && popup.getLong("fromTimeline") > 0 && System.currentTimeMillis() < popup.getLong("fromTimeline") * 1000L) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Decides whether a popup applies to what PlayerActivity is playing. A popup with no contents,
     * or whose contents is not a non-empty array, always applies. An exclude match in any content
     * entry rejects it. Otherwise the media type picks which content type to look for: 1 or 1001
     * uses type 1, 3 uses type 4, and any other uses types 2 or 3. The first content of that type
     * decides: no includes or an empty includes list accepts, otherwise a listed id must match. If
     * no content has that type, the popup is rejected.
     */
    private boolean matchesTargets(JsonObject popup) {
        ChannelPlayer.log("checkMediaId: " + PlayerActivity.getID() + " -- " + PlayerActivity.getNodeId());
        if (!popup.has("contents")) return true;
        JsonObject contents = popup.getObject("contents");
        if (contents.isArray() && contents.length() > 0) {
            for (int j = 0; j < contents.length(); j++) {
                JsonObject content = contents.getObjectAt(j);
                if (content.has("excludes")) {
                    JsonObject excludes = content.getObject("excludes");
                    for (int i = 0; i < excludes.length(); i++) {
                        // The node id is tested with contains, so an exclude of "12" also rejects
                        // node id "312"; the item id and parent id must match exactly.
                        if (excludes.getStringAt(i).equals(PlayerActivity.getID()) ||
                                PlayerActivity.getNodeId().contains(excludes.getStringAt(i)) || excludes.getStringAt(i).equals(PlayerActivity.getParentId())
                        ) return false;
                    }
                }
            }

            if (PlayerActivity.getMediaType() == 1 || PlayerActivity.getMediaType() == 1001) {
                for (int j = 0; j < contents.length(); j++) {
                    JsonObject content = contents.getObjectAt(j);
                    if (content.has("type") && content.getInt("type") == 1) {
                        if (content.has("includes")) {
                            JsonObject includes = content.getObject("includes");
                            if (includes.length() > 0) {
                                for (int i = 0; i < includes.length(); i++) {
                                    if (includes.getStringAt(i).equals(PlayerActivity.getID())) return true;
                                }
                                return false;
                            } else {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            } else if (PlayerActivity.getMediaType() == 3) {
                for (int j = 0; j < contents.length(); j++) {
                    JsonObject content = contents.getObjectAt(j);
                    if (content.has("type") && content.getInt("type") == 4) {
                        if (content.has("includes")) {
                            JsonObject includes = content.getObject("includes");
                            if (includes.length() > 0) {
                                for (int i = 0; i < includes.length(); i++) {
                                    if (includes.getStringAt(i).equals(PlayerActivity.getID())) return true;
                                }
                                return false;
                            } else {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                for (int j = 0; j < contents.length(); j++) {
                    JsonObject content = contents.getObjectAt(j);
                    if (content.has("type") && (content.getInt("type") == 3 || content.getInt("type") == 2)) {
                        if (content.has("includes")) {
                            JsonObject includes = content.getObject("includes");
                            if (includes.length() > 0) {
                                for (int i = 0; i < includes.length(); i++) {
                                    // Here an include may match the item id, the node id or the
                                    // parent id, and all three must match exactly.
                                    if (includes.getStringAt(i).equals(PlayerActivity.getID()) || includes.getStringAt(i).equals(PlayerActivity.getNodeId()) ||
                                            includes.getStringAt(i).equals(PlayerActivity.getParentId())
                                    ) return true;
                                }
                                return false;
                            } else {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the singleton on first use and, whenever the in-memory queue is empty, reloads it
     * from KEY_CACHE_NOTIFICATION (default empty data array), so an empty queue is re-read on
     * every call.
     */
    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        if (popupQueue.size() == 0) {
            String str = TvHelper.getPrefString("KEY_CACHE_NOTIFICATION", "{\"data\":[]}");
            JsonObject obj = new JsonObject(str);
            if (obj.has("data")) {
                JsonObject data = obj.getObject("data");
                for (int i = 0; i < data.length(); i++) {
                    popupQueue.add(data.getObjectAt(i));
                }
            }
        }
        return instance;
    }

    /**
     * Applies a fetched notice body: updates popupInterval from config, merges inApps into the
     * queue, and stores schedules. A body without data changes nothing.
     */
    private void processNotice(JsonObject res) {
        ChannelPlayer.log("processNotice " + res);
        if (!res.has("data")) {
            return;
        }
        JsonObject data = res.getObject("data");
        Vector<JsonObject> messages = popupQueue;
        if (data.has("config")) {
            JsonObject config = data.getObject("config");
            if (config.has("waitingNextTime")) {
                // The server gives seconds, and the value is stored in milliseconds.
                popupInterval = config.getInt("waitingNextTime") * 1000L;
            }
        }
        // First drops queued popups whose id no longer appears in inApps.
        if (data.has("inApps")) {
            JsonObject banners = data.getObject("inApps");
            for (int i = 0; i < messages.size(); i++) {
                boolean needRemove = true;
                for (int j = 0; j < banners.length(); j++) {
                    if (messages.get(i).getString("id").equals(banners.getObjectAt(j).getString("id"))) {
                        needRemove = false;
                        break;
                    }
                }
                if (needRemove) {
                    String tmpId = messages.get(i).getString("id");
                    for (int m = 0; m < popupQueue.size(); m++) {
                        if (tmpId.equals(popupQueue.get(m).getString("id"))) {
                            popupQueue.remove(m);
                            break;
                        }
                    }
                }
            }
            // Rebuilds the queue in server order and skips items without an id. A popup already
            // queued keeps its showTimeAt, stateGlobal and canShowInList. A new one starts now, or
            // at fromTimeline * 1000 when that is set, with stateGlobal 1 and canShowInList 0.
            Vector<JsonObject> list = new Vector<>();
            for (int i = 0; i < banners.length(); i++) {
                if (!banners.getObjectAt(i).has("id")) continue;
                JsonObject newItem = banners.getObjectAt(i);
                boolean hasOldVersion = false;
                int oldIdx = -1;
                for (int j = 0; j < popupQueue.size(); j++) {
                    if (popupQueue.get(j).getString("id").equals(newItem.getString("id"))) {
                        oldIdx = j;
                        hasOldVersion = true;
                        break;
                    }
                }
                long popupTime = System.currentTimeMillis();
                int stateGlobal = 1;
                int canShowInList = 0;
                if (hasOldVersion) {
                    popupTime = popupQueue.get(oldIdx).getLong("showTimeAt");
                    stateGlobal = popupQueue.get(oldIdx).getInt("stateGlobal");
                    canShowInList = popupQueue.get(oldIdx).getInt("canShowInList");
                } else {
                    if (newItem.has("fromTimeline") && newItem.getLong("fromTimeline") > 0) {
                        popupTime = newItem.getLong("fromTimeline") * 1000L;
                    }
                }
                newItem.putLong("showTimeAt", popupTime);
                newItem.putInt("stateGlobal", stateGlobal);
                newItem.putInt("canShowInList", canShowInList);
                list.add(newItem);
            }
            // The rebuilt list replaces the queue, and reorderPopups retimes the banners and
            // persists the result.
            popupQueue.clear();
            popupQueue = list;
            reorderPopups();
        } else {
            // Without inApps, only the persisted cache is emptied; the in-memory queue keeps its
            // popups.
            TvHelper.savePrefGlobal("KEY_CACHE_NOTIFICATION", "{\"data\":[]}");
        }

        // Schedules are stored wrapped as {"data": [...]} and copied into scheduleList. Without
        // schedules the cache is emptied, but scheduleList keeps its old entries.
        if (data.has("schedules")) {
            JsonObject statement = new JsonObject("{}");
            statement.putObject("data", data.getObject("schedules"));
            TvHelper.savePrefGlobal("KEY_CACHE_SCHEDULE", statement.toString());
            scheduleList.clear();
            for (int i = 0; i < data.getObject("schedules").length(); i++) {
                scheduleList.add(data.getObject("schedules").getObjectAt(i));
            }
        } else {
            TvHelper.savePrefGlobal("KEY_CACHE_SCHEDULE", "{\"data\":[]}");
        }
        ChannelPlayer.log("checkSchedule: " + TvHelper.getPrefString("KEY_CACHE_SCHEDULE", ""));
    }

    // Sample notification response; not read anywhere.
    private String sampleResponse = "{\n" +
            "    \"status\": 0,\n" +
            "    \"data\": {\n" +
            "        \"inApps\": [\n" +
            "            {\n" +
            "                \"id\": \"5595acd2-d2f7-4712-ad99-1dae4b5ddf6\",\n" +
            "                \"title\": \"TVC Welcome giữa màn hình\",\n" +
            "                \"position\": 4,\n" +
            "                \"showType\": 2,\n" +
            "                \"image\": \"https://assets.afcdn.com/video49/20210722/v_645516.m3u8\",\n" +
            "                \"buttonLabel\": \"Thư baby\",\n" +
            "                \"target\": {\n" +
            "                    \"target\": 6\n" +
            "                },\n" +
            "                \"skipTime\": 10,\n" +
            "                \"reportInfo\": {\n" +
            "                    \"reportId\": \"notification_5595acd2-d2f7-4712-ad99-1dae47b5ddf6\"\n" +
            "                },\n" +
            "                \"url\": \"https://assets.afcdn.com/video49/20210722/v_645516.m3u8\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": \"57ba1709-1706-4701-80b3-da687a69f78\",\n" +
            "                \"title\": \"TVC Welcome toàn màn hình\",\n" +
            "                \"position\": 4,\n" +
            "                \"showType\": 1,\n" +
            "                \"image\": \"https://live-par-2-abr.livepush.io/vod/bigbuckbunny/index.m3u8\",\n" +
            "                \"buttonLabel\": \"Xem ngay\",\n" +
            "                \"target\": {\n" +
            "                    \"target\": -1\n" +
            "                },\n" +
            "                \"skipTime\": 10,\n" +
            "                \"reportInfo\": {\n" +
            "                    \"reportId\": \"notification_57ba1709-1706-4701-80b3-da687a69bf78\"\n" +
            "                },\n" +
            "                \"url\": \"https://live-par-2-abr.livepush.io/vod/bigbuckbunny/index.m3u8\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"id\": \"de15cac1-ec38-4514-a05a-ff1813b9019\",\n" +
            "                \"title\": \"TB Trang chủ (giữa màn hình)\",\n" +
            "                \"position\": 2,\n" +
            "                \"showType\": 1,\n" +
            "                \"image\": \"https://assets.media-cdn.example/images/hq/posters/maxresdefault16.jpg\",\n" +
            "                \"buttonLabel\": \"\",\n" +
            "                \"target\": {\n" +
            "                    \"target\": 2,\n" +
            "                    \"vodId\": \"pml373335m_sampletv_ZAiVn6H\"\n" +
            "                },\n" +
            "                \"reportInfo\": {\n" +
            "                    \"reportId\": \"notification_de15cac1-ec38-4514-a05a-ff17813b9019\"\n" +
            "                },\n" +
            "                \"url\": \"https://assets.media-cdn.example/images/hq/posters/maxresdefault16.jpg\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"schedules\": [],\n" +
            "        \"config\": {\n" +
            "            \"waitingNextTime\": 10\n" +
            "        }\n" +
            "    },\n" +
            "    \"serverTime\": 1696334094\n" +
            "}";

    /**
     * Schedules at most one popup: the first queued entry eligible for the current activity is
     * posted at its showTimeAt. When nothing qualifies, nothing is posted until the next
     * postCheck.
     */
    private void showNextPopup() {
        // In launcher mode the pending check is cancelled and the persisted cache is emptied; the
        // in-memory queue is kept.
        if (ChannelPlayer.isLauncherMode()) {
            if (showRunnable != null) {
                ChannelPlayer.getHandler().removeCallbacks(showRunnable);
            }
            clearCache();
            return;
        }
        // Nothing is scheduled while a popup view is showing, when a PopupKeyActivity refuses, on
        // purchase, login, payment or QR login screens, or in the player while its controls or an
        // interactive element are shown.
        if (PopupView.isShowing()) return;
        if (ScreenScaler.activity instanceof PopupKeyActivity) {
            if (!((PopupKeyActivity) ScreenScaler.activity).canShowPopup())
                return;
        }

        if (ScreenScaler.activity instanceof BuyPackageActivity)
            return;

        if (ScreenScaler.activity instanceof LoginActivity)
            return;

        if (ScreenScaler.activity instanceof PaymentActivity)
            return;

        if (ScreenScaler.activity instanceof PlayerActivity && PlayerActivity.playControlIsShowing())
            return;

        if (ScreenScaler.activity instanceof PlayerActivity && PlayerActivity.haveInteractive)
            return;

        if (ScreenScaler.activity instanceof QrLoginActivity)
            return;

        // Removing the earlier show task keeps only one popup pending at a time.
        if (popupRunnable != null) {
            ChannelPlayer.getHandler().removeCallbacks(popupRunnable);
        }

        for (int i = 0; i < popupQueue.size(); i++) {
            ChannelPlayer.log("adlksjh: " + (popupQueue.get(i).getLong("showTimeAt") - System.currentTimeMillis()) + " -- " + popupQueue.get(i));
        }
        ChannelPlayer.log("c: 1 " + popupQueue.size());

        // Walks the queue in order and stops at the first popup it schedules. The delay is
        // showTimeAt minus now, raised to at least 2000 ms; a showTimeAt five seconds in the past
        // still waits 2000 ms.
        for (int i = 0; i < popupQueue.size(); i++) {
            ChannelPlayer.log("sssss: abc " + (popupQueue.get(i).getLong("showTimeAt") - System.currentTimeMillis()) + " -- " + popupQueue.get(i));
            long delay = 0;
            JsonObject popup = popupQueue.get(i);
            delay = popup.optLong("showTimeAt", 0) - System.currentTimeMillis();
            if (delay < 2000) delay = 2000;
            // Position 1 is a floating banner usable on any screen. It is skipped when stateGlobal
            // is 2 or 3, or when it falls outside its timeline.
            if (popup.getInt("position") == 1) {
                ChannelPlayer.log("requestShowPopup: 3 " + popup);
                if (popup.has("stateGlobal") && (popup.getInt("stateGlobal") == 2 || popup.getInt("stateGlobal") == 3)
                ) {
                    continue;
                }
                if (ScreenScaler.activity instanceof PlayerActivity) {
                    // inside the player only popups flagged to run in-stream are shown
                    if (!(
                            popup.has("isRunInstream") &&
                                    (!popup.has("isRunInstream") || popup.getInt("isRunInstream") != 0)
                    )) {
                        continue;
                    }
                }
                // Timeline bounds are seconds; a start still in the future or an end already past
                // skips this popup.
                if (popup.has("fromTimeline") && popup.optLong("fromTimeline", 0) > 0 && popup.optLong("fromTimeline", 0) * 1000 > System.currentTimeMillis()) {
                    continue;
                }
                if (popup.has("toTimeline") && popup.optLong("toTimeline", 0) > 0 && popup.optLong("toTimeline", 0) * 1000 < System.currentTimeMillis()) {
                    continue;
                }

                // Launcher mode is checked again at run time because it may change during the
                // delay.
                popupRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (ChannelPlayer.isLauncherMode()) return;
                        BannerPopup2 floatingBanner = new BannerPopup2(ScreenScaler.activity);
                        floatingBanner.setData(popup);
                        floatingBanner.showPopup();
                        currentPopup = floatingBanner;
                    }
                };
                ChannelPlayer.getHandler().postDelayed(popupRunnable, delay);
                break;
            } else if (popup.getInt("position") == 2 || popup.getInt("position") == 4) {
                if (ScreenScaler.activity instanceof HomeActivity) {
                    ChannelPlayer.log("requestShowPopup: 4 " + popup);
                    popupRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!(ScreenScaler.activity instanceof HomeActivity)) {
                                return;
                            }
                            if (ChannelPlayer.isLauncherMode()) return;
                            BannerAdPopup bannerAdPopup = new BannerAdPopup(ScreenScaler.activity);
                            bannerAdPopup.setData(popup);
                            currentPopup = bannerAdPopup;
                        }
                    };
                    ChannelPlayer.log("checkDelayTime: " + delay);
                    ChannelPlayer.getHandler().postDelayed(popupRunnable, delay);
                    break;
                }
            } else if (popup.getInt("position") == 3) {
                // Position 3 is an in-stream banner, scheduled only in the player and only when
                // isInTimeline accepts it.
                if (ScreenScaler.activity instanceof PlayerActivity) {
                    ChannelPlayer.addLogLine("CheckAdEvent requestShowPopup: 5 " + popup);
                    ChannelPlayer.log("requestShowPopup: 5 " + popup);
                    if (isInTimeline(popup)) {
                        if (popupRunnable != null) {
                            ChannelPlayer.getHandler().removeCallbacks(popupRunnable);
                        }
                        ChannelPlayer.log("showBannerInStream " + delay);
                        popupRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (ChannelPlayer.isLauncherMode()) return;
                                InStreamBannerPopup floatingBanner = new InStreamBannerPopup(ScreenScaler.activity);
                                floatingBanner.setData(popup);
                                currentPopup = floatingBanner;
                            }
                        };
                        ChannelPlayer.getHandler().postDelayed(popupRunnable, delay);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts position-1 popups with stateGlobal 1 or 3 whose fromTimeline is missing or already
     * reached. On HomeActivity it shows the count, capped so that 150 displays "99", or hides the
     * badge when the count is zero.
     */
    private void updateBadge() {
        int count = 0;
        for (int i = 0; i < popupQueue.size(); i++) {
            if (popupQueue.get(i).has("position") && popupQueue.get(i).getInt("position") == 1) {
                if ((popupQueue.get(i).has("stateGlobal") && (popupQueue.get(i).getInt("stateGlobal") == 1 || popupQueue.get(i).getInt("stateGlobal") == 3))) {
                    ChannelPlayer.log("checkUpdateNotice: " + count + " - id: " + popupQueue.get(i).getString("id"));
                    // A start time of fromTimeline * 1000 at or after now means the popup has not
                    // started, so it is not counted.
                    if (
                            popupQueue.get(i).has("fromTimeline") && popupQueue.get(i).getLong("fromTimeline") * 1000 >= System.currentTimeMillis()
                    ) {

                    } else count++;
                }
            }
        }

        if (ScreenScaler.activity instanceof HomeActivity) {
            if (count > 0) {
                ScreenScaler.activity.findViewById(ViewIds.notificationBadge).setVisibility(View.VISIBLE);
                ((BaseTextView) ScreenScaler.activity.findViewById(ViewIds.notificationBadge)).setText((count > 99 ? "99" : "" + count));
            } else {
                ScreenScaler.activity.findViewById(ViewIds.notificationBadge).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sorts the whole queue by showTimeAt in place, using the same swap sort as reorderPopups,
     * then persists it as {"data": [...]} under KEY_CACHE_NOTIFICATION and refreshes the badge.
     */
    private void saveQueue() {

        JsonObject statement = new JsonObject("{}");

        JsonObject data = new JsonObject("[]");

        for (int i = 0; i < popupQueue.size(); i++) {
            if (popupQueue.get(i).has("showTimeAt")) {
                long minTime = popupQueue.get(i).getLong("showTimeAt");
                for (int j = i; j < popupQueue.size(); j++) {
                    long currentTime = popupQueue.get(j).getLong("showTimeAt");
                    if (currentTime < minTime) {
                        JsonObject tmp = popupQueue.get(i);
                        popupQueue.set(i, popupQueue.get(j));
                        popupQueue.set(j, tmp);
                        minTime = currentTime;
                    }
                }
            }
            // Slot i is final by this point, so data is written in ascending showTimeAt order.
            data.add(popupQueue.get(i));
            ChannelPlayer.log("checkShortPopup: " + (popupQueue.get(i).getLong("showTimeAt") - System.currentTimeMillis()) + " -- " + popupQueue.get(i) + " -- " + popupQueue.size());
        }
        statement.putObject("data", data);
        TvHelper.savePrefGlobal("KEY_CACHE_NOTIFICATION", statement.toString());
        updateBadge();
    }

    /**
     * Replaces the queued popup that has the same id, then reorders and saves. Input without
     * showTimeAt or id is ignored, and an id not already queued is not added.
     */
    public void addPopup(JsonObject popup) {
        ChannelPlayer.log("checkShowBanner addPopup: " + popup);
        if (!popup.has("showTimeAt") || !popup.has("id")) {
            return;
        }
        String targetId = popup.getString("id");
        for (int i = 0; i < popupQueue.size(); i++) {
            if (popupQueue.get(i).has("id")) {
                if (targetId.equals(popupQueue.get(i).getString("id"))) {
                    popupQueue.set(i, popup);
                    break;
                }
            }
        }
        reorderPopups();
    }

    /**
     * Cancels the pending show check and any pending popup; the refresh loop keeps running.
     */
    public void cancelCallbacks() {
        if (showRunnable != null) {
            ChannelPlayer.getHandler().removeCallbacks(showRunnable);
        }
        if (popupRunnable != null) {
            ChannelPlayer.getHandler().removeCallbacks(popupRunnable);
        }
    }

    /**
     * Hides the current popup view, then cancels pending shows. Nothing is rescheduled, so showing
     * resumes only after another postCheck.
     */
    public void dismissCurrent() {
        if (currentPopup != null) {
            if (currentPopup instanceof InStreamBannerPopup) {
                InStreamBannerPopup popup = (InStreamBannerPopup) currentPopup;
                popup.hidePopup();
            } else if (currentPopup instanceof BannerPopup2) {
                BannerPopup2 popup = (BannerPopup2) currentPopup;
                popup.hidePopup();
            } else if (currentPopup instanceof BannerAdPopup) {
                BannerAdPopup popup = (BannerAdPopup) currentPopup;
                popup.hidePopup();
            }
            currentPopup = null;
        }
        if (showRunnable != null) {
            ChannelPlayer.getHandler().removeCallbacks(showRunnable);
        }
        if (popupRunnable != null) {
            ChannelPlayer.getHandler().removeCallbacks(popupRunnable);
        }
    }

    /**
     * Moves the given popup to the last banner slot and retimes all banners from now: slot j gets
     * now + (j + 1) * popupInterval. With three banners and a 600000 interval, they fall at 10, 20
     * and 30 minutes from now. The entries are copied back by id, and saveQueue sorts and persists
     * them.
     */
    public void movePopupToEnd(JsonObject popup) {
        Vector<JsonObject> bannerPopups = new Vector<>();
        for (int i = 0; i < popupQueue.size(); i++) {
            if (popupQueue.get(i).has("position") &&
                    (popupQueue.get(i).getInt("position") == 2 || popupQueue.get(i).getInt("position") == 4)) {
                if (!popupQueue.get(i).getString("id").equals(popup.getString("id"))) {
                    bannerPopups.add(popupQueue.get(i));
                }
            }
        }
        // The popup is appended whatever its position, so it takes a timing slot even when it is
        // not a banner; it reaches popupQueue only if its id is already queued.
        bannerPopups.add(popup);
        for (int j = 0; j < bannerPopups.size(); j++) {
            JsonObject tmp = bannerPopups.get(j);
            tmp.putLong("showTimeAt", System.currentTimeMillis() + (j + 1) * popupInterval);
            bannerPopups.set(j, tmp);
            ChannelPlayer.log("movePopupBannerToEnd: " + ((System.currentTimeMillis() + (j + 1) * popupInterval) / 1000) + " -- " + tmp.getString("image"));
        }

        for (int i = 0; i < popupQueue.size(); i++) {
            JsonObject popup1 = popupQueue.get(i);
            for (int k = 0; k < bannerPopups.size(); k++) {
                JsonObject sp = bannerPopups.get(k);
                if (sp.has("id") && popup1.has("id")) {
                    if (sp.getString("id").equals(popup1.getString("id"))) {
                        popupQueue.set(i, sp);
                    }
                }
            }
        }
        saveQueue();
    }

    /**
     * Replaces any pending showNextPopup with one that runs after delay milliseconds.
     */
    public void postCheck(long delay) {
        if (showRunnable != null)
            ChannelPlayer.getHandler().removeCallbacks(showRunnable);
        ChannelPlayer.getHandler().postDelayed(showRunnable, delay);
    }

    /**
     * Empties only the persisted notification cache; the in-memory queue and the schedule cache
     * are untouched.
     */
    public void clearCache() {
        TvHelper.savePrefGlobal("KEY_CACHE_NOTIFICATION", "{\"data\":[]}");
    }

    /**
     * Removing first keeps a single fetch pending; the new delay replaces any earlier one.
     */
    public void scheduleRefresh(long delayMs) {
        ChannelPlayer.log("setRefreshNotice: " + delayMs);
        ChannelPlayer.getHandler().removeCallbacks(refreshRunnable);
        ChannelPlayer.getHandler().postDelayed(refreshRunnable, delayMs);
    }

    /**
     * Runs a fetch right away. A callback still waiting from an earlier request is replaced and
     * never called.
     */
    public void requestRefresh(ResponseCallback responseCallback) {
        pendingCallback = responseCallback;
        ChannelPlayer.getHandler().removeCallbacks(refreshRunnable);
        ChannelPlayer.getHandler().post(refreshRunnable);
    }

    /**
     * Sets stateGlobal on the given object, puts it in place of the first queued popup with the
     * same id, and saves. Values 2 and 3 stop a position-1 popup from being shown, and 1 and 3
     * count toward the badge.
     */
    public void updatePopupState(JsonObject popup, int state) {
        popup.putInt("stateGlobal", state);
        for (int i = 0; i < popupQueue.size(); i++) {
            if (popupQueue.get(i).getString("id").equals(popup.getString("id"))) {
                popupQueue.set(i, popup);
                break;
            }
        }
        saveQueue();
    }
}
