/*
 * Batches playback error reports and posts them as one JSON array after a delay. Reports with the
 * same key, built from sourceId, sourceUrl and adsUrl, are merged into one entry whose count
 * grows. The first report added to an empty queue schedules flushTask ten minutes ahead. flushTask
 * serializes every queued report, clears the queue and posts the array through
 * ApiRequests.postJsonLog.
 */
package app.channel;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;

public class PlayerErrorReporter {

    public static class ErrorReport {

        String player;
        String version;
        String sourceId;
        String sourceUrl;
        String adsUrl;
        String errorCode;
        String detail = "";
        JSONObject cachedJson;
        int count = 1;

        /**
         * Set to 1 by reportError and 2 by reportPlayerError; it is not part of the merge key.
         */
        int type;

        String key = "";

        public ErrorReport(String player, String version, String sourceId, String sourceUrl, String adsUrl, String errorCode) {
            this.player = player;
            this.version = version;
            this.sourceId = sourceId;
            this.sourceUrl = sourceUrl;
            this.adsUrl = adsUrl;
            this.errorCode = errorCode;
            setKey(sourceId + sourceUrl + adsUrl);
            this.count = 1;
        }

        public void increment() {
            count++;
        }

        /**
         * Built once and then reused, so the count is captured at that moment, which in this class
         * is the flush.
         */
        public JSONObject getJson() {
            if (cachedJson == null)
                buildJson();
            return cachedJson;
        }

        public void buildJson() {
            // Set to an empty object first, so a JSONException leaves an empty report rather than
            // null.
            cachedJson = new JSONObject();
            JSONObject j = new JSONObject();
            try {
                j.put("player", player);
                j.put("version", version);
                j.put("sourceId", sourceId);
                j.put("deviceId", TvHelper.getAndroidId(ScreenScaler.activity));
                j.put("type", type);
                j.put("sourceUrl", sourceUrl);
                j.put("adsUrl", adsUrl);
                j.put("errorCode", errorCode);
                j.put("errorDetail", detail);
                j.put("count", count);
                cachedJson = j;
            } catch (JSONException ex) {}
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * A static queue shared by all callers until the next flush.
     */
    private static Vector<ErrorReport> pendingReports = new Vector<ErrorReport>();

    private static void enqueue(ErrorReport errorReport) {
        for (int i = 0; i < pendingReports.size(); i++) {
            // A duplicate only increments the existing entry, and its own fields, including
            // errorCode and type, are discarded. Three identical errors within the window give one
            // entry with count 3.
            if (pendingReports.get(i).key.equals(errorReport.key)) {
                pendingReports.get(i).increment();
                return;
            }
        }
        // add if not exist
        pendingReports.add(errorReport);

        // Only the report that makes the queue non-empty schedules the flush; 600000 ms is ten
        // minutes.
        if (pendingReports.size() == 1) {
            ChannelPlayer.getHandler().removeCallbacks(flushTask);
            ChannelPlayer.getHandler().postDelayed(flushTask, 600000L);
        }
    }

    public static void reportError(String sourceId) {
        // With empty url fields, the key is just the sourceId.
        ErrorReport req = new ErrorReport("", "", sourceId, "", "", "");
        req.type = 1;
        enqueue(req);
    }

    public static void reportPlayerError(String player, String version, String sourceId, String errorCode, String sourceUrl, String adsUrl) {
        ChannelPlayer.log("addPlayerError " + sourceId + " " + errorCode + " " + sourceUrl + " " + adsUrl + " " + version + " ");

        ErrorReport req = new ErrorReport(player, version, sourceId, sourceUrl, adsUrl, errorCode);
        req.type = 2;
        enqueue(req);
    }

    private static Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // send pending reports
            JSONArray arr = new JSONArray();
            for (int i = 0; i < pendingReports.size(); i++) {
                JSONObject j = pendingReports.get(i).getJson();
                arr.put(j);
            }
            // Clearing here lets the next report schedule a fresh ten-minute flush.
            pendingReports.clear();
            JSONObject j = new JSONObject();
            try {
                j.put("data", arr);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            ChannelPlayer.log("CheckfSendPlayerErrorData: " + arr.toString());
            // The bare array is posted. The response is only logged, so failed reports are not
            // requeued.
            ApiRequests.postJsonLog(ScreenScaler.activity, arr.toString(), new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int statusCode, ResponseInfo rsInfo, JsonObject result) {
                    ChannelPlayer.log("fSendPlayerError: " + statusCode + " - " + result);
                }
            });
        }
    };

}
