/*
 * Counts shows and clicks in memory for each distinct report payload and sends them as one
 * audit-log batch at most once every three minutes. recordEvent keys each event by the string form
 * of its JsonObject and drops an event identical to the one just before it. flushReports builds a
 * JSON array of all entries, posts it, and clears the counts without waiting for the response.
 */
package app.player;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.channel.ApiRequests;

public class StatsReporter {

    private static StatsReporter instance;
    public static StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    /**
     * Type and key of the last counted event, used to drop an immediate repeat.
     */
    private int lastType = -1;
    private String lastKey = "";
    /**
     * Keyed by reportInfo.toString(), so only identical JSON text lands in the same entry.
     */
    private HashMap<String, StatEntry> entries = new HashMap<>();

    public void recordEvent(int type, JsonObject reportInfo) {
        if (entries == null) {
            entries = new HashMap<>();
        }
        if (reportInfo != null) {
            // Example with one payload A: show A gives show=1; a second show A is skipped; click A
            // differs in type, so click=1; show A then differs from the last click, so show=2.
            if (lastType != type || !lastKey.equals(reportInfo.toString())) { //Skip a repeat of the previous event.
                lastType = type;
                lastKey = reportInfo.toString();
                StatEntry entry;
                if (entries.containsKey(lastKey)) {
                    entry = entries.get(lastKey);
                } else {
                    entry = new StatEntry();
                    entry.reportInfo = reportInfo.toString();
                    entries.put(entry.reportInfo, entry);
                }
                // 1 = click, 2 = show
                switch (type) {
                    case 1:
                        entry.clickCount++;
                        break;
                    case 2:
                        entry.showCount++;
                        break;
                }
            }
        }
    }

    /**
     * Starts at 0, so the first flush that has entries sends at once.
     */
    private long lastReportTime = 0;
    public void flushReports() {
        if (entries == null || entries.size() == 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Sends once more than 180000 ms have passed since the last send. It also sends if the
        // clock reads earlier than the last send, so a clock moved backward cannot hold reporting
        // off.
        if (lastReportTime > currentTime || currentTime - lastReportTime > 3 * 60 * 1000) {
            //Submit to server
            try {
                JSONArray array = new JSONArray();
                for (String key : entries.keySet()) {
                    StatEntry entry = entries.get(key);
                    JSONObject entryObj = new JSONObject();
                    // Re-parses the stored text so the payload nests as a JSON object rather than
                    // a string. A parse error abandons the whole batch.
                    entryObj.put("reportInfo", new JSONObject(entry.reportInfo));
                    entryObj.put("show", entry.showCount);
                    entryObj.put("click", entry.clickCount);
                    array.put(entryObj);
                }
                ApiRequests.postAuditLog(ScreenScaler.activity, array.toString(), new ResponseCallback() {
                    @Override
                    public void onResponse(boolean succ, int statusCode, ResponseInfo info, JsonObject jsonResults) {
                    }
                });
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // These two steps follow the try, so they also run when building the batch failed.
            lastReportTime = currentTime;
            entries.clear();
        }
    }

    /**
     * One payload's counts; reportInfo equals its map key.
     */
    class StatEntry {
        String reportInfo;
        int clickCount = 0;
        int showCount = 0;
    }

}
