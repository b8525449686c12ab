/*
 * Deferred request for one day's program list. ProgramGuidePopup.loadDay posts it after 100 ms,
 * and the reply goes to a DayResponseHandler that keeps this task.
 */
package com.talribex.sctv.tv.popup;

import app.channel.ApiRequests;
import app.channel.ChannelPlayer;

/**
 * Tải danh sách chương trình của một ngày
 */
class DayLoadTask implements Runnable {
    /**
     * Both keys hold the same day. dayKey is checked against selectedDate when the task runs, and
     * selectedDay is sent to the server and used as the cache key.
     */
    final ProgramGuidePopup programGuide;final String dayKey;final String selectedDay;

    DayLoadTask(ProgramGuidePopup programGuide, String dayKey, String selectedDay) {
        this.programGuide = programGuide;
        this.dayKey = dayKey;
        this.selectedDay = selectedDay;
    }

    @Override
    public void run() {
        ChannelPlayer.log("fRequestListProgram: " + System.currentTimeMillis());
         // Skips the request if the user has moved to another day during the delay, so quick day
         // changes fetch only the day still shown.
         if(dayKey.equals(programGuide.selectedDate)) {
                             ApiRequests.reportProgramChange(programGuide.getContext(),programGuide.channelId, selectedDay, new DayResponseHandler(DayLoadTask.this));
         }
    }
}
