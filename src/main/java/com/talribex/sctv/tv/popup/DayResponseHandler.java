/*
 * Handles the server reply for one day's program list. On HTTP 200 it copies the top-level
 * drmToken, the ad settings and the popup's thumbnail into every program of the "data" array. It
 * then caches the programs under the popup's channelId and the task's day, and redraws the list
 * only if that day is still selected. On any other code nothing is cached, so the next visit to
 * that day requests it again.
 */
package com.talribex.sctv.tv.popup;

import java.util.Vector;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.channel.ChannelPlayer;

/**
 * Xử lý response khi tải dữ liệu ngày
 */
class DayResponseHandler implements ResponseCallback {
 final DayLoadTask loadTask;

    DayResponseHandler(DayLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onResponse(boolean isSuccess, int responseCode, ResponseInfo responseInfo, JsonObject responseJson) {
        ChannelPlayer.log("fRequestListProgram: " + System.currentTimeMillis() + responseJson);
        if (responseCode == 200) {
            String token = responseJson.getStringOr("drmToken", "");
            JsonObject programs = responseJson.getJsonObject("data");

            Vector<JsonObject> channelItems = new Vector<>();
            for (int i = 0; i < programs.length(); i++) {
                // An empty token is not copied onto the items.
                if(token.length()>0)
                    programs.getJsonObjectAt(i).putString("drmToken", token);
                // Ad fields are copied only when the top-level ads flag is 1; adType falls back to
                // -1 when absent.
                if (responseJson.getIntOr("ads", 0) == 1) {
                    programs.getJsonObjectAt(i).putInt("ads", responseJson.getIntOr("ads", 0));
                    programs.getJsonObjectAt(i).putInt("adType", responseJson.getIntOr("adType", -1));
                    programs.getJsonObjectAt(i).putString("adTagUrl", responseJson.getString("adTagUrl"));
                }
                programs.getJsonObjectAt(i).putString("thumbnail", loadTask.programGuide.thumbnail);
                channelItems.add(programs.getJsonObjectAt(i));
            }
            // The per-channel map must already exist here; loadDay creates it before posting the
            // task.
            loadTask.programGuide.programCache.get(loadTask.programGuide.channelId).put(loadTask.selectedDay, channelItems);

            // Nếu đây là ngày đang chọn, cập nhật UI
            if (loadTask.selectedDay.equals(loadTask.programGuide.selectedDate)) {
                loadTask.programGuide.refreshProgramList();
            }
        }
    }
}
