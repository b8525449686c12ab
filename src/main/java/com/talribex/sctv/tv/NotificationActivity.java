/*
 * Builds a two-entry side menu and a one-column list that shows either cached notices or cached
 * schedule entries. Focusing a menu entry calls setDataNotice, which rebuilds the matching shared
 * Vector from a preferences cache through notifyDataN or notifyDataS and attaches a fresh
 * NotificationItemAdapter to the grid. The adapter binds item views and tracks which view shows
 * which position through view tags. Its clicks either open a notice target or show a schedule
 * popup, and a successful removal in that popup edits the shared Vector in place. onResume
 * rebuilds the whole view each time.
 */
package com.talribex.sctv.tv;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.player.AppVersion;
import com.talribex.sctv.tv.popup.Navigator;
import com.talribex.sctv.tv.popup.PopupManager;
import com.talribex.sctv.tv.popup.ProgramInfoPopup;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVRecycleGridViewLb;
import com.talribex.tv.custom.view.TVVerticalList;
import app.focus.FocusableView;
import app.focus.FocusListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Relies on PopupKeyActivity to inflate layoutId() and to call onCreated/onResume; every view
 * setup happens in initView, which onResume runs.
 */
public class NotificationActivity extends PopupKeyActivity {
    /**
     * These values match the menu rows: row 0 calls setDataNotice(1) and row 1 calls
     * setDataNotice(2).
     */
    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_SCHEDULE = 2;
    private BaseView bvNotification;
    private BaseView bvSchedule;
    TVVerticalList listMenu;
    private TVRecycleGridViewLb recycleGridViewLb;
    private JsonObject dataNotice = null;
    /**
     * The adapter receives this same Vector by reference, so clearing or editing it here changes
     * what the current adapter shows.
     */
    private Vector<JsonObject> vectorNoticeArray = new Vector<>();
    private JsonObject dataSchedule = null;
    private Vector<JsonObject> vectorScheduleArray = new Vector<>();
    /**
     * notifyDataN clears this flag on its first call; no shown code reads it to change behaviour.
     */
    boolean firstFocusMenu = true;


    @Override
    public int layoutId() {
        return res.LayoutIds.activityNotification;
    }

    /**
     * Runs on every onResume, so the adapter and the listeners on the menu and grid are installed
     * again each time.
     */
    private void initView() {
        if (AppVersion.isDebug) {
            BaseImageView  importantView = (BaseImageView) findViewById(res.ViewIds.headerImage);
            importantView.setImageResource(res.DrawableIds.headerImageAlt);
        }
        this.recycleGridViewLb = findViewById(res.ViewIds.gridNotification);
        // The 16-unit bottom padding works with setClipToPadding(false) in setDataNotice, so list
        // items can still draw into the padded strip.
        recycleGridViewLb.setPadding(0,0,0,ScreenScaler.scaleSize(16));
        this.listMenu = findViewById(res.ViewIds.listMenu);
        // Turns off infinite wrapping, so the menu moves between its two rows without cycling.
        listMenu.setInfinityEnable(false);
        // The adapter builds each menu row with its own focus listener; the row position picks
        // both the icon pair and the list type to load.
        listMenu.setAdapter(new TVGridView.GridAdapter() {
            @Override
            public int getCount() {
                // There are exactly two rows: 0 for notices and 1 for schedule entries.
                return 2;
            }

            @Override
            public View newView(int position) {
                BaseView itemView = (BaseView) TvHelper.inflateView(ScreenScaler.activity, res.LayoutIds.itemNotificationMenu, null);
                BaseTextView itemTitle = itemView.findViewById(res.ViewIds.menuTitle);
                itemTitle.setFont(0);
                BaseView itemIcon = itemView.findViewById(res.ViewIds.menuIcon);
                if (position == 0) {
                    itemIcon.setBackgroundResource(res.DrawableIds.icNotice);
                    itemTitle.setText("Thông báo");

                }else if (position == 1){
                    itemIcon.setBackgroundResource(res.DrawableIds.icSchedule);
                    itemTitle.setText("Hẹn giờ");
                }
                // Focusing a row both restyles it and reloads the right-hand list, so moving
                // between the rows switches the content.
                itemView.setFocusViewListener(new FocusListener() {
                    @Override
                    public void onFocus() {
                        ChannelPlayer.log("checkFocus: ItemNotifyCation "+ position);
                        itemTitle.setTextColor(Color.BLACK);
                        if (position == 0){
                            itemIcon.setBackgroundResource(res.DrawableIds.icNoticeFocused);
                            // Row positions are 0 and 1, but the list types are 1 and 2, hence the
                            // offset here and at setDataNotice(2).
                            setDataNotice(1);
                        }else if (position == 1){
                            itemIcon.setBackgroundResource(res.DrawableIds.icScheduleFocused);
                            setDataNotice(2);
                        }
                        itemView.findViewById(res.ViewIds.menuItemBackground).setBackgroundResource(res.DrawableIds.bgMenuItemFocused);

                    }

                    @Override
                    public void onUnFocus() {
                        // Undoes onFocus by restoring the white title, the unfocused icon and an
                        // empty row background.
                        itemTitle.setTextColor(Color.WHITE);
                        if (position == 0){
                            itemIcon.setBackgroundResource(res.DrawableIds.icNotice);
                        }else if (position == 1){
                            itemIcon.setBackgroundResource(res.DrawableIds.icSchedule);
                        }
                        itemView.findViewById(res.ViewIds.menuItemBackground).setBackground(null);
                    }
                });

                return itemView;
            }



            @Override
            public int getDefaultWidth() {
                return ScreenScaler.scaleSize(316);
            }

            @Override
            public int getDefaultHeight() {
                return ScreenScaler.scaleSize(110);
            }
        });
        // The menu-level focus listener below is attached only after this focus request.
        listMenu.focusView();

        // When focus leaves the whole menu, for example into the list, the current row keeps a
        // visible background (bgItemUnfocused) rather than the null background a plain row unfocus
        // gives.
        listMenu.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocus() {
                ChannelPlayer.log("checkFocusMenu: focus");
            }

            @Override
            public void onUnFocus() {
                ChannelPlayer.log("checkFocusMenu: unFocus first");

                // getCurrentFocus() indexes the menu rows; if no view exists for that index, the
                // restyle is skipped.
                if (listMenu.getItemView(listMenu.getCurrentFocus()) != null) {
                    ChannelPlayer.log("checkFocusMenu: unFocus pass " + listMenu.getCurrentFocus());
                    View view = listMenu.getItemView(listMenu.getCurrentFocus());
                    BaseTextView itemTitle = view.findViewById(res.ViewIds.menuTitle);
                    itemTitle.setTextColor(Color.WHITE);
                    view.findViewById(res.ViewIds.menuItemBackground).setBackgroundResource(res.DrawableIds.bgItemUnfocused);
                }
            }

        });

        // Clicking a menu row moves focus into the list, but only when the current adapter has at
        // least one item.
        listMenu.setItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If the grid, its adapter or its items are missing, the empty branch leaves focus
                // on the menu.
                if (recycleGridViewLb==null || recycleGridViewLb.getApdater() == null||recycleGridViewLb.getApdater().getItemCount() <=0){
                } else {
                    listMenu.unFocusView();
                    FocusableView listNoti = findViewById(res.ViewIds.notificationFocusView);
                    listNoti.focusView();
                }
            }
        });
    }



    /**
     * Rebuilds vectorNoticeArray from the notification cache: it keeps position-1 entries that
     * have already started, sets each one's display time, updates its popup state and sorts the
     * list newest first.
     */
    private void notifyDataN() {
        // The first call clears the flag and then reads the cache like every later call.
        if (firstFocusMenu) {
            firstFocusMenu = false;
        }
        {
            // A missing cache falls back to an empty data array, which leaves the Vector empty.
            dataNotice = new JsonObject(TvHelper.getPrefString("KEY_CACHE_NOTIFICATION", "{\"data\":[]}"));
            ChannelPlayer.log("checkDatasss: " + dataNotice);
            vectorNoticeArray.clear();
            JsonObject dataListAdd = new JsonObject("[]");
            JsonObject dataList = dataNotice.getJson("data");
            // An early return still leaves the Vector cleared, so the list shows as empty.
            if (dataList == null) return;
            // Only entries whose position is 1 are considered.
            for (int i = 0; i < dataList.length(); i++) {
                if (dataList.getItem(i).getInt("position") == 1) {

                    //so sánh thời gian bắt đầu hiện của sự kiện với thờii gian hiện tại
                    JsonObject item = dataList.getItem(i);
                    // Keeps only entries that have fromTimeline in seconds earlier than now in
                    // milliseconds; entries without fromTimeline are never added.
                    if (item.has("fromTimeline") && item.getLong("fromTimeline") * 1000 < System.currentTimeMillis()) {
                        // The showTimeNotify value in seconds comes from fromTimeline if positive,
                        // then from showTimeAt if positive, and otherwise from the current time.
                        // For example, fromTimeline 0 with showTimeAt 500 yields 500.
                        if (item.has("fromTimeline") && item.getLong("fromTimeline")>0){
                            item.putLong("showTimeNotify", item.getLong("fromTimeline"));
                        }else if (item.has("showTimeAt") && item.getLong("showTimeAt")>0){
                            item.putLong("showTimeNotify", item.getLong("showTimeAt"));
                        }else {
                            item.putLong("showTimeNotify", System.currentTimeMillis()/1000);
                        }
                        dataListAdd.add(item);
                        ChannelPlayer.log("checkAddData: " + 1 + "  -- " + item + " -- " + dataListAdd.length() );
                    }
                    ChannelPlayer.log("checkAddData: " + " -- " + item + " -- " + dataListAdd.length() + "  -- "+ System.currentTimeMillis()/1000 + " -- " + item.getLong("fromTimeline"));


                }
            }
            for (int j = 0; j < dataListAdd.length(); j++) {
                // The popup state is left unchanged for stateGlobal 2, set to 2 for stateGlobal 3,
                // and set to 4 for every other value or when the key is missing.
                if (dataListAdd.getItem(j).has("stateGlobal") && dataListAdd.getItem(j).getInt("stateGlobal") == 2){

                }
                else if (dataListAdd.getItem(j).has("stateGlobal") && dataListAdd.getItem(j).getInt("stateGlobal") == 3){
                    // The entry is found again in the cache list by its id string, and the first
                    // match is passed to PopupManager.
                    for (int k = 0; k < dataList.length(); k++) {
                        if (dataListAdd.getItem(j).getString("id").equals(dataList.getItem(k).getString("id"))) {
                            PopupManager.getInstance().updatePopupState(dataList.getItem(k), 2);
                            break;
                        }
                    }
                }
                else {
                    for (int k = 0; k < dataList.length(); k++) {
                        if (dataListAdd.getItem(j).getString("id").equals(dataList.getItem(k).getString("id"))) {
                            PopupManager.getInstance().updatePopupState(dataList.getItem(k), 4);
                            break;
                        }
                    }
                }
                // Every started entry ends up in the Vector whatever its stateGlobal value; the
                // branches above only affect PopupManager.
                vectorNoticeArray.add(dataListAdd.getItem(j));
            }


            //sort by showTimeNotify, newest first
            for (int i = 0; i < vectorNoticeArray.size() - 1; i++) {
                // This is a swap sort in descending order of showTimeNotify. For example, [100,
                // 300, 200] becomes [300, 100, 200] after slot 0 and [300, 200, 100] after slot 1.
                // While the entry in slot i has stateGlobal 1, no swap happens, so that entry
                // keeps slot i even if a later one is newer.
                for (int j = i + 1; j < vectorNoticeArray.size(); j++) {
                    if ((vectorNoticeArray.get(i).has("stateGlobal") && vectorNoticeArray.get(i).getInt("stateGlobal") == 1)){

                    }else {
                        if (vectorNoticeArray.get(j).getLong("showTimeNotify") > vectorNoticeArray.get(i).getLong("showTimeNotify")) {
                            JsonObject stmp = vectorNoticeArray.get(i);
                            vectorNoticeArray.set(i, vectorNoticeArray.get(j));
                            vectorNoticeArray.set(j, stmp);
                        }
                    }
                }
            }

        }
    }

    /**
     * Rebuilds vectorScheduleArray from the schedule cache and keeps only position-1 entries whose
     * display time is still in the future.
     */
    private void notifyDataS() {
        dataSchedule = new JsonObject(TvHelper.getPrefString("KEY_CACHE_SCHEDULE", "{\"data\":[]}"));
        vectorScheduleArray.clear();
        JsonObject dataListAdd = new JsonObject("[]");

        JsonObject dataList = dataSchedule.getJson("data");
        // A cache without a data array leaves the schedule Vector empty.
        if (dataList == null) return;
        for (int i = 0; i < dataList.length(); i++) {
            if (dataList.getItem(i).getInt("position") == 1) {

                JsonObject item = dataList.getItem(i);
                // The display time uses the same order as for notices: fromTimeline, then
                // showTimeAt, then the current time in seconds.
                if (item.has("fromTimeline") && item.getLong("fromTimeline")>0){
                    item.putLong("showTimeNotify", item.getLong("fromTimeline"));
                }else if (item.has("showTimeAt") && item.getLong("showTimeAt")>0){
                    item.putLong("showTimeNotify", item.getLong("showTimeAt"));
                }else {
                    // This fallback stores the current time in seconds, like the other branches.
                    item.putLong("showTimeNotify", System.currentTimeMillis()/1000);
                }
                dataListAdd.add(item);
            }
        }

        for (int j = 0; j < dataListAdd.length(); j++) {
            // The filter compares seconds times 1000 with the current milliseconds. An entry that
            // used the current-time fallback gets floor(now/1000)*1000, which is never greater
            // than now, so it is dropped.
            if (dataListAdd.getItem(j).has("showTimeNotify") && (dataListAdd.getItem(j).getLong("showTimeNotify") * 1000) > System.currentTimeMillis()){
                vectorScheduleArray.add(dataListAdd.getItem(j));
            }
        }
    }

    /**
     * Only reads and logs the schedule cache string; nothing is stored or parsed.
     */
    private void processData() {
        String dataNotiCache = TvHelper.getPrefString("KEY_CACHE_SCHEDULE", "{\"data\":[]}");
        ChannelPlayer.log("checkDataNotice: " + dataNotiCache);

    }

    /**
     * Any type other than TYPE_NOTICE takes the schedule branch. Each call builds a new adapter
     * over the shared Vector and sets which view the menu hands focus to on the right.
     */
    private void setDataNotice(int noticeType) {
        NotificationItemAdapter adapterNoti;
        if (noticeType == TYPE_NOTICE) {
            notifyDataN();
            adapterNoti = new NotificationItemAdapter(TYPE_NOTICE, vectorNoticeArray);
            // For an empty list, the empty-state text is shown and right focus from the menu is
            // cleared, so focus cannot move into an empty grid.
            if (vectorNoticeArray.size() == 0) {
                ((BaseTextView) findViewById(res.ViewIds.tvEmpty)).setText(TvHelper.getStringRes(res.StringIds.emptyNotification));
                findViewById(res.ViewIds.tvEmpty).setVisibility(View.VISIBLE);
                listMenu.setRightFocus(null);
            } else {
                findViewById(res.ViewIds.tvEmpty).setVisibility(View.GONE);

                // With items present, pressing right on the menu leads to notificationFocusView,
                // the same view the menu item click focuses.
                listMenu.setRightFocusView((BaseView) findViewById(res.ViewIds.notificationFocusView), true);
            }
        } else {
            notifyDataS();
            adapterNoti = new NotificationItemAdapter(TYPE_SCHEDULE, vectorScheduleArray);
            if (vectorScheduleArray.size() > 0) {
                findViewById(res.ViewIds.tvEmpty).setVisibility(View.GONE);

                listMenu.setRightFocusView((FocusableView) findViewById(res.ViewIds.notificationFocusView), true);

            } else {
                ((BaseTextView) findViewById(res.ViewIds.tvEmpty)).setText(TvHelper.getStringRes(res.StringIds.emptySchedule));
                findViewById(res.ViewIds.tvEmpty).setVisibility(View.VISIBLE);
                listMenu.setRightFocus(null);
            }
        }

        // The adapter serves as the grid's data source and as its focus and click listener, so
        // these four calls go together.
        recycleGridViewLb.setNumColumn(1);
        recycleGridViewLb.setOnItemFocus(adapterNoti);
        recycleGridViewLb.setOnItemClick(adapterNoti);
        recycleGridViewLb.setAdapter(adapterNoti);
        recycleGridViewLb.setClipToPadding(false);
    }

    @Override
    protected void onCreated() {
    }


    @Override
    protected void onResume() {
        // processData runs first, then initView rebuilds the view before the superclass resume.
        processData();
        initView();
        super.onResume();
    }

    /**
     * Binds notice or schedule entries into item views, tracks highlight state through view tags,
     * and handles clicks according to type.
     */
    private class NotificationItemAdapter extends TVRecycleGridViewLb.SkippableAdapter implements TVRecycleGridViewLb.OnItemFocusListener, AdapterView.OnItemClickListener {
        /**
         * Only bindItem reads this value; a view whose position equals it is highlighted when
         * bound.
         */
        private int focusedIndex = -1;
        /**
         * Every view bound so far, added once each; the focus callbacks search it by tag to find
         * the view that shows a given position.
         */
        Vector<View> itemViews = new Vector<>();
        Vector<JsonObject> items = null;
        /**
         * This is the reference instant for the relative times shown in each item, reset when the
         * adapter is built.
         */
        private long startTime = Calendar.getInstance().getTimeInMillis();
        public int type = 1;
        public boolean removing = false;

        public NotificationItemAdapter(int type, Vector<JsonObject> items) {
            this.type = type;
            this.items = items;
            ChannelPlayer.log("checkDataAdded: " + items);
            startTime = Calendar.getInstance().getTimeInMillis();
        }




        private void highlight(View view) {
            ChannelPlayer.log("checkFocusItem: focus");
            view.findViewById(res.ViewIds.itemBackground).setBackgroundResource(res.DrawableIds.bgItemFocused);
        }

        private void unhighlight(View view) {
            ChannelPlayer.log("checkFocusItem: unFocusView");
            view.findViewById(res.ViewIds.itemBackground).setBackgroundResource(res.DrawableIds.bgItemUnfocused);
        }

        public JsonObject getData(int pos) {
            return this.items.get(pos);
        }

        /**
         * The view's tag must already be an Integer for the cast; it is then set to the bound
         * position so the focus callbacks can map positions to views.
         */
        @Override
        public void bindItem(TVRecycleGridViewLb.ItemViewHolder h, final int i) {
            View itemView = h.itemView;
            int tag = ((Integer) itemView.getTag()).intValue();
            if (tag != i) {
                itemView.setTag(i);
            }
            if (i == focusedIndex) {
                highlight(itemView);
            } else {
                unhighlight(itemView);
            }


            // Debug builds use a different default icon background.
            if (AppVersion.isDebug) {
                h.itemView.findViewById(res.ViewIds.itemIconDefault).setBackgroundResource(res.DrawableIds.bgItemIconAlt);
            }
            //update data
            if (getData(i) != null) {
                JsonObject item = getData(i);
                ChannelPlayer.log("checkDataItem: " + item);
                ChannelPlayer.log("checkUpdateData: " + itemView.getTag() + " -- " + focusedIndex);
                final View finalItemView = itemView;
                // A non-empty image URL shows the image slot; the callback switches back to the
                // default icon if the image is cleared.
                if (item.has("image") && item.getString("image").length()>0){
                    itemView.findViewById(res.ViewIds.itemIconDefault).setVisibility(View.GONE);
                    itemView.findViewById(res.ViewIds.itemImage).setVisibility(View.VISIBLE);

                    ((BaseImageView) itemView.findViewById(res.ViewIds.itemImage)).setImageCallback(new BaseImageView.ImageCallback() {
                        @Override
                        public void onImageCleared(BaseImageView image) {
                            finalItemView.findViewById(res.ViewIds.itemIconDefault).setVisibility(View.VISIBLE);
                            finalItemView.findViewById(res.ViewIds.itemImage).setVisibility(View.GONE);
                            ChannelPlayer.log("checkDataItem: " + "remove");

                        }

                        @Override
                        public void onImageSet(BaseImageView image) {
                            finalItemView.findViewById(res.ViewIds.itemImage).setVisibility(View.VISIBLE);
                            finalItemView.findViewById(res.ViewIds.itemIconDefault).setVisibility(View.GONE);
                            ChannelPlayer.log("checkDataItem: " + "set");
                        }
                    });
                    // Loads the image with corners rounded by 20 scaled units.
                    TvHelper.loadImageRoundRadius(ScreenScaler.activity, (ImageView) itemView.findViewById(res.ViewIds.itemImage), ScreenScaler.scaleSize(20), item.getString("image"));
                }else {
                    itemView.findViewById(res.ViewIds.itemImage).setVisibility(View.GONE);
                    itemView.findViewById(res.ViewIds.itemIconDefault).setVisibility(View.VISIBLE);
                }


                ((BaseTextView) itemView.findViewById(res.ViewIds.tvTitle)).setFont(5);
                ((BaseTextView) itemView.findViewById(res.ViewIds.tvSubtitle)).setFont(4);
                ((BaseTextView) itemView.findViewById(res.ViewIds.tvTitle)).setText(item.getString("title"));
                ((BaseTextView) itemView.findViewById(res.ViewIds.tvSubtitle)).setText(item.getString("subtitle"));
                // Schedule rows hide the unread dot and show fromTimeline, or the current time
                // when it is missing, relative to startTime. Notice rows show showTimeNotify
                // instead.
                if (type == TYPE_SCHEDULE) {
                    itemView.findViewById(res.ViewIds.unreadDot).setVisibility(View.GONE);
                    ((BaseTextView) itemView.findViewById(res.ViewIds.tvTime)).setText(TvHelper.formatRelativeTime(item.optLong("fromTimeline", (int) (System.currentTimeMillis() / 1000)) * 1000L, startTime));
                } else {
                    ((BaseTextView) itemView.findViewById(res.ViewIds.tvTime)).setText(TvHelper.formatRelativeTime(item.getLong("showTimeNotify") * 1000L, startTime));
                    // The dot is hidden for stateGlobal 2 or 4 and shown for any other value or
                    // when the key is missing.
                    if (item.has("stateGlobal") && (item.getInt("stateGlobal") == 2 || item.getInt("stateGlobal") == 4)) {
                        itemView.findViewById(res.ViewIds.unreadDot).setVisibility(View.GONE);
                    } else {
                        itemView.findViewById(res.ViewIds.unreadDot).setVisibility(View.VISIBLE);
                    }
                }
            }
            // contains() keeps each recycled view listed once, even across many binds.
            if (!itemViews.contains(itemView)) {
                itemViews.add(itemView);
            }
        }


        @Override
        public TVRecycleGridViewLb.ItemViewHolder createItem(ViewGroup parent, int viewType) {
            return new TVRecycleGridViewLb.ItemViewHolder(TvHelper.inflateView(ScreenScaler.activity, viewType, null));
        }

        @Override
        public void onItemUnfocused(int position) {
            ChannelPlayer.log("checkFocusItem: unFocus " + position);


            // Only the first view whose tag equals the position is changed; if no bound view has
            // that tag, nothing happens.
            for (int i = 0; i < itemViews.size(); i++) {
                if (((Integer) itemViews.get(i).getTag()).intValue() == position) {
                    View view = (View) itemViews.get(i);
                    unhighlight(view);
                    break;
                }
            }
        }

        @Override
        public void onItemFocused(int position) {
            ChannelPlayer.log("checkFocusItem: focus " + position);
            for (int i = 0; i < itemViews.size(); i++) {
                if (((Integer) itemViews.get(i).getTag()).intValue() == position) {
                    View view = (View) itemViews.get(i);
                    highlight(view);
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemLayout(int position) {
            return res.LayoutIds.itemNotification;
        }

        @Override
        public boolean isSkipped(int row1, int row2) {
            // Returning false for every pair of rows means no rows are skipped.
            return false;
        }
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // A notice with a target opens that target after setting requirePopup to 0 and setting
            // its popup state to 2; a notice without a target does nothing.
            JsonObject item = getData(position);
            if (type == TYPE_NOTICE) {
                if (item.has("target")) {
                    JsonObject target = item.getJson("target");
                    target.putInt("requirePopup", 0);
                    PopupManager.getInstance().updatePopupState(item, 2);
                    Navigator.openTarget(target);
                }
            } else {

                // A schedule click fills the item with the fields ProgramInfoPopup reads, then
                // shows the popup.
                JsonObject target = item.getJson("target");

                // fromTimeline is in seconds and is multiplied by 1000 for Calendar; when it is
                // missing, the current second is used.
                long timeStamp = item.optLong("fromTimeline", (int) (Calendar.getInstance().getTimeInMillis() / 1000)) * 1000L;
                Date date = new Date(timeStamp);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd/MM/yyyy");
                String dateString = sdf.format(date);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeStamp);

                int minute = calendar.get(Calendar.MINUTE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY); // Sử dụng HOUR_OF_DAY cho định dạng 24 giờ
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH) + 1;
                int year = calendar.get(Calendar.YEAR);

                // Hour, minute and day are padded to two digits, but month and year are not.
                // Calendar.MONTH is zero-based, so 1 is added. For example, hour 9 and minute 5
                // give "09:05".
                item.putString("startTime", String.format("%02d", hour) + ":" + String.format("%02d", minute) + " - " + String.format("%02d", day) + "/" + month + "/" + year);
                item.putString("programId", item.optString("id", ""));
                item.putString("channelId", target.optString("channelId", ""));
                item.putInt("isPlayChannel", 0);
                item.putInt("isSchedule", 1);

                ProgramInfoPopup infoPopup = new ProgramInfoPopup(ScreenScaler.activity, item);
                infoPopup.setResponseAdd(new ResponseCallback() {
                    @Override
                    public void onResponse(boolean isCallSuccess, int statusCode, ResponseInfo info, JsonObject content) {
                        // After a successful add, a popup refresh is requested and its result is
                        // ignored.
                        if (statusCode == 200) {
                            PopupManager.getInstance().requestRefresh(new ResponseCallback() {
                                @Override
                                public void onResponse(boolean isCallSuccess, int statusCode, ResponseInfo info, JsonObject content) {
                                }
                            });
                        }
                    }
                });
                infoPopup.setResponseRemove(new ResponseCallback() {
                    @Override
                    public void onResponse(boolean isCallSuccess, int statusCode, ResponseInfo info, JsonObject content) {
                        // After a successful remove and the refresh that follows, the row is
                        // removed from the shared schedule Vector. This callback runs whatever the
                        // refresh result is.
                        if (statusCode == 200) {
                            PopupManager.getInstance().requestRefresh(new ResponseCallback() {
                                @Override
                                public void onResponse(boolean isCallSuccess, int statusCode, ResponseInfo info, JsonObject content) {
                                    removing = false;
                                    onItemUnfocused(position);
                                    // items is vectorScheduleArray, so the removal also changes
                                    // the activity's list.
                                    items.remove(position);
                                    // Clearing itemViews drops tags that no longer match
                                    // positions; bindItem fills it again when the grid redraws.
                                    itemViews.clear();
                                    notifyDataSetChanged();
                                    // move the focus once the list has been redrawn
                                    ChannelPlayer.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Focus stays at the same index if that index still
                                            // exists, else moves back one, else returns to the
                                            // menu. For example, with 3 items, removing index 2
                                            // leaves size 2, so index 1 gets focus; removing the
                                            // only item sends focus to the menu.
                                            if (items.size() > 0 && items.size() > position){
                                                onItemFocused(position);
                                            }else if (items.size() > 0 && items.size() > position-1){
                                                onItemFocused(position-1);
                                            }else {
                                                ((BaseView) findViewById(res.ViewIds.notificationFocusView)).unFocusView();
                                                listMenu.focusView();
                                            }
                                        }
                                    }, 200L);
                                }
                            });

                        }
                    }
                });
                infoPopup.showPopup();
            }
        }

    }
}
