/*
 * Shows a league screen with a carousel of leagues at the top and, for the chosen league, a match
 * schedule, a standings table and a paged grid of highlight items. Startup fetches the league
 * list, preselects the entry whose id equals the targetId intent extra, and hands it to
 * doFocusLeague. doFocusLeague clears the shared row lists and sends three separate requests:
 * matches, standings through StandingCallback, and highlights. Each reply compares the league or
 * node id it captured with the current one and is dropped when they differ. setTab swaps the
 * matches and highlights sections in response to focus on the two tab buttons, and highlight pages
 * load as focus nears the end of the grid.
 */
package com.talribex.sctv.tv;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talribex.tv.custom.view.TVRecycleGridViewLb.ItemViewHolder;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.HomeTitle;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVRecycleGridViewLb;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.focus.FocusListener;
import app.focus.FocusableView;
import app.player.AppVersion;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import app.ui.widget.CarouselListener;

public class SportsLeagueActivity extends PopupKeyActivity {

    /**
     * Values kept in _currentTab. setTab treats any value other than TAB_TYPE_MATCHES as the
     * highlight tab.
     */
    private static final int TAB_TYPE_MATCHES = 1;
    private static final int TAB_TYPE_HIGHLIGHT = 2;

    /**
     * Compared with each match row's statusType, and for the first live-badge pass with its type
     * field. A row with any other value keeps whatever visibilities its reused view already had.
     */
    private static final int STATUS_MATCH_NOTSTART = 1;
    private static final int STATUS_MATCH_FINISH = 2;
    private static final int STATUS_MATCH_START = 3;
    private static final int TYPE_SINGLE = 1;
    private static final int TYPE_GROUP = 2;

    @Override
    public int layoutId() {
        return LayoutIds.activitySportsLeague;
    }

    /**
     * League objects in the same order as the carousel titles, so carousel index i is entry i
     * here.
     */
    private Vector<JsonObject> _listLeague = new Vector<JsonObject>();
    /**
     * Id of the league on screen. Every matches and standings reply compares its captured id with
     * this and ignores itself on a mismatch. It is package-visible because StandingCallback reads
     * it.
     */
    String _currentId = "";


    /**
     * League id to preselect. It is set to empty only when reading the extra throws, and no match
     * leaves the first league selected.
     */
    private String _targetId = "";
    /**
     * Sets up focus links and tab styling, selects the matches tab, then requests the league list.
     * Everything league-specific waits for that reply.
     */
    @Override
    protected void onCreated() {

        try {
            _targetId = getIntent().getStringExtra("targetId");
        } catch(Exception e) {
            _targetId = "";
        }

        ((ImageView)findViewById(ViewIds.leagueBackground)).setImageResource(DrawableIds.defaultLeagueBackground);

        ((BaseView)findViewById(ViewIds.leagueTitle)).setDownFocus((BaseView)findViewById(ViewIds.bodyContainer), true);
        ((BaseView)findViewById(ViewIds.tabBar)).setDownFocus((BaseView)findViewById(ViewIds.matchesContainer), true);
        ((BaseView)findViewById(ViewIds.matchesContainer)).setNextFocus((BaseView)findViewById(ViewIds.standingContainer), true);
        ((BaseView)findViewById(ViewIds.tabBar)).setRightFocus((BaseView)findViewById(ViewIds.standingContainer));


        ((TVBaseButton)findViewById(ViewIds.matchesTab)).setTextStyle(Typeface.BOLD);
        ((TVBaseButton)findViewById(ViewIds.highlightTab)).setTextStyle(Typeface.BOLD);
        ((TVBaseButton)findViewById(ViewIds.matchesTab)).setTextSize(ScreenScaler.scaleSize(30));
        ((TVBaseButton)findViewById(ViewIds.highlightTab)).setTextSize(ScreenScaler.scaleSize(30));
        // The matches section is visible, and its tab styled, before any data arrives.
        setTab(TAB_TYPE_MATCHES);
        ((TVBaseButton)findViewById(ViewIds.matchesTab)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusEnter() {
                // Focusing a tab switches sections at once. setTab paints the tab as tabSelected
                // with white text, so the focused background and black text must be applied after
                // that call or they would be overwritten.
                setTab(TAB_TYPE_MATCHES);
                ((TVBaseButton)findViewById(ViewIds.matchesTab)).setBackgroundResource(DrawableIds.tabFocused);
                ((TVBaseButton)findViewById(ViewIds.matchesTab)).setTextColor(Color.BLACK);
            }
            @Override
            public void onFocusExit() {
                // On leaving, the tab keeps the selected look only if it is still the current tab,
                // and its text goes back to white.
                if (_currentTab == TAB_TYPE_MATCHES)
                    ((TVBaseButton)findViewById(ViewIds.matchesTab)).setBackgroundResource(DrawableIds.tabSelected);
                else
                    ((TVBaseButton)findViewById(ViewIds.matchesTab)).setBackground(null);
                ((TVBaseButton)findViewById(ViewIds.matchesTab)).setTextColor(Color.WHITE);
            }
        });

        ((TVBaseButton)findViewById(ViewIds.highlightTab)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusEnter() {
                setTab(TAB_TYPE_HIGHLIGHT);
                ((TVBaseButton)findViewById(ViewIds.highlightTab)).setBackgroundResource(DrawableIds.tabFocused);
                ((TVBaseButton)findViewById(ViewIds.highlightTab)).setTextColor(Color.BLACK);
            }
            @Override
            public void onFocusExit() {
                if (_currentTab == TAB_TYPE_HIGHLIGHT)
                    ((TVBaseButton)findViewById(ViewIds.highlightTab)).setBackgroundResource(DrawableIds.tabSelected);
                else
                    ((TVBaseButton)findViewById(ViewIds.highlightTab)).setBackground(null);
                ((TVBaseButton)findViewById(ViewIds.highlightTab)).setTextColor(Color.WHITE);
            }
        });

        ((TVBaseButton)findViewById(ViewIds.matchesTab)).setNextFocus((TVBaseButton) findViewById(ViewIds.highlightTab), true);


        // The reply fills the carousel and picks the first league to load. A non-200 status or a
        // reply without data leaves the screen empty.
        ApiRequests.checkFcmToken(ScreenScaler.activity, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject data) {
                ChannelPlayer.log("fRequestFootballLeague: " + data);

                if (statusCode == 200) {
                    if (data.has("data")) {
                        JsonObject d = data.getObject("data");
                        // Stays 0 unless some league id equals the target, ignoring case. If
                        // several match, the last one wins because the loop does not stop.
                        int selected = 0;

                        final HomeTitle homeTitle = (HomeTitle) findViewById(ViewIds.leagueTitle);
                        for(int i = 0; i < d.length(); i++) {
                            JsonObject dd = d.getItem(i);
                            // Titles are added in reply order, which keeps carousel indices
                            // aligned with _listLeague.
                            homeTitle.addTitleWithSubtitle(dd.getString("name"), dd.getString("image"));

                            if (dd.getString("id").equalsIgnoreCase(_targetId))
                                selected = i;

                            _listLeague.add(dd);
                        }


                        // The league is loaded and selected in the carousel only when the list has
                        // at least one entry.
                        if (_listLeague.size() > 0) {
                            doFocusLeague(_listLeague.get(selected));
                            homeTitle.selectItem(selected, false);
                        }


                        homeTitle.setLinearFocusListener(new CarouselListener() {
                            @Override
                            public void onFocusEnter(final int index) {
                                // Only switch league if the title is still focused after the delay
                                ChannelPlayer.getHandler().postDelayed(new Runnable() {
                                    public void run() {
                                        // Example: scrolling quickly from index 2 to 4 posts three
                                        // delayed runnables, but after 500 ms only the one for
                                        // index 4 matches getCurrentFocus, so only league 4 is
                                        // loaded.
                                        if (homeTitle.getCurrentFocus() == index) {
                                            doFocusLeague(_listLeague.get(index));
                                        }
                                    }
                                }, 500);
                            }

                            @Override
                            public void onFocusExit(int index) {

                            }

                            @Override
                            public void onFocusEnterView(View view) {

                            }

                            @Override
                            public void onFocusExitView(View view) {

                            }
                        });

                        // The carousel takes focus once it holds its titles.
                        homeTitle.onFocusGained();
                    }

                }
            }
        });

    }

    /**
     * Switches the screen to one league. It resets the shared lists and counters, hides the
     * sections until their data returns, sets the background, and then sends the matches,
     * standings and highlight requests. It can run again before earlier replies arrive, and
     * because _currentId is set first those replies can tell that they are stale.
     */
    private void doFocusLeague(final JsonObject dd) {
        final String id = dd.getString("id");
        _currentId = id;

        // Both the matches callback and StandingCallback append to these lists rather than replace
        // them, so they must be emptied before the new requests go out.
        _listStandingRow.clear();
        _listStandingGroupIndex.clear();
        _listMatchesRow.clear();
        _listMatchesGroupIndex.clear();
        _listMatchesIndex.clear();

        // Counts failed matches and standings replies for this league. Loading is hidden on the
        // second failure, or earlier by either success.
        _requestFailCount = 0;
        findViewById(ViewIds.standingGrid).setVisibility(View.GONE);
        findViewById(ViewIds.standingHeader).setVisibility(View.GONE);
        findViewById(ViewIds.matchesContainer).setVisibility(View.GONE);
        // Tabs appear only when the league has a nodeId, which is also the node used for
        // highlights. The content background then follows whether the tabs are shown.
        findViewById(ViewIds.tabBar).setVisibility(dd.getString("nodeId").length() > 0 ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.contentFrame).setBackgroundResource(findViewById(ViewIds.tabBar).getVisibility() == View.VISIBLE ? DrawableIds.bgWithTabs : DrawableIds.bgNoTabs);

        // With a remote background the view is hidden until the image is set and hidden again if
        // it is cleared, so the previous league's image is not shown while the new one loads.
        if (dd.getString("background").length() > 0) {

            findViewById(ViewIds.leagueBackground).setVisibility(View.GONE);
            ((BaseImageView)findViewById(ViewIds.leagueBackground)).setImageCallback(new BaseImageView.ImageCallback() {
                @Override
                public void onImageSet(BaseImageView imageView) {
                    findViewById(ViewIds.leagueBackground).setVisibility(View.VISIBLE);
                }

                @Override
                public void onImageCleared(BaseImageView imageView) {
                    findViewById(ViewIds.leagueBackground).setVisibility(View.GONE);
                }
            });
            TvHelper.loadImageSimple(this, (ImageView)findViewById(ViewIds.leagueBackground), dd.getString("background"));
        } else
            ((ImageView)findViewById(ViewIds.leagueBackground)).setImageResource(DrawableIds.defaultLeagueBackground);

        // On success the reply is grouped by local calendar day, ordered, and flattened into
        // _listMatchesRow with one header row per day.
        ApiRequests.getListOfMatches(ScreenScaler.activity, id, new ResponseCallback() {
            // yyyyMMdd-like number (month is zero-based) for comparing days
            private int dayKey(Calendar calendar) {
                // Only ever compared with another dayKey value, so the zero-based month still
                // orders correctly. Multiplying the year by 10000 and the month by 100 keeps the
                // fields apart because a day is always below 100.
                return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
            }

            // HHmm number for ordering matches inside a day
            private int timeKey(long millis) {
                // Example: 19:05 gives 1905. The date is ignored, so this orders only matches that
                // are already in the same day group.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millis);
                return cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
            }

            // "d/M/yyyy" to yyyyMMdd number
            private int dateKey(String day) {
                // Puts the year first and pads month and day to two digits, so day 5 of month 3
                // becomes the year followed by 0305. A four-digit year gives eight digits, which
                // is well within int range.
                String[] parts = day.split("/");
                return Integer.parseInt(parts[2] + String.format("%02d", Integer.parseInt(parts[1]))
                        + String.format("%02d", Integer.parseInt(parts[0])));
            }

            @Override
            public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject data) {
                ChannelPlayer.log("fRequestLeagueMatches: " + data);

                // Replies for a league that is no longer current are ignored.
                if (id.equals(_currentId) == false)
                    return;

                if (statusCode == 200) {
                    hideLoading();
                    // Success shows the matches container and selects the matches tab even when
                    // the reply has no data, in which case the grid is given an empty list.
                    findViewById(ViewIds.matchesContainer).setVisibility(View.VISIBLE);
                    setTab(TAB_TYPE_MATCHES);
                    if (data.has("data")) {
                        JsonObject d = data.getObject("data");

                        // _rows maps a d/M/yyyy day string to that day's matches. _listDaysKey
                        // collects today and later days, and _listDayAfterKey collects earlier
                        // days.
                        Map<String, Vector<JsonObject>> _rows = new HashMap<>();
                        final Vector<String> _listDaysKey = new Vector<>();
                        final Vector<String> _listDayAfterKey = new Vector<>();
                        Comparator<String> _timeCompare = new Comparator<String>() {
                            @Override
                            public int compare(String s1, String s2) {
                                // Subtracting eight-digit keys cannot overflow an int.
                                return dateKey(s1) - dateKey(s2);
                            }
                        };
                        long time11 = System.currentTimeMillis();
                        Calendar currentTime = Calendar.getInstance();
                        // Today comes from the server time in the reply, not the device clock,
                        // though both are converted in the device time zone.
                        currentTime.setTimeInMillis(data.getLong("currentTimeToTimestamp"));
                        int dayValue = dayKey(currentTime);


                        // Logs how long the setup above took.
                        ChannelPlayer.log("time 2 " + (System.currentTimeMillis() - time11));

                        for (int i = 0; i < d.length(); i++) {
                            JsonObject row = d.getItem(i);
                            Calendar time = Calendar.getInstance();
                            time.setTimeInMillis(row.getLong("dateToTimestamp"));

                            String dayof = "";
                            // Calendar.DAY_OF_WEEK is 1 for Sunday and 2 to 7 for Monday to
                            // Saturday. Weekdays show the prefix followed by that raw number, and
                            // Sunday uses its own string.
                            if (time.get(Calendar.DAY_OF_WEEK) > 1) {
                                dayof = TvHelper.getStringRes(StringIds.weekdayPrefix) + " " + time.get(Calendar.DAY_OF_WEEK);
                            } else
                                dayof = TvHelper.getStringRes(StringIds.sunday);
                            // time1 holds the day label, then the day and one-based month
                            // separated by a slash, with no year. time2 is zero-padded 24-hour
                            // time, for example 09:05.
                            row.put("time1", dayof + ", " + time.get(Calendar.DAY_OF_MONTH) + "/" + (time.get(Calendar.MONTH) + 1));
                            row.put("time2", String.format("%02d", time.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", time.get(Calendar.MINUTE)));


                            // Only rows that carry dateToTimestamp are grouped. Rows without it
                            // never reach _listMatchesRow.
                            if (row.has("dateToTimestamp")) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(row.getLong("dateToTimestamp"));

                                // The grouping key uses an unpadded day and a one-based month, the
                                // format that dateKey parses.
                                String daystr = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);

                                int dayTarget = dayKey(cal);
                                Vector<JsonObject> _rows2;
                                // A day's list is created when its first match appears, and only
                                // then is the day added to the upcoming or past list. Each day
                                // therefore appears exactly once in exactly one list.
                                if (_rows.containsKey(daystr)) {
                                    _rows2 = _rows.get(daystr);
                                } else {
                                    // Today's matches count as upcoming because dayTarget equals
                                    // dayValue.
                                    if (dayTarget >= dayValue) {
                                        _listDaysKey.add(daystr);
                                    } else
                                        _listDayAfterKey.add(daystr);

                                    _rows2 = new Vector<>();
                                    _rows.put(daystr, _rows2);
                                }
                                _rows2.add(row);
                            }
                        }


                        // Upcoming days ascending, past days descending
                        Collections.sort(_listDaysKey, _timeCompare);
                        Collections.sort(_listDayAfterKey, new Comparator<String>() {
                            @Override
                            public int compare(String s1, String s2) {
                                return dateKey(s2) - dateKey(s1);
                            }
                        });



                        Calendar c = Calendar.getInstance();


                        // Upcoming days come first, each as a header row followed by its matches
                        // sorted by time. Header and match positions are recorded separately.
                        // Example: two days with two matches and one match give rows H m m H m,
                        // group indices 0 and 3, and match indices 1, 2 and 4.
                        for (String key : _listDaysKey) {
                            Vector<JsonObject> row = _rows.get(key);
                            Collections.sort(row, new Comparator<JsonObject>() {
                                @Override
                                public int compare(JsonObject t0, JsonObject t1) {
                                    // HHmm values are at most 2359, so subtraction is a safe
                                    // comparator.
                                    return timeKey(t0.getLong("dateToTimestamp")) - timeKey(t1.getLong("dateToTimestamp"));
                                }
                            });
                            final JsonObject k = new JsonObject("{}");
                            k.putBoolean("isGroup", true);
                            k.put("groupName", key);
                            String[] sp = key.split("/");
                            // The display name joins the day, month and year parts of the key with
                            // the three label strings.
                            k.put("groupShowName", TvHelper.getStringRes(StringIds.dayLabel) + sp[0] + TvHelper.getStringRes(StringIds.monthLabel) + sp[1] + TvHelper.getStringRes(StringIds.yearLabel) + sp[2]);
                            _listMatchesGroupIndex.add(_listMatchesRow.size());
                            _listMatchesRow.add(k);

                            for (int i = 0; i < row.size(); i++) {
                                final JsonObject item = row.get(i);
                                _listMatchesIndex.add(_listMatchesRow.size());
                                _listMatchesRow.add(item);
                            }
                        }

                        // Past days follow, newest first, each built exactly like an upcoming day.
                        for (String key : _listDayAfterKey) {
                            Vector<JsonObject> row = _rows.get(key);
                            Collections.sort(row, new Comparator<JsonObject>() {
                                @Override
                                public int compare(JsonObject t0, JsonObject t1) {
                                    return timeKey(t0.getLong("dateToTimestamp")) - timeKey(t1.getLong("dateToTimestamp"));
                                }
                            });
                            final JsonObject k = new JsonObject("{}");
                            k.putBoolean("isGroup", true);
                            k.put("groupName", key);
                            String[] sp = key.split("/");
                            k.put("groupShowName", TvHelper.getStringRes(StringIds.dayLabel) + sp[0] + TvHelper.getStringRes(StringIds.monthLabel) + sp[1] + TvHelper.getStringRes(StringIds.yearLabel) + sp[2]);
                            _listMatchesGroupIndex.add(_listMatchesRow.size());
                            _listMatchesRow.add(k);

                            for (int i = 0; i < row.size(); i++) {
                                final JsonObject item = row.get(i);
                                _listMatchesIndex.add(_listMatchesRow.size());
                                _listMatchesRow.add(item);
                            }
                        }

                    }



                    // The adapter is set again on every successful reply and reads the shared
                    // lists directly.
                    TVGridView grid = (TVGridView)findViewById(ViewIds.matchesGrid);
                    grid.setCenter(false);
                    grid.setAdapter(new TVGridView.GridAdapter() {
                        @Override
                        public int getCount() {
                            return _listMatchesRow.size();
                        }

                        @Override
                        public View newView(int position) {
                            // No view is produced here; all rows are built in getView.
                            return null;
                        }

                        @Override
                        public View getView(final int position, View convertView) {
                            BaseView itemlo = null;
                            final BaseView rowView;

                            // Header rows are inflated fresh each time and never use convertView.
                            // Only match rows reuse it.
                            if (_listMatchesRow.get(position).has("isGroup")) {
                                itemlo = (BaseView)TvHelper.inflateView(ScreenScaler.activity, LayoutIds.itemMatchGroup, null);
                                ((TextView)itemlo.findViewById(ViewIds.matchGroupTitle)).setText(_listMatchesRow.get(position).getString("groupShowName"));
                                rowView = itemlo;
                            } else {
                                // A new match row gets its focus listener and fonts once. A reused
                                // row already has them, so only the data binding below runs.
                                if (convertView == null) {
                                    rowView = (BaseView)TvHelper.inflateView(ScreenScaler.activity, LayoutIds.itemMatch, null);

                                    rowView.findViewById(ViewIds.liveBadge).setX(ScreenScaler.scaleSize(4));
                                    rowView.findViewById(ViewIds.liveBadge).setY(ScreenScaler.scaleSize(4));
                                    rowView.setFocusViewListener(new FocusListener() {
                                        @Override
                                        public void onFocusEnter() {
                                            // Focus moves the live badge from its inset position
                                            // of scaleSize(4) on both axes to the corner and shows
                                            // the focus frame and focused background. Exit
                                            // restores all three.
                                            rowView.findViewById(ViewIds.liveBadge).setX(0);
                                            rowView.findViewById(ViewIds.liveBadge).setY(0);
                                            rowView.findViewById(ViewIds.matchFocusFrame).setVisibility(View.VISIBLE);
                                            rowView.findViewById(ViewIds.matchBackground).setBackgroundResource(DrawableIds.matchRowFocused);
                                        }

                                        @Override
                                        public void onFocusExit() {
                                            rowView.findViewById(ViewIds.liveBadge).setX(ScreenScaler.scaleSize(4));
                                            rowView.findViewById(ViewIds.liveBadge).setY(ScreenScaler.scaleSize(4));
                                            rowView.findViewById(ViewIds.matchFocusFrame).setVisibility(View.INVISIBLE);
                                            rowView.findViewById(ViewIds.matchBackground).setBackgroundResource(DrawableIds.matchRowNormal);
                                        }
                                    });

                                    ((BaseTextView)rowView.findViewById(ViewIds.homeName)).setFont(12);
                                    ((BaseTextView)rowView.findViewById(ViewIds.awayName)).setFont(12);
                                } else
                                    rowView = (BaseView) convertView;

                                // An empty logo string clears the image, so a reused row does not
                                // keep an old team's logo.
                                final JsonObject home = _listMatchesRow.get(position).getObject("home");
                                final JsonObject away = _listMatchesRow.get(position).getObject("away");
                                if (home.getString("logo").length() > 0)
                                    TvHelper.loadImageSimple(ScreenScaler.activity, (ImageView)rowView.findViewById(ViewIds.homeLogo), home.getString("logo"));
                                else
                                    ((ImageView)rowView.findViewById(ViewIds.homeLogo)).setImageDrawable(null);
                                if (away.getString("logo").length() > 0)
                                    TvHelper.loadImageSimple(ScreenScaler.activity, (ImageView)rowView.findViewById(ViewIds.awayLogo), away.getString("logo"));
                                else
                                    ((ImageView)rowView.findViewById(ViewIds.awayLogo)).setImageDrawable(null);
                                ((TextView)rowView.findViewById(ViewIds.homeName)).setText(home.getString("name"));
                                ((TextView)rowView.findViewById(ViewIds.awayName)).setText(away.getString("name"));

                                // The badge starts from the type field, and the statusType
                                // branches below may override it.
                                rowView.findViewById(ViewIds.liveBadge).setVisibility(_listMatchesRow.get(position).getInt("type") == STATUS_MATCH_START ? View.VISIBLE : View.INVISIBLE);

                                // playbackData is optional, and media stays null without it.
                                JsonObject media = null;
                                if (_listMatchesRow.get(position).has("playbackData"))
                                    media = _listMatchesRow.get(position).getObject("playbackData");

                                // An empty playbackData object clears both logos like a missing
                                // one does, but it still counts as non-null in the visibility
                                // rules below.
                                if (media != null && media.length() > 0) {
                                    if (media.has("logo") && media.getString("logo").length() > 0) {
                                        TvHelper.loadImageSimple(ScreenScaler.activity, (ImageView) rowView.findViewById(ViewIds.liveChannelLogo), media.getString("logo"));
                                        TvHelper.loadImageSimple(ScreenScaler.activity, (ImageView) rowView.findViewById(ViewIds.channelLogo), media.getString("logo"));
                                    } else {
                                        ((ImageView) rowView.findViewById(ViewIds.liveChannelLogo)).setImageDrawable(null);
                                        ((ImageView) rowView.findViewById(ViewIds.channelLogo)).setImageResource(DrawableIds.defaultChannelLogo);
                                    }
                                } else {
                                    ((ImageView)rowView.findViewById(ViewIds.liveChannelLogo)).setImageDrawable(null);
                                    ((ImageView)rowView.findViewById(ViewIds.channelLogo)).setImageDrawable(null);
                                }


                                // Finished: the score replaces date and time, and the channel logo
                                // view shows only when playbackData exists.
                                if (_listMatchesRow.get(position).getInt("statusType") == STATUS_MATCH_FINISH) {
                                    rowView.findViewById(ViewIds.matchDate).setVisibility(View.INVISIBLE);
                                    rowView.findViewById(ViewIds.matchTime).setVisibility(View.INVISIBLE);
                                    rowView.findViewById(ViewIds.channelLogo).setVisibility(media != null ? View.VISIBLE : View.GONE);
                                    rowView.findViewById(ViewIds.liveChannelLogo).setVisibility(View.INVISIBLE);
                                    rowView.findViewById(ViewIds.liveBadge).setVisibility(View.INVISIBLE);
                                    rowView.findViewById(ViewIds.matchScore).setVisibility(View.VISIBLE);
                                } else if (_listMatchesRow.get(position).getInt("statusType") == STATUS_MATCH_NOTSTART) {
                                    // Not started: date, time and the channel logo view are shown,
                                    // even when the logo drawable was cleared above.
                                    rowView.findViewById(ViewIds.matchDate).setVisibility(View.VISIBLE);
                                    rowView.findViewById(ViewIds.matchTime).setVisibility(View.VISIBLE);
                                    rowView.findViewById(ViewIds.channelLogo).setVisibility(View.VISIBLE);
                                    rowView.findViewById(ViewIds.liveChannelLogo).setVisibility(View.INVISIBLE);
                                    rowView.findViewById(ViewIds.liveBadge).setVisibility(View.INVISIBLE);
                                    rowView.findViewById(ViewIds.matchScore).setVisibility(View.INVISIBLE);
                                } else if (_listMatchesRow.get(position).getInt("statusType") == STATUS_MATCH_START) {
                                    // Live: when the media has a logo, the live channel logo
                                    // replaces date and time.
                                    rowView.findViewById(ViewIds.channelLogo).setVisibility(View.GONE);
                                    if (media != null) {
                                        rowView.findViewById(ViewIds.matchDate).setVisibility(media.has("logo") && media.getString("logo").length() > 0 ? View.INVISIBLE : View.VISIBLE);
                                        rowView.findViewById(ViewIds.matchTime).setVisibility(media.has("logo") && media.getString("logo").length() > 0 ? View.INVISIBLE : View.VISIBLE);
                                        rowView.findViewById(ViewIds.liveChannelLogo).setVisibility(media.has("logo") && media.getString("logo").length() > 0 ? View.VISIBLE : View.INVISIBLE);
                                        rowView.findViewById(ViewIds.liveBadge).setVisibility(View.VISIBLE);
                                    } else {
                                        // Live without playbackData shows neither the badge nor
                                        // the live logo, only date and time.
                                        rowView.findViewById(ViewIds.matchDate).setVisibility(View.VISIBLE);
                                        rowView.findViewById(ViewIds.matchTime).setVisibility(View.VISIBLE);
                                        rowView.findViewById(ViewIds.liveChannelLogo).setVisibility(View.INVISIBLE);
                                        rowView.findViewById(ViewIds.liveBadge).setVisibility(View.INVISIBLE);

                                    }
                                    rowView.findViewById(ViewIds.matchScore).setVisibility(View.INVISIBLE);
                                }

                                // Text is filled only for visible fields, so hidden fields keep
                                // text from an earlier binding of the reused view.
                                if (rowView.findViewById(ViewIds.matchScore).getVisibility() == View.VISIBLE)
                                    ((TextView)rowView.findViewById(ViewIds.matchScore)).setText(_listMatchesRow.get(position).getString("score"));

                                if (rowView.findViewById(ViewIds.matchDate).getVisibility() == View.VISIBLE) {
                                    ((TextView) rowView.findViewById(ViewIds.matchDate)).setText(_listMatchesRow.get(position).getString("time1"));
                                    ((TextView) rowView.findViewById(ViewIds.matchTime)).setText(_listMatchesRow.get(position).getString("time2"));
                                }
                            }
                            return rowView;
                        }

                        // Day header positions, given to the grid as the indices to skip.
                        @Override
                        public Vector<Integer> getSkipIndices() {
                            return _listMatchesGroupIndex;
                        }

                        @Override
                        public int getDefaultHeight() {
                            return ScreenScaler.scaleSize(97);
                        }

                        @Override
                        public int getItemHeight(int position) {
                            // Headers are scaleSize(62) tall, and match rows fall back to the
                            // superclass height, whose default here is scaleSize(97).
                            if (_listMatchesGroupIndex.contains(position))
                                return ScreenScaler.scaleSize(62);
                            return super.getItemHeight(position);
                        }

                        @Override
                        public int getDefaultWidth() {
                            return ScreenScaler.scaleSize(1114);
                        }

                        // Match positions, given to the grid as the recyclable ones. getView
                        // reuses convertView only for these rows.
                        @Override
                        public Vector<Integer> getRecyclableIndices() {
                            return _listMatchesIndex;
                        }

                    });

                    // Only rows with playbackData and one of the three known states open media.
                    // Headers have no playbackData, so clicking one does nothing.
                    grid.setItemClick(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (_listMatchesRow.get(i).has("playbackData")) {
                                final JsonObject playback = _listMatchesRow.get(i).getObject("playbackData");

                                if (_listMatchesRow.get(i).getInt("statusType") == STATUS_MATCH_START) {
                                    ChannelPlayer.openMedia(playback);
                                }else if (_listMatchesRow.get(i).getInt("statusType") == STATUS_MATCH_FINISH) {
                                    ChannelPlayer.openMedia(playback);
                                } else if (_listMatchesRow.get(i).getInt("statusType") == STATUS_MATCH_NOTSTART) {
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(_listMatchesRow.get(i).getLong("dateToTimestamp"));
                                    ChannelPlayer.openMedia(playback);
                                }
                            }
                        }
                    });
                } else {
                    // The shared counter reaches 2 only when the standings request has also failed
                    // for this league.
                    _requestFailCount++;
                    if (_requestFailCount == 2)
                        hideLoading();
                }
            }


        });
        // StandingCallback gets the same id so that it can detect a stale reply on its own.
        ApiRequests.getRankingList(ScreenScaler.activity, id, new StandingCallback(this, id));


        // Highlight paging is reset before the first request. loadHighlight always asks for
        // pageNumber, which is 1 here.
        _highlightOffset = 0;
        pageNumber = 1;
        _requestingHighlight = false;
        _highlightData.clear();
        _highlightNode = dd.getString("nodeId");
        loadHighlight(null);
    }

    /**
     * Filled by StandingCallback and read by StandingGridAdapter, which is why they are
     * package-visible.
     */
    Vector<JsonObject> _listStandingRow = new Vector<>();
    Vector<Integer> _listStandingGroupIndex = new Vector<>();
    /**
     * The flattened match rows (headers and matches), the header positions, and the match
     * positions.
     */
    private Vector<JsonObject> _listMatchesRow = new Vector<>();
    private Vector<Integer> _listMatchesGroupIndex = new Vector<>();
    private Vector<Integer> _listMatchesIndex = new Vector<>();

    /**
     * Read by the tab focus-exit handlers to decide how a tab looks after losing focus.
     */
    private int _currentTab = TAB_TYPE_MATCHES;
    /**
     * Marks one tab as selected, clears the other, and shows only that tab's section. Both tab
     * texts are reset to white.
     */
    private void setTab(int type) {
        _currentTab = type;
        if (type == TAB_TYPE_MATCHES) {
            ((TVBaseButton)findViewById(ViewIds.matchesTab)).setBackgroundResource(DrawableIds.tabSelected);
            ((TVBaseButton)findViewById(ViewIds.matchesTab)).setTextColor(Color.WHITE);
            ((TVBaseButton)findViewById(ViewIds.highlightTab)).setBackground(null);
            ((TVBaseButton)findViewById(ViewIds.highlightTab)).setTextColor(Color.WHITE);
            findViewById(ViewIds.matchesSection).setVisibility(View.VISIBLE);
            findViewById(ViewIds.highlightSection).setVisibility(View.GONE);
        } else {
            ((TVBaseButton)findViewById(ViewIds.highlightTab)).setBackgroundResource(DrawableIds.tabSelected);
            ((TVBaseButton)findViewById(ViewIds.highlightTab)).setTextColor(Color.WHITE);
            ((TVBaseButton)findViewById(ViewIds.matchesTab)).setBackground(null);
            ((TVBaseButton)findViewById(ViewIds.matchesTab)).setTextColor(Color.WHITE);

            findViewById(ViewIds.matchesSection).setVisibility(View.GONE);
            findViewById(ViewIds.highlightSection).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shared with StandingCallback and reset for each league in doFocusLeague.
     */
    int _requestFailCount = 0;

    @Override
    public boolean onKeyDown(int keyCode) {
        // For keys that FocusableView treats as navigation, if the league title is visible and the
        // body container has keys enabled, focus moves from the body to the title and the key is
        // consumed. Every other case goes to the base class.
        if (FocusableView.isNavigationKey(keyCode))
        {
            final BaseView lastFocus = ((BaseView)findViewById(ViewIds.bodyContainer));
            if (findViewById(ViewIds.leagueTitle).getVisibility()==View.VISIBLE && lastFocus.isKeyEnabled())
            {
                lastFocus.onFocusLost();
                ((BaseView)findViewById(ViewIds.leagueTitle)).onFocusGained();
            }
            else
                return super.onKeyDown(keyCode);
            return true;
        }

        return super.onKeyDown(keyCode);
    }

    /**
     * limit plus offset from the last highlight page that carried a data list.
     */
    private int _highlightOffset = 0;
    /**
     * Gates requestNextPageHighlight. It is true only when the last reply had hasMore equal to 1.
     */
    private boolean _highlightHasmore = false;
    /**
     * Backing list for HighlightAdapter. It is cleared for each league and only appended to
     * otherwise.
     */
    private Vector<JsonObject> _highlightData = new Vector<>();
    /**
     * Set while a next-page request is in flight, so only one runs at a time.
     */
    boolean _requestingHighlight = false;
    /**
     * Node of the current league. Each request captures it to detect stale replies.
     */
    String _highlightNode = "";
    /**
     * Created on the first successful highlight load and kept for later leagues.
     */
    private HighlightAdapter _highlightAdapter = null;
    /**
     * The last page loaded, starting at 1. recommId comes from the last reply and is sent with
     * next-page requests, while the first-page request sends an empty one.
     */
    private int pageNumber = 1;
    private String recommId ="";
    /**
     * Sets up the grid on every call: two columns, extra layout space, and top padding that
     * children may draw into because clipping to padding is off. It then fetches page pageNumber
     * for the current node. With no node it returns after the setup, without a request and without
     * calling c.
     */
    private void loadHighlight(final ResponseCallback c) {
        ((TVRecycleGridViewLb)findViewById(ViewIds.highlightGrid)).setNumColumn(2);
        ((TVRecycleGridViewLb)findViewById(ViewIds.highlightGrid)).setExtraLayoutSpace(ScreenScaler.scaleSize(50));
        ((TVRecycleGridViewLb)findViewById(ViewIds.highlightGrid)).setClipToPadding(false);
        ((TVRecycleGridViewLb)findViewById(ViewIds.highlightGrid)).setPadding(0, ScreenScaler.scaleSize(10), 0, 0);

        if(_highlightNode.length() == 0)
            return;
        final String nodeId = _highlightNode;

        ApiRequests.fetchNodeRecommendations(ScreenScaler.activity, _highlightNode, false, pageNumber,"", new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject data) {

                // A reply for an old node is ignored entirely, and c is not called.
                if (nodeId.equals(_highlightNode) == false)
                    return;
                _requestingHighlight = false;
                if (statusCode == 200) {
                    updateHighlight(data.getObject("data"));

                    TVRecycleGridViewLb lb = (TVRecycleGridViewLb) findViewById(ViewIds.highlightGrid);
                    if (_highlightAdapter == null) {
                        _highlightAdapter = new HighlightAdapter();
                        lb.setOnItemFocus(_highlightAdapter);
                        lb.setOnItemClick(_highlightAdapter);
                        lb.setAdapter(_highlightAdapter);
                    }

                    // After a full rebind, focus goes back to item 0, and the grid is made
                    // invisible when the list is empty.
                    _highlightAdapter.refresh();
                    lb.setFocusPosition(0, false);

                    if (_highlightAdapter.getItemCount() == 0)
                        lb.setVisibility(View.INVISIBLE);
                    else
                        lb.setVisibility(View.VISIBLE);
                }

                // c runs for every reply that is not stale, whether it succeeded or failed.
                if (c != null)
                    c.onResponse(success, statusCode, info, data);
            }
        });
    }

    /**
     * Requests the page after pageNumber using the last recommId, unless a request is already
     * running or the last reply said there is no more. pageNumber advances only on a 200 reply, so
     * a failed page is asked for again next time.
     */
    private void requestNextPageHighlight(final ResponseCallback c) {
        if (_requestingHighlight || _highlightHasmore == false)
            return;

        final int nextPage = pageNumber + 1;
        _requestingHighlight = true;
        final String nodeId = _highlightNode;
        ApiRequests.fetchNodeRecommendations(ScreenScaler.activity, _highlightNode, false, nextPage, recommId, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject data) {
                if (nodeId.equals(_highlightNode) == false)
                    return;
                _requestingHighlight = false;
                if (statusCode == 200) {
                    updateHighlight(data.getObject("data"));
                    pageNumber = nextPage;
                }

                if (c != null)
                    c.onResponse(success, statusCode, info, data);
            }
        });
    }

    /**
     * Expects the reply's data object, which holds its own data list plus paging fields. Without
     * that list nothing changes, including hasMore and recommId.
     */
    private void updateHighlight(final JsonObject data) {
        if (data.has("data"))
        {
            final JsonObject dd = data.getObject("data");
            _highlightHasmore = data.getIntOrDefault("hasMore", 0) == 1;
            recommId = data.getStringOrDefault("recommId", "");
            // Example: limit 20 and offset 40 store 60.
            _highlightOffset = data.getInt("limit") + data.getInt("offset");
            if (dd.length() > 0) {
                for (int i = 0; i < dd.length(); i++) {
                    _highlightData.add(dd.getItem(i));
                }
            }
        }
    }

    /**
     * A single object serves as adapter, focus listener and click listener for the highlight grid,
     * reading _highlightData from the activity. It tracks the focused position itself, paints
     * focus on bound views found by their tag, and starts the next page as focus nears the end.
     */
    public class HighlightAdapter extends RecyclerView.Adapter<ItemViewHolder> implements TVRecycleGridViewLb.OnItemFocusListener, AdapterView.OnItemClickListener {

        /**
         * -1 means no item is focused.
         */
        private int focusedPos = -1;
        /**
         * Every distinct item view ever bound, searched by tag on focus changes. It grows up to
         * the number of views the RecyclerView creates.
         */
        private Vector<View> itemViews = new Vector<>();

        /**
         * Item count taken before a next-page request and used as the insert position when that
         * request completes.
         */
        int lastCount;
        public JsonObject getHighlightItem(int i) {
            // Modulo keeps the index inside the list. Bound positions are always below
            // getItemCount, so they map to themselves.
            return _highlightData.get(i % _highlightData.size());
        }

        public int getHighlightCount() {
            return _highlightData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The layout id doubles as the view type, and onCreateViewHolder inflates it directly.
            return LayoutIds.itemHighlight;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = TvHelper.inflateView(ScreenScaler.activity, viewType, null);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            // The tag holds the bound position so the focus callbacks can find this view. The int
            // cast needs an Integer tag to be set already.
            if ((int)holder.itemView.getTag() != position)
                holder.itemView.setTag(position);

            // The focus look is reapplied on every bind because a recycled view may carry another
            // position's state.
            if (position == focusedPos)
                showFocusState(holder.itemView);
            else
                hideFocusState(holder.itemView);

            // On the image, a first click only re-enables grid keys, a click on an unfocused item
            // moves focus to it, and only a click on the focused item opens it.
            holder.itemView.findViewById(ViewIds.highlightImage).setClickable(true);
            holder.itemView.findViewById(ViewIds.highlightImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final TVRecycleGridViewLb lb = ((TVRecycleGridViewLb)findViewById(ViewIds.highlightGrid));

                    if (lb.isKeyEnabled() == false) {
                        lb.enableKeys();
                        return;
                    }

                    if (position != focusedPos) {
                        lb.setFocusPosition(position, true);
                        return;
                    }

                    HighlightAdapter.this.onItemClick(null, null, position, 0);
                }
            });

            // Debug builds use a different placeholder drawable.
            TvHelper.loadImageRoundSize(ScreenScaler.activity, (ImageView)holder.itemView.findViewById(ViewIds.highlightImage), getHighlightItem(position).getString("horizontalImage"), AppVersion.isDebug ? DrawableIds.imagePlaceholderAlt : DrawableIds.imagePlaceholder);
            ((TextView)holder.itemView.findViewById(ViewIds.highlightTitle)).setText(getHighlightItem(position).getString("title"));

            // remain is in seconds. Values up to 60 show the starting-soon text. Otherwise the
            // start clock time is shown with a whole-hour or whole-minute countdown. Example: 5400
            // gives 1 hour by integer division, and 3600 gives 60 minutes because only values
            // above 3600 use hours.
            if (getHighlightItem(position).has("remain")) {
                int rem = getHighlightItem(position).getInt("remain");
                if (rem <= 60)
                    ((TextView) holder.itemView.findViewById(ViewIds.highlightSubtitle)).setText(TvHelper.getStringRes(StringIds.startingSoon));
                else {
                    long millisInput = System.currentTimeMillis() + 1000L*rem;
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(millisInput);
                    String dateStr = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", cal.get(Calendar.MINUTE)) + ", " + TvHelper.getStringRes(StringIds.startsInLabel) + " " + (rem > 3600 ?  (rem/3600) +  TvHelper.getStringRes(StringIds.hourUnit) : (rem/60) + TvHelper.getStringRes(StringIds.minuteUnit));
                    ((TextView) holder.itemView.findViewById(ViewIds.highlightSubtitle)).setText(dateStr);
                }
            } else
                ((TextView)holder.itemView.findViewById(ViewIds.highlightSubtitle)).setText(getHighlightItem(position).getString("subtitle"));

            // Progress is capped at 100, and zero or negative hides the bar. The bar shifts left
            // by the unwatched share of scaleSize(345): 25 percent shifts it by 0.75 of that
            // width, and 100 percent leaves it at 0.
            int per = getHighlightItem(position).getInt("percent");
            if (per > 100)
                per = 100;
            holder.itemView.findViewById(ViewIds.progressContainer).setVisibility(per > 0 ? View.VISIBLE : View.INVISIBLE);
            if (per>0)
                holder.itemView.findViewById(ViewIds.progressBar).setX((float) (100 - per) / 100 * ScreenScaler.scaleSize(-345));


            // The view is recorded once for later focus lookups by tag.
            if (itemViews.contains(holder.itemView) == false)
                itemViews.add(holder.itemView);
        }

        @Override
        public void onViewRecycled(ItemViewHolder viewHolder) {

        }

        @Override
        public int getItemCount() {
            return getHighlightCount();
        }

        /**
         * A full rebind, used after the first page of a league arrives.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        private void hideFocusState(View view) {
            view.findViewById(ViewIds.highlightFocusFrame).setVisibility(View.GONE);
            ((TextView) view.findViewById(ViewIds.highlightTitle)).setSelected(false);
        }

        private void showFocusState(View view) {
            view.findViewById(ViewIds.highlightFocusFrame).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.highlightTitle)).setSelected(true);
        }

        /**
         * Paints focus on every bound view tagged with this position, then records the position.
         * Near the end of the list it also asks for the next page.
         */
        @Override
        public void onItemFocused(int position) {
            for (int i = 0; i < itemViews.size(); i++) {
                final View view = itemViews.get(i);
                if ((int) view.getTag() == position)
                    showFocusState(view);
            }
            focusedPos = position;

            // Load the next page when focus gets close to the end
            if (position > getItemCount() - 8) {
                // Example: with 20 items, positions 13 to 19 trigger a request, and with 40 new
                // items the insert below starts at 20 and covers 40 rows.
                lastCount = getItemCount();

                requestNextPageHighlight(new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject data) {
                        if (statusCode == 200) {
                            // updateHighlight has already appended by the time this runs, so the
                            // difference is the number of new items.
                            final int newCount = getItemCount() - lastCount;
                            notifyItemRangeInserted(lastCount, newCount);
                        }
                    }
                });
            }
        }

        /**
         * Clears the focus look on views tagged with this position. focusedPos resets only if it
         * still points here, so a newer focus is not undone.
         */
        @Override
        public void onItemUnfocused(int position) {
            for (int i = 0; i < itemViews.size(); i++) {
                final View view = itemViews.get(i);
                if ((int) view.getTag() == position)
                    hideFocusState(view);
            }
            if (focusedPos == position)
                focusedPos = -1;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The highlight item's JSON is passed straight to openMedia.
            ChannelPlayer.openMedia(getHighlightItem(position));
        }


    }
}
