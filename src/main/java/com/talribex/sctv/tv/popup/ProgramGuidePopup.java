/*
 * Popup that shows one channel's program schedule for a single day, stepped back and forward a day
 * at a time with the previous/next keys. setMediaInfo opens it for a channel, clears the cache and
 * calls updateDateLabels. That method relabels the three date views, sets selectedDate in
 * yyyy-MM-dd form and calls loadDay, which either redraws from programCache at once or posts a
 * DayLoadTask whose handler fills the cache and calls refreshProgramList. The inner ProgramAdapter
 * reads straight from programCache[channelId][selectedDate], so these fields must agree whenever
 * the list is drawn. Clicking a playable past program sends a stream event with the day's playable
 * programs, and clicking a remindable one toggles its reminder. The two static methods fetch a
 * day's list by channel and date and start the program whose id matches.
 */
package com.talribex.sctv.tv.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.launcher.ButtonDrawables;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVRecycleGridViewLb;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import app.focus.FocusableView;

public class ProgramGuidePopup extends PopupView {
    /**
     * One day is 24*60*60*1000 = 86,400,000 ms; the day steps add or subtract this fixed amount.
     */
    private final long dayMillis = 24 * 60 * 60 * 1000;
    /**
     * Created lazily by getInstance; the first caller's Context is kept for every later call.
     */
    private static ProgramGuidePopup instance;
    private ProgramAdapter adapter;
    /**
     * Channel image path from setMediaInfo, stamped onto each loaded program by
     * DayResponseHandler.
     */
    String thumbnail;
    /**
     * Program lists keyed first by channelId, then by yyyy-MM-dd day string. DayResponseHandler
     * fills it and setMediaInfo empties it.
     */
    HashMap<String, HashMap<String, Vector<JsonObject>>> programCache;
    /**
     * Instant whose calendar day is shown. It starts at the current time, so day steps keep that
     * time of day.
     */
    private long selectedDateMillis;
    String channelId;
    /**
     * Server form of the shown day, set in updateDateLabels. DayLoadTask and DayResponseHandler
     * compare against it to drop stale work, and the adapter uses it as its cache key.
     */
    String selectedDate;

    public ProgramGuidePopup(Context context) {
        super(context);
        thumbnail = "";
        programCache = new HashMap<>();
        selectedDateMillis = 0;
        channelId = "";
        selectedDate = "";
        adapter = null;
    }

    /**
     * Returns the localized "today" string when dateMillis falls on the device's current calendar
     * day. Otherwise it returns day/month without padding, so 5 March gives "5/3".
     */
    private static String formatDateLabel(long dateMillis) {
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(dateMillis);

        int targetYear = targetCal.get(Calendar.YEAR);
        // Calendar months are zero-based, so January (0) becomes 1.
        int targetMonth = targetCal.get(Calendar.MONTH) + 1; 
        int targetDay = targetCal.get(Calendar.DAY_OF_MONTH);

        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(System.currentTimeMillis());
        int todayYear = todayCal.get(Calendar.YEAR);
        int todayMonth = todayCal.get(Calendar.MONTH) + 1;
        int todayDay = todayCal.get(Calendar.DAY_OF_MONTH);

        if (targetYear == todayYear && targetMonth == todayMonth && targetDay == todayDay) {
            return TvHelper.getStringRes(Strings.today);
        } else {
            return targetDay + "/" + targetMonth;
        }
    }

    /**
     * Labels the days before, at and after selectedDateMillis, derives selectedDate, hides the
     * hint and loads the day.
     */
    private void updateDateLabels() {

        TextView current = findViewById(Ids.date_current);
        current.setText(formatDateLabel(selectedDateMillis));
        TextView tvYesterday = findViewById(Ids.date_previous);
        tvYesterday.setText(formatDateLabel(selectedDateMillis - dayMillis));
        TextView tvTomorrow = findViewById(Ids.date_next);
        tvTomorrow.setText(formatDateLabel(selectedDateMillis + dayMillis));
        // selectedDate must be updated before loadDay, because the adapter, DayLoadTask and
        // DayResponseHandler all read it.
        selectedDate=formatServerDate(selectedDateMillis);
        findViewById(Ids.hint_text).setVisibility(View.INVISIBLE);
        loadDay(selectedDate);
    }

    public static ProgramGuidePopup getInstance(Context ctx) {
        if (instance == null) {
            instance = new ProgramGuidePopup(ctx);
        }
        return instance;
    }

    private void nextDay() {
        selectedDateMillis += dayMillis;
        updateDateLabels();
    }

    /**
     * Fetches the channel's list for date and looks for a program whose id equals streamTitle. On
     * a match it sends a stream event with the whole day list as one related group titled by the
     * date label of millis. If nothing matches, or the reply is not 200, it shows the not-found
     * toast.
     */
    public static void requestProgramByTime(String streamId, String streamTitle, String date,long millis) {
        JsonObject relatedItem = new JsonObject("{}");
        relatedItem.putString("title", formatDateLabel(millis));
        ChannelPlayer.log("fRequestListProgram: " + System.currentTimeMillis());
        ApiRequests.reportProgramChange(ScreenScaler.activity,streamId, date, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, int responseCode, ResponseInfo responseInfo, JsonObject responseJson) {
                ChannelPlayer.log("fRequestListProgram: " + System.currentTimeMillis() + responseJson);
                String mediaId = "";String title = "";String thumbnail = "";
                int index = 0;
                if (responseCode == 200) {
                    JsonObject programs = responseJson.getJsonObject("data");

                    // Every item is scanned, so if several ids match, the last one wins and its
                    // position is the index sent on.
                    for (int i = 0; i < programs.length(); i++) {
                        JsonObject item = programs.getJsonObjectAt(i);

                        if (item.getString("id").equals(streamTitle)) {
                            mediaId = item.getString("id");
                            title = item.getString("channelId");
                            thumbnail = item.getString("title");
                            index = i;
                        }
                    }
                }
                if(mediaId.length()==0){
                    ChannelPlayer.showToast(TvHelper.getStringRes(Strings.program_not_found));
                    
                }else {
                    relatedItem.putJsonObject("data", responseJson.getJsonObject("data"));
                    JsonObject relateList = new JsonObject("[]");
                    relateList.append(relatedItem);
                    // Clears falseValue, which a click inside the popup sets; setMediaInfo and
                    // reloadIfReady show the popup only while it is true.
                    TvHelper.falseValue=false;
                    ChannelPlayer.sendStreamEvent(mediaId, thumbnail, title,relateList.toString(), index);
                }

            }
        });
    }
    /**
     * Same lookup as requestProgramByTime, but the channel, program id and date come from the
     * channelId, programId and date fields of data, and the related group is titled with the raw
     * date string.
     */
    public static void requestProgramFromJson(JsonObject data) {
        String streamId = data.getString("channelId");
        String streamTitle = data.getString("programId");
        String date = data.getString("date");
        JsonObject relatedItem = new JsonObject("{}");
        relatedItem.putString("title", date);
        ChannelPlayer.log("fRequestListProgram: " + System.currentTimeMillis());
        ApiRequests.reportProgramChange(ScreenScaler.activity,streamId, date, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, int responseCode, ResponseInfo responseInfo, JsonObject responseJson) {
                ChannelPlayer.log("fRequestListProgram: " + System.currentTimeMillis() + responseJson);
                String mediaId = "";String title = "";String thumbnail = "";
                int index = 0;
                if (responseCode == 200) {
                    JsonObject programs = responseJson.getJsonObject("data");

                    for (int i = 0; i < programs.length(); i++) {
                        JsonObject item = programs.getJsonObjectAt(i);

                        if (item.getString("id").equals(streamTitle)) {
                            mediaId = item.getString("id");
                            title = item.getString("channelId");
                            thumbnail = item.getString("title");
                            index = i;
                        }
                    }
                }
                if(mediaId.length()==0){
                    ChannelPlayer.showToast(TvHelper.getStringRes(Strings.program_not_found));

                }else {
                    relatedItem.putJsonObject("data", responseJson.getJsonObject("data"));
                    JsonObject relateList = new JsonObject("[]");
                    relateList.append(relatedItem);
                    TvHelper.falseValue=false;
                    ChannelPlayer.sendStreamEvent(mediaId, thumbnail, title, relateList.toString(), index);
                }

            }
        });
    }
    private void previousDay() {
        selectedDateMillis -= dayMillis;
        updateDateLabels();
    }

    /**
     * Creates the channel's inner map if missing, then draws cached programs at once. Otherwise it
     * posts a DayLoadTask after 100 ms, so rapid day changes fetch only the day still selected
     * when the task runs.
     */
    private void loadDay(final String day) {
        ChannelPlayer.log("checkDay: " + day);
        if (!programCache.containsKey(channelId)) {
            programCache.put(channelId, new HashMap<>());
        }
        if (programCache.get(channelId).containsKey(day)) {
            refreshProgramList();
        } else {
            DayLoadTask dayLoadTask = new DayLoadTask(ProgramGuidePopup.this,day, day);
            ChannelPlayer.getHandler().postDelayed(dayLoadTask, 100);
        }
    }




    /**
     * On first use it creates the adapter and wires it to the grid as adapter, focus listener and
     * click listener in one column; later it only notifies it. It then shows the empty view when
     * the day has no rows.
     */
    final void refreshProgramList() {
        TVRecycleGridViewLb programList = findViewById(Ids.program_list);
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else {
            adapter = new ProgramAdapter();
            programList.setAdapter(adapter);
            programList.setOnItemFocus(adapter);
            programList.setOnItemClick(adapter);
            programList.setNumColumn(1);
            programList.onFocusGained();
        }

        findViewById(Ids.empty_view).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);

        long currentTimeMillis = System.currentTimeMillis();
        long currentTimeSeconds = currentTimeMillis / 1000;

        // Focus starts at row 0 and each live item overrides it, so the last row flagged isLive
        // ends up focused.
        programList.setFocusPosition(0, false);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getInt("isLive") == 1) {
                programList.setFocusPosition(i, false);
            }
        }
    }
    /**
     * Builds the server day string with month and day zero-padded, so month 3 and day 5 become 03
     * and 05.
     */
    @SuppressLint("DefaultLocale")
    private String formatServerDate(long dateMillis) {
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(dateMillis);
        ChannelPlayer.log("checkTimeServer: "+ targetCal.get(Calendar.YEAR) + "-" + String.format("%02d", targetCal.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", targetCal.get(Calendar.DAY_OF_MONTH))+" -- channelId: "+channelId );
        return targetCal.get(Calendar.YEAR) + "-" + String.format("%02d", targetCal.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", targetCal.get(Calendar.DAY_OF_MONTH));
    }
    /**
     * Single-column adapter over programCache[channelId][selectedDate] that also gets focus
     * changes and clicks from the grid. It tracks the focused row so binding and focus events
     * agree on which row is highlighted.
     */
    public class ProgramAdapter extends RecyclerView.Adapter<ProgramViewHolder> implements TVRecycleGridViewLb.OnItemFocusListener, AdapterView.OnItemClickListener {

        /**
         * -1 means no row is focused.
         */
        private int focusedPosition = -1;
        /**
         * Every item view bound so far, kept so focus events can find the view currently tagged
         * with a position; entries are added once and never removed.
         */
        private Vector<View> highlightedViews = new Vector<>();
        /**
         * Paints the row in the theme's primary color, marks the title selected and hides the
         * marker. It sets the popup hint to watch for playable non-live items and to reminder on
         * or add for remindable non-live items. For any other item, including live ones, the hint
         * is hidden.
         */
        private void highlightItem(View itemView) {
            itemView.findViewById(Ids.item_background).setBackgroundColor(Color.parseColor(ButtonDrawables.primaryColorHex()));
            TextView channelName = itemView.findViewById(Ids.item_title);
            channelName.setSelected(true);
            itemView.findViewById(Ids.item_marker).setVisibility(View.INVISIBLE);

            // The tag holds the bound position; ProgramViewHolder sets it to -1 before the first
            // bind, which skips the lookup.
            int position = (Integer) itemView.getTag();
            if (position >= 0) {
                JsonObject i = getItem(position);
                if (i != null) {

                    if (i.getInt("isPlayable") == 1&&i.getInt("isLive") != 1) {
                        content.findViewById(Ids.hint_text).setVisibility(View.VISIBLE);
                        ((BaseTextView) content.findViewById(Ids.hint_text)).setText(TvHelper.getStringRes(Strings.watch_program));

                    }else if (i.getInt("isLive") != 1) {
                        if(i.getInt("isAllowRemind")==1) {
                            content.findViewById(Ids.hint_text).setVisibility(View.VISIBLE);
                            // Reminders are read from the KEY_CACHE_SCHEDULE preference; when it
                            // is absent, an empty data array is used and the hint shows "add".
                            JsonObject schedule = new JsonObject(TvHelper.getPrefString("KEY_CACHE_SCHEDULE", "{\"data\":[]}")).getJsonObject("data");
                            boolean check=false;
                            for (int k = 0; k < schedule.length(); k++) {
                                // An item without id compares as "0" and an entry without id as
                                // "", so such pairs never match.
                                if (schedule.getJsonObjectAt(k).getStringOr("id", "").equals(i.getStringOr("id","0"))) {
                                    check= true;
                                    break;
                                }
                            }
                            ((BaseTextView) content.findViewById(Ids.hint_text)).setText(TvHelper.getStringRes(check?Strings.reminder_on:Strings.reminder_add));
                        }else{
                            content.findViewById(Ids.hint_text).setVisibility(View.GONE);
                        }

                    }else {
                        content.findViewById(Ids.hint_text).setVisibility(View.GONE);
                    }
                }
            }
        }
        /**
         * Time of the last reminder toggle; another toggle within 2000 ms is ignored.
         */
        private long lastClickTime = 0;
        private int pendingPosition = -1;
        /**
         * Restores the unfocused background and clears the title's selected state; unlike
         * highlightItem, it leaves the hint alone.
         */
        private void unhighlightItem(View itemView) {
            itemView.findViewById(Ids.item_background).setBackgroundColor(-587202560);
            TextView channelName = itemView.findViewById(Ids.item_title);
            channelName.setSelected(false);
            itemView.findViewById(Ids.item_marker).setVisibility(View.INVISIBLE);
        }
        /**
         * Returns null past the end of the list. The current day's list must already be cached,
         * since the lookup is unguarded.
         */
        public JsonObject getItem(int position) {
            if (programCache.get(channelId).get(selectedDate).size() > position)
                return programCache.get(channelId).get(selectedDate).get(position);
            else
                return null;
        }

        /**
         * Returns 0 while the channel or the day is not cached yet, so the grid can be drawn
         * before the reply arrives; any exception is printed and also gives 0.
         */
        public int countItems() {
            try {
                if (!programCache.containsKey(channelId))
                    return 0;
                else if (!programCache.get(channelId).containsKey(selectedDate))
                    return 0;
                else
                    return programCache.get(channelId).get(selectedDate).size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(final ProgramViewHolder holder, final int position) {

            try {
                View itemView = holder.itemView;

                // A recycled view keeps the tag of its previous row; retagging keeps focus events
                // and highlightItem pointing at the right row.
                if ((int) itemView.getTag() != position)
                    itemView.setTag(position);

                if (position == focusedPosition)
                    highlightItem(itemView);
                else
                    unhighlightItem(itemView);

                itemView.findViewById(Ids.item_background).setClickable(true);
                // The first click only re-enables the grid's keys. A click on another row moves
                // focus there, and a click on the already focused row acts as an item click.
                itemView.findViewById(Ids.item_background).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TVRecycleGridViewLb programList = findViewById(Ids.focus_grid);
                        if(!programList.isKeyEnabled())
                            programList.enableKeys();
                        else if (position != focusedPosition) {
                            programList.setFocusPosition(position, true);
                        } else {
                            onItemClick(null, null, position, 0);
                        }
                    }
                });

                ((TextView) itemView.findViewById(Ids.item_title)).setText(getItem(position).getString("title"));
                ((TextView) itemView.findViewById(Ids.item_time)).setText(getItem(position).getString("livedAt"));
                // Playable past items get a play icon, remindable ones an alarm icon showing
                // whether they are already scheduled, and the rest no icon.
                if (getItem(position).getInt("isPlayable") == 1&&getItem(position).getInt("isLive") != 1) {
                    itemView.findViewById(Ids.item_icon).setVisibility(View.VISIBLE);
                    ((BaseImageView) itemView.findViewById(Ids.item_icon)).setImageResource(Drawables.round_play_arrow_24);
                } else if(getItem(position).getInt("isAllowRemind")==1){
                    itemView.findViewById(Ids.item_icon).setVisibility(View.VISIBLE);
                    ((BaseImageView) itemView.findViewById(Ids.item_icon))
                            .setImageResource(ChannelPlayer.isInschedule22(getItem(position).getString("id")) ? Drawables.baseline_alarm_on_24 : Drawables.baseline_alarm_add_24);
                }else {
                    itemView.findViewById(Ids.item_icon).setVisibility(View.GONE);
                }
                // The live badge shows only for isLive 1, and the time text turns yellow exactly
                // when the badge is visible, otherwise white.
                itemView.findViewById(Ids.item_live).setVisibility(getItem(position).getInt("isLive")==1? View.VISIBLE:View.INVISIBLE);
                ((TextView) itemView.findViewById(Ids.item_time)).setTextColor((itemView.findViewById(Ids.item_live).getVisibility())== View.VISIBLE? Color.YELLOW:Color.WHITE);
                ChannelPlayer.log("checkitemhistory: "+getItem(position).toString());
                // Each distinct view is recorded once, so the focus callbacks can reach it.
                if (!highlightedViews.contains(itemView)) {
                    highlightedViews.add(itemView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ProgramGuidePopup.ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout id returned by getItemViewType.
            View view = TvHelper.inflateView(ScreenScaler.activity, viewType, null);
            return new ProgramGuidePopup.ProgramViewHolder(view);
        }

        @Override
        public void onViewRecycled(ProgramViewHolder holder) {
        }

        /**
         * Unhighlights each recorded view tagged with position. It clears focusedPosition only
         * when that row held it, so an unfocus arriving after a newer focus does not wipe it.
         */
        @Override
        public void onItemUnfocused(int position) {

            for (int i = 0; i < highlightedViews.size(); i++) {
                View child = highlightedViews.get(i);
                int childPosition = (int) child.getTag();

                if (childPosition == position) {
                    unhighlightItem(child);
                }
            }
            if (focusedPosition == position) {
                focusedPosition = -1;
            }
        }

        /**
         * Highlights the views tagged with position and records it, so rows bound later are drawn
         * highlighted too.
         */
        @Override
        public void onItemFocused(int position) {

            for (int i = 0; i < highlightedViews.size(); i++) {
                View child = highlightedViews.get(i);
                int childPosition = (int) child.getTag();

                if (childPosition == position) {
                    highlightItem(child);
                }
            }
            focusedPosition = position;
        }

        @Override
        public int getItemCount() {
            return countItems();
        }


        /**
         * All rows share one layout, and its id also serves as the view type passed to
         * onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            return Layouts.item_program;

        }

        /**
         * Playable, non-live items with a channelId start playback. Every playable non-live
         * program of the day, with info set to its livedAt, goes into one related group titled
         * with the current date label. Remindable items instead toggle their reminder, at most
         * once per 2000 ms: scheduled ones go through ChannelPlayer.fetchById and the rest through
         * ChannelPlayer.postById.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            ChannelPlayer.log("onItemClick: "+getItem(position));
            JsonObject i = getItem(position);
            if (i.getStringOr("channelId", "").length() > 0&&getItem(position).getInt("isPlayable") == 1&&i.getStringOr("channelId","").length()>0 && i.getInt("isLive") != 1) {

                JsonObject relatedItem = new JsonObject("{}");
                relatedItem.putString("title", ((TextView) findViewById(Ids.date_current)).getText().toString());

                JsonObject relateList = new JsonObject("[]");

                for (int item = 0; item < programCache.get(channelId).get(selectedDate).size(); item++) {
                    if (programCache.get(channelId).get(selectedDate).get(item).getInt("isPlayable") == 1 &&programCache.get(channelId).get(selectedDate).get(item).getInt("isLive") != 1) {
                        programCache.get(channelId).get(selectedDate).get(item).putString("info",programCache.get(channelId).get(selectedDate).get(item).getString("livedAt"));
                        relateList.append(programCache.get(channelId).get(selectedDate).get(item));
                    }
                }
                relatedItem.putJsonObject("data", relateList);

                JsonObject relate = new JsonObject("[]");
                relate.append(relatedItem);
                ChannelPlayer.log("checkRelate:  "+relate);
                // Setting falseValue lets setMediaInfo and reloadIfReady show the popup again
                // later.
                TvHelper.falseValue=true;
                ChannelPlayer.sendStreamEvent(getItem(position).getString("id"), getItem(position).getString("title"), getItem(position).getString("channelId"), relate.toString(), position);

            }else if (getItem(position).getInt("isAllowRemind")==1&&System.currentTimeMillis() - lastClickTime > 2000) {
                lastClickTime = System.currentTimeMillis();
                if (ChannelPlayer.isInschedule22(getItem(position).getString("id"))) {
                    ChannelPlayer.fetchById(getItem(position).getString("id"), new ResponseCallback() {
                        // Redraws the toggled row so its alarm icon follows the schedule, then
                        // rebuilds the hint as highlightItem does, reading KEY_CACHE_SCHEDULE
                        // again.
                        private void applyRemindState(final int targetPosition, boolean success, int code, ResponseInfo info, JsonObject json) {

                                pendingPosition = -1;
                                // Refresh UI
                                notifyItemChanged(targetPosition);
                                JsonObject program = getItem(targetPosition);
                                if (program.getInt("isPlayable") == 1 && program.getInt("isLive") != 1) {
                                    content.findViewById(Ids.hint_text).setVisibility(View.VISIBLE);
                                    ((BaseTextView) content.findViewById(Ids.hint_text))
                                            .setText(TvHelper.getStringRes(Strings.watch_program));
                                } else if (program.getInt("isLive") != 1) {
                                    if (getItem(targetPosition).getInt("isAllowRemind") == 1) {
                                        content.findViewById(Ids.hint_text).setVisibility(View.VISIBLE);

                                        JsonObject schedule = new JsonObject(TvHelper.getPrefString("KEY_CACHE_SCHEDULE", "{\"data\":[]}")).getJsonObject("data");
                                        boolean added = false;

                                        for (int k = 0; k < schedule.length(); k++) {
                                            if (schedule.getJsonObjectAt(k).getStringOr("id", "").equals(program.getStringOr("id", "0"))) {
                                                added = true;
                                                break;
                                            }
                                        }

                                        ((BaseTextView) content.findViewById(Ids.hint_text))
                                                .setText(TvHelper.getStringRes(added ? Strings.reminder_on : Strings.reminder_add));
                                    }
                                } else {
                                    content.findViewById(Ids.hint_text).setVisibility(View.GONE);
                                }

                        }

                        @Override
                        public void onResponse(boolean success, int code, ResponseInfo info, JsonObject json) {
                            ChannelPlayer.log("removeScheduleHistory: " + json);
                            // The row is redrawn only after PopupManager's refresh answers;
                            // neither call's success flag or code is checked.
                            PopupManager.getInstance().requestRefresh((refreshSuccess, refreshCode, refreshInfo, refreshJson) -> applyRemindState(position,refreshSuccess, refreshCode, refreshInfo, refreshJson));
                        }
                    });
                } else {

                    ChannelPlayer.postById(getItem(position).getString("id"), new ResponseCallback() {
                        // Same redraw as the callback for items that were already scheduled.
                        private void applyRemindState(final int targetPosition, boolean success, int code, ResponseInfo info, JsonObject json) {
                            pendingPosition = -1;
                            // Refresh UI
                            notifyItemChanged(targetPosition);

                            JsonObject program = getItem(targetPosition);
                            if (program.getInt("isPlayable") == 1 && program.getInt("isLive") != 1) {
                                content.findViewById(Ids.hint_text).setVisibility(View.VISIBLE);
                                ((BaseTextView) content.findViewById(Ids.hint_text))
                                        .setText(TvHelper.getStringRes(Strings.watch_program));
                            } else if (program.getInt("isLive") != 1) {
                                if (getItem(targetPosition).getInt("isAllowRemind") == 1) {
                                    content.findViewById(Ids.hint_text).setVisibility(View.VISIBLE);

                                    JsonObject schedule = new JsonObject(TvHelper.getPrefString("KEY_CACHE_SCHEDULE", "{\"data\":[]}")).getJsonObject("data");
                                    boolean added = false;

                                    for (int k = 0; k < schedule.length(); k++) {
                                        if (schedule.getJsonObjectAt(k).getStringOr("id", "").equals(program.getStringOr("id", "0"))) {
                                            added = true;
                                            break;
                                        }
                                    }

                                    ((BaseTextView) content.findViewById(Ids.hint_text))
                                            .setText(TvHelper.getStringRes(added ? Strings.reminder_on : Strings.reminder_add));
                                }
                            } else {
                                content.findViewById(Ids.hint_text).setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onResponse(boolean success, int code, ResponseInfo info, JsonObject json) {
                            ChannelPlayer.log("addScheduleHistory: " + json);
                            // As in the other branch, the redraw waits for the refresh reply and
                            // ignores its result.
                            PopupManager.getInstance().requestRefresh((refreshSuccess, refreshCode, refreshInfo, refreshJson) -> applyRemindState(position,refreshSuccess, refreshCode, refreshInfo, refreshJson));
                        }

                    });
                }
            }

        }


    }

    /**
     * The holder's view starts tagged -1, so highlightItem skips item lookup until
     * onBindViewHolder sets the real row. Its click and focus methods are empty; input reaches the
     * adapter instead.
     */
    public static class ProgramViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener,
            View.OnFocusChangeListener {

        public ProgramViewHolder(View view) {
            super(view);
            view.setTag(-1);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Inflates the popup_program_guide layout as the popup's content.
     */
    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), Layouts.popup_program_guide, null);
    }

    @Override
    public void initViews() {
        setBackgroundColor(Color.TRANSPARENT);
    }
    /**
     * Does nothing in launcher mode or while TvHelper.falseValue is false. Otherwise it shows the
     * popup, drops the cached programs of every channel, resets the day to now and loads it for
     * channelId. channelPath becomes the thumbnail stamped on loaded programs.
     */
    public void setMediaInfo(String channelId, String channelPath){

        if (ChannelPlayer.isLauncherMode()) {
            return;
        }
        if(TvHelper.falseValue) {
            super.showPopup();
            programCache.clear();
            // Notifying right after clearing makes the adapter report zero rows until the new
            // channel's data arrives.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            this.channelId = channelId;
            selectedDateMillis = Calendar.getInstance().getTimeInMillis();
            thumbnail = channelPath;
            ChannelPlayer.log("checkthumb: " + channelPath + ", mediaId: " + channelId);
            updateDateLabels();
        }

    }

    /**
     * Shows the popup again with its current channel and day, without reloading, when falseValue
     * is set.
     */
    public void reloadIfReady() {
        if(TvHelper.falseValue) {
            super.showPopup();
        }
    }



    // Xử lý phím tùy chỉnh
    @Override
    public boolean handleKey(int keyCode) {
        // The next and previous keys each move a whole day and are consumed; any other key goes to
        // PopupView.
        if (FocusableView.isNextKey(keyCode)) {
            nextDay();
            return true;
        } else if (FocusableView.isPreviousKey(keyCode)) {
            previousDay();
            return true;
        }
        return super.handleKey(keyCode);
    }
}
