/*
 * Shows a grid of content cards whose first page arrives as JSON in the "data" intent extra, and
 * fetches further pages with ApiRequests.fetchNodeRecommendations as focus nears the end.
 * ContentData owns the item list and paging state. ContentAdapter reads that list to bind cards,
 * tracks bound views by the position stored in each view's tag, and reacts to grid focus: it
 * restyles cards, fades the toolbar, and triggers loadMore. When a page arrives, the adapter
 * inserts only the new range. showType picks the layout: 6 gives horizontal cards in 4 columns,
 * and any other value gives vertical cards in 5 columns.
 */
package com.talribex.sctv.tv;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.HomeTitle;
import com.talribex.tv.custom.view.LabelSpotlightView;
import com.talribex.tv.custom.view.TVRecycleGridViewLb;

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
import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

public class ContentGridActivity extends PopupKeyActivity {
    private HomeTitle title;
    private BaseView toolbar;

    /**
     * The toolbar's alpha serves as its shown state: exactly 1 means fully shown, and the fade
     * helpers move it between states.
     */
    private float getVisibleToolbar() {
        return toolbar.getAlpha();
    }

    /**
     * Scale applied to a card over 200 ms on focus; 1.0f restores it on unfocus.
     */
    private static final float SCALE_FOCUS = 1.08f;

    /**
     * Read from the intent, defaulting to 6; it decides the column count, the card layout and the
     * paging threshold.
     */
    private int showType;
    private ContentData contentData;

    /**
     * Item list and paging state for one grid. It holds the page last loaded, whether the server
     * reported more, whether a request is in flight, and the recommId token sent with the next
     * request.
     */
    private static class ContentData {
        private String title;
        private String id;
        private int showType;

        /**
         * Items in server order; the adapter indexes straight into this list, and response
         * callbacks append to it.
         */
        private Vector<JsonObject> items = new Vector<>();
        private boolean loading = false;
        private boolean hasMore = true;
        private boolean exhausted = false;
        private String recommId = "";

        private int offset = 0;

        /**
         * Starts at 1 because the intent data counts as the first page, so the first loadMore asks
         * for page 2.
         */
        private int page = 1;

        public ContentData(String title, String id, int showType) {
            this.title = title;
            this.id = id;
            this.showType = showType;
        }

        /**
         * Merges one page into the state. hasMore is true only when the flag equals 1, recommId is
         * replaced (empty when absent), and each entry of "data" is appended after the existing
         * items.
         */
        private void applyResponse(JsonObject data) {
            ChannelPlayer.log("updateDataLoadMore: " + data);
            hasMore = data.getInt("hasMore") == 1;
            recommId = data.getString("recommId", "");
            JsonObject items1 = data.getObject("data");
            if ((items1).length() > 0) {
                for (int i = 0; i < items1.length(); i++) {
                    items.add(items1.get(i));
                }
            }
        }

        /**
         * Requests the page after the current one. It returns without calling the callback while a
         * request is in flight or after the server reported no more pages, so repeated calls
         * cannot stack requests.
         */
        public void loadMore(final ResponseCallback callback) {
            if (loading || !hasMore) return;
            loading = true;
            final int nextPage = page + 1;
            ApiRequests.fetchNodeRecommendations(ScreenScaler.activity, id, false, nextPage, recommId, new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject data) {
                    ChannelPlayer.log("requestLoadMore: " + data);
                    // Cleared before the status check so that a failed request does not block
                    // later attempts.
                    loading = false;
                    if (statusCode == 200) {
                        JsonObject jsonData = data.getObject("data");
                        applyResponse(jsonData);
                        // The page advances only on status 200. For example, page 1 requests 2,
                        // and success sets page to 2 so the next request asks for 3. On failure
                        // the same page is retried.
                        page = nextPage;
                    }
                    // Runs after the merge, so the callback already sees the enlarged item list.
                    if (callback != null) {
                        callback.onResponse(success, statusCode, info, data);
                    }
                }
            });
        }
    }

    private ContentAdapter _cateAdapter;

    @Override
    public int layoutId() {
        return LayoutIds.activity_content_grid;
    }

    @Override
    protected void onCreated() {
        String data = getIntent().getStringExtra("data");
        String name = getIntent().getStringExtra("name");
        showType = getIntent().getIntExtra("showType", 6);
        String background = getIntent().getStringExtra("background");
        // The name, showType, background and id extras come from whichever screen starts this
        // activity; id selects the node for later page requests.
        String id = getIntent().getStringExtra("id");
        ((TextView) findViewById(ViewIds.txt_name)).setText(name);
        ((BaseTextView) findViewById(ViewIds.txt_name)).setFont(4);

        // The background image is loaded only for a non-empty URL; otherwise the view goes
        // INVISIBLE and keeps its layout space.
        if (background != null && background.length() > 0) {
            ((BackgroundView) findViewById(ViewIds.background)).setImageUrl(background);
        } else {
            ((BackgroundView) findViewById(ViewIds.background)).setVisibility(View.INVISIBLE);
        }
        // The first page is nested as data → data → data, with hasMore and recommId one level up
        // beside the item list.
        JsonObject dataIntent = new JsonObject(data);
        ChannelPlayer.log("CheckDatIntentxx: " + dataIntent);
        contentData = new ContentData(name, id, showType);
        // Without a top-level "data" object, the list stays empty and hasMore keeps its default of
        // true.
        if (dataIntent.has("data")) {
            JsonObject dataShelf = dataIntent.getObject("data");
            if (dataShelf.has("data")) {
                JsonObject dataContent = dataShelf.getObject("data");
                for (int i = 0; i < dataContent.length(); i++) {
                    contentData.items.add(dataContent.get(i));
                }
            }
            if (dataShelf.has("hasMore")) {
                contentData.hasMore = dataShelf.getInt("hasMore", 0) == 1;
            } else {
                // A missing flag means no further pages, so loadMore never sends a request.
                contentData.hasMore = false;
            }
            contentData.recommId = dataShelf.getString("recommId", "");
        }

        title = (HomeTitle) findViewById(ViewIds.home_title);
        toolbar = findViewById(ViewIds.toolbar);
        // The home title is hidden and the name text and header are shown in its place.
        title.setVisibility(View.GONE);
        findViewById(ViewIds.txt_name).setVisibility(View.VISIBLE);
        findViewById(ViewIds.header).setVisibility(View.VISIBLE);

        TVRecycleGridViewLb tvGrid = findViewById(ViewIds.grid);
        // For example, showType 6 gives 4 columns and showType 9 gives 5; the focus and toolbar
        // thresholds below assume these row widths.
        tvGrid.setNumColumn(showType == 6 ? 4 : 5);
        tvGrid.setExtraLayoutSpace(ScreenScaler.scaleSize(50));
        // Turning off clipping lets cards near the edges draw into the scaled padding when they
        // grow on focus.
        tvGrid.setClipToPadding(false);
        tvGrid.setPadding(ScreenScaler.scaleSize(35),
                ScreenScaler.scaleSize(150),
                ScreenScaler.scaleSize(35),
                ScreenScaler.scaleSize(50));

        // One adapter acts as the data source, the focus listener and the click listener, so all
        // three share focusedParent and attachedViews.
        _cateAdapter = new ContentAdapter();
        tvGrid.setOnItemFocus(_cateAdapter);
        tvGrid.setOnItemClick(_cateAdapter);
        tvGrid.setAdapter(_cateAdapter);
        // The adapter is bound and refreshed before focus is placed on position 0, so that
        // position exists when focus lands.
        _cateAdapter.refresh();
        tvGrid.setFocusPosition(0, false);
        tvGrid.setVisibility(View.VISIBLE);
        ((FocusableView) findViewById(ViewIds.grid_focus_view)).showFocus();
        ChannelPlayer.log("checkDataAdapter: " + tvGrid.getApdater().getItemCount() + " -- showType: " + showType);

        findViewById(ViewIds.txt_name).setVisibility(View.VISIBLE);
        findViewById(ViewIds.header).setVisibility(View.VISIBLE);


    }

    /**
     * Binds the two card layouts from contentData, restyles cards on focus changes, and starts
     * page loads.
     */
    public class ContentAdapter extends TVRecycleGridViewLb.SkippableAdapter
            implements TVRecycleGridViewLb.OnItemFocusListener,
            AdapterView.OnItemClickListener {

        /**
         * Grid position that currently holds focus, or -1 when none does.
         */
        private int focusedParent = -1;

        /**
         * Every item view this adapter has bound, each listed once. A view's tag holds the
         * position it currently shows, which lets focus and click handlers find the view for a
         * position. Entries are only ever added.
         */
        private Vector<View> attachedViews = new Vector<>();

        /**
         * Posts showFocus to ChannelPlayer's handler, so the focus visuals are applied after the
         * current bind or focus callback returns instead of inside it.
         */
        private void releaseLater(final View view) {
            ChannelPlayer.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ((FocusableView) view).showFocus();
                }
            });
        }

        private void unfocusRow(View view) {
            ChannelPlayer.log("Recycler log row parent unFocus " + getShowType());
            ((FocusableView) view).unfocus();
        }

        /**
         * Wraps the position with a modulo: position 10 with 8 items gives item 2. An empty list
         * makes the modulo throw ArithmeticException.
         */
        public JsonObject getItem(int position) {
            return contentData.items.get(position % contentData.items.size());
        }

        public int getDataSize() {
            ChannelPlayer.log("checkSizeData: " + contentData.items);
            return contentData.items.size();
        }

        public int getShowType() {
            return contentData.showType;
        }

        @Override
        public void onBindViewHolder(TVRecycleGridViewLb.ItemViewHolder holder, final int position) {
            // The tag must already hold an Integer. It is rewritten with this position so that
            // lookups by tag in the focus and click handlers match what the view now shows.
            if ((Integer) holder.itemView.getTag() != position) {
                holder.itemView.setTag(position);
            }
            // A recycled view may carry the focus look of its previous position, so it is restored
            // only for the focused position and cleared for every other.
            if (position == focusedParent) {
                ContentAdapter.this.releaseLater(holder.itemView);
            } else {
                ContentAdapter.this.unfocusRow(holder.itemView);
            }
            final View itemView = holder.itemView;
            itemView.findViewById(ViewIds.img_thumb).setClickable(true);
            // A thumb click first re-enables grid keys if they are off and does nothing else. A
            // click on an unfocused card moves focus there, and a click on the focused card acts
            // as an item click.
            itemView.findViewById(ViewIds.img_thumb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TVRecycleGridViewLb tvRecycle = ((TVRecycleGridViewLb) findViewById(ViewIds.grid));
                    if (!tvRecycle.isKeyEnabled()) {
                        tvRecycle.enableKeys();
                        return;
                    }
                    if (position != focusedParent) {
                        tvRecycle.setFocusPosition(position, true);
                    } else {
                        ContentAdapter.this.onItemClick(null, itemView, position, 0);
                    }
                }
            });
            JsonObject item = getItem(position);

            // Horizontal card: title, subtitle, horizontal image and corner labels, with the whole
            // card scaling on focus.
            if (showType == 6) {
                ((BaseTextView) itemView.findViewById(ViewIds.txt_item_title)).setText(item.getString("title"));
                ((BaseTextView) itemView.findViewById(ViewIds.txt_item_title)).setFont(4);
                ((BaseTextView) itemView.findViewById(ViewIds.txt_item_subtitle)).setText(item.getString("subtitle"));
                ChannelPlayer.log("checksubtitle: " + item.getString("subtitle"));
                ((BaseTextView) itemView.findViewById(ViewIds.txt_item_subtitle)).setFont(4);

                TvHelper.loadImageTop(ContentGridActivity.this, (ImageView) itemView.findViewById(ViewIds.img_thumb), item.getString("horizontalImage"));

                ChannelPlayer.log("CHECKVERTICAL: " + item);
                // Each corner label is shown only for a non-empty object; otherwise it turns
                // INVISIBLE, so a reused view never keeps a stale label.
                if (item.has("labels")) {
                    JsonObject objLabel = item.getObject("labels");
                    JsonObject objLabelLeft = objLabel.getObject("left");
                    JsonObject objLabelRight = objLabel.getObject("right");
                    if (objLabelLeft != null && objLabelLeft.length() > 0) {
                        itemView.findViewById(ViewIds.label_left).setVisibility(View.VISIBLE);
                        ((LabelSpotlightView) itemView.findViewById(ViewIds.label_left))
                                .setData(objLabelLeft, 1);
                    } else {
                        itemView.findViewById(ViewIds.label_left).setVisibility(View.INVISIBLE);
                    }
                    if (objLabelRight != null && objLabelRight.length() > 0) {
                        itemView.findViewById(ViewIds.label_right).setVisibility(View.VISIBLE);
                        ((LabelSpotlightView) itemView.findViewById(ViewIds.label_right))
                                .setData(objLabelRight, 2);
                    } else {
                        itemView.findViewById(ViewIds.label_right).setVisibility(View.INVISIBLE);
                    }
                } else {
                    itemView.findViewById(ViewIds.label_left).setVisibility(View.INVISIBLE);
                    itemView.findViewById(ViewIds.label_right).setVisibility(View.INVISIBLE);
                }
                ((FocusableView) itemView).setFocusViewListener(new FocusListener() {
                    @Override
                    public void onFocus() {
                        ChannelPlayer.log("checkMoreFocus: focus " + position);
                        // bringToFront makes the enlarged card draw over its neighbours instead of
                        // under them.
                        TvHelper.scaleView((FocusableView) itemView, 200, SCALE_FOCUS);
                        ((FocusableView) itemView).bringToFront();
                        ((BaseTextView) itemView.findViewById(ViewIds.txt_item_title))
                                .setTextColor(Color.BLACK);
                        ((BaseTextView) itemView.findViewById(ViewIds.txt_item_subtitle))
                                .setTextColor((androidx.core.content.ContextCompat.getColor(ContentGridActivity.this, ColorIds.subtitle_focused)));
                        ((BaseView) itemView.findViewById(ViewIds.item_info_bg))
                                .setBackgroundResource(DrawableIds.bg_item_focused);
                        ((BaseTextView) itemView.findViewById(ViewIds.txt_item_title)).setSelected(true);
                    }

                    @Override
                    public void onUnfocus() {
                        ChannelPlayer.log("checkMoreFocus: unFocus " + position);
                        TvHelper.scaleView(itemView, 200, 1.0f);
                        ((BaseTextView) itemView.findViewById(ViewIds.txt_item_title)).setTextColor(Color.WHITE);
                        ((BaseTextView) itemView.findViewById(ViewIds.txt_item_subtitle))
                                .setTextColor((androidx.core.content.ContextCompat.getColor(ContentGridActivity.this, ColorIds.subtitle_normal)));
                        ((BaseView) itemView.findViewById(ViewIds.item_info_bg))
                                .setBackgroundResource(DrawableIds.bg_item_normal);
                        ((BaseTextView) itemView.findViewById(ViewIds.txt_item_title)).setSelected(false);
                    }
                });
            } else {
                // Vertical card: title, optional subtitle and vertical image, where only the inner
                // card scales on focus.
                ChannelPlayer.log("CHECKVERTICAL: SHOW_TYPE_GRID_VERTICAL " + item);
                ((BaseTextView) itemView.findViewById(ViewIds.txt_vertical_title)).setText(item.getString("title"));
                TvHelper.loadImageTop(ContentGridActivity.this, (ImageView) itemView.findViewById(ViewIds.img_thumb), item.getString("verticalImage"));
                ((BaseTextView) itemView.findViewById(ViewIds.txt_vertical_title)).setFont(4);
                ((BaseTextView) itemView.findViewById(ViewIds.txt_vertical_subtitle)).setFont(4);
                // The subtitle is hidden when it is missing or empty.
                if (item.has("subtitle") && item.getString("subtitle").length() > 0) {
                    itemView.findViewById(ViewIds.txt_vertical_subtitle).setVisibility(View.VISIBLE);
                    ((BaseTextView) itemView.findViewById(ViewIds.txt_vertical_subtitle)).setText(item.getString("subtitle"));
                    ChannelPlayer.log("CHECKVERTICAL: btv_sub " + item.getString("subtitle"));
                } else {
                    itemView.findViewById(ViewIds.txt_vertical_subtitle).setVisibility(View.INVISIBLE);
                }
                if (item.has("labels")) {
                    JsonObject objLabel = item.getObject("labels");
                    JsonObject objLabelLeft = objLabel.getObject("left");
                    JsonObject objLabelRight = objLabel.getObject("right");
                    if (objLabelLeft != null && objLabelLeft.length() > 0) {
                        itemView.findViewById(ViewIds.label_left).setVisibility(View.VISIBLE);
                        ((LabelSpotlightView) itemView.findViewById(ViewIds.label_left))
                                .setData(objLabelLeft, 1);
                    } else {
                        itemView.findViewById(ViewIds.label_left).setVisibility(View.INVISIBLE);
                    }
                    if (objLabelRight != null && objLabelRight.length() > 0) {
                        itemView.findViewById(ViewIds.label_right).setVisibility(View.VISIBLE);
                        ((LabelSpotlightView) itemView.findViewById(ViewIds.label_right))
                                .setData(objLabelRight, 2);
                    } else {
                        itemView.findViewById(ViewIds.label_right).setVisibility(View.INVISIBLE);
                    }
                } else {
                    itemView.findViewById(ViewIds.label_left).setVisibility(View.INVISIBLE);
                    itemView.findViewById(ViewIds.label_right).setVisibility(View.INVISIBLE);
                }
                ((FocusableView) itemView).setFocusViewListener(new FocusListener() {
                    @Override
                    public void onFocus() {
                        ChannelPlayer.log("checkMoreFocus: focus " + position);
                        itemView.findViewById(ViewIds.txt_vertical_title).setBackgroundResource(DrawableIds.bg_item_focused);
                        ((BaseTextView) itemView.findViewById(ViewIds.txt_vertical_title)).setTextColor(Color.BLACK);
                        // Scaling vertical_card rather than the whole item leaves the item's own
                        // bounds unchanged.
                        TvHelper.scaleView(((BaseView) itemView.findViewById(ViewIds.vertical_card)),
                                200, SCALE_FOCUS);
                    }

                    @Override
                    public void onUnfocus() {
                        ChannelPlayer.log("checkMoreFocus: unFocus " + position);
                        itemView.findViewById(ViewIds.txt_vertical_title).setBackgroundResource(DrawableIds.bg_item_normal);
                        ((BaseTextView) itemView.findViewById(ViewIds.txt_vertical_title)).setTextColor(Color.WHITE);
                        TvHelper.scaleView(((BaseView) itemView.findViewById(ViewIds.vertical_card)),
                                200, 1.0f);
                    }
                });

            }
            // Each view is tracked once, however many times it is rebound.
            if (!attachedViews.contains(itemView))
                attachedViews.add(itemView);
        }


        @Override
        public TVRecycleGridViewLb.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is a layout id returned by getItemViewType, so it is inflated directly.
            return new TVRecycleGridViewLb.ItemViewHolder(TvHelper.inflateView(ScreenScaler.activity, viewType, null));
        }

        @Override
        public void onViewRecycled(TVRecycleGridViewLb.ItemViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Clears the focus look on every tracked view showing this position, and resets
         * focusedParent only if it pointed at this position.
         */
        @Override
        public void onItemUnfocused(int parent) {
            ChannelPlayer.log("Recycler log: onItemUnFocus parent " + parent);
            for (int i = 0; i < attachedViews.size(); i++) {
                View attachedView = attachedViews.get(i);
                int viewTag = (int) attachedView.getTag();
                if (viewTag == parent) {
                    ContentAdapter.this.unfocusRow(attachedView);
                }
            }
            if (focusedParent == parent)
                focusedParent = -1;
        }

        /**
         * Ignores negative positions. For the view showing this position, it applies the focus
         * look and toggles the toolbar. It then records focusedParent and may start a page load.
         */
        @Override
        public void onItemFocused(int parent) {
            if (parent >= 0) {
                for (int i = 0; i < attachedViews.size(); i++) {
                    View attachedView = attachedViews.get(i);
                    int viewTag = (int) attachedView.getTag();
                    ChannelPlayer.log("Recycler log: onItemFocus parent " + parent + " -- viewTag: " + viewTag);
                    if (viewTag == parent) {
                        releaseLater(attachedView);
                        // The toolbar stays visible only on the first row. For showType 9, that is
                        // positions 0–4, applied when there are more than 10 items or more pages
                        // exist. For showType 6, it is positions 0–3 with more than 8 items.
                        // Smaller grids leave the toolbar alone.
                        if (getShowType() == 9 &&
                                (getDataSize() > 10 || contentData.hasMore)) {
                            if (parent < 5) {
                                // The alpha check avoids restarting a fade that is already in the
                                // wanted state.
                                if (getVisibleToolbar() != 1) {
                                    TvHelper.fadeIn(toolbar, 300);
                                }
                            } else {
                                if (getVisibleToolbar() == 1) {
                                    TvHelper.fadeOut(toolbar, 300);
                                }
                            }
                        } else if (getShowType() == 6 &&
                                (getDataSize() > 8 || contentData.hasMore)) {
                            if (parent < 4) {
                                if (getVisibleToolbar() != 1) {
                                    TvHelper.fadeIn(toolbar, 300);
                                }
                            } else {
                                if (getVisibleToolbar() == 1) {
                                    TvHelper.fadeOut(toolbar, 300);
                                }
                            }
                        }
                    }
                }
                focusedParent = parent;
                ChannelPlayer.log("checkCurrentTab: " + getItem(parent) + " == " + parent);
                // Load the next page once focus comes near the end of the loaded items
                if (showType == 6) {
                    if (parent > getCount() - 8) {
                        // Saves the count before the request so the callback can insert only the
                        // new range. For example, 24 before and 48 after inserts 24 items at 24.
                        // While a request is in flight the count does not change, so reassigning
                        // this on dropped calls keeps the same value.
                        loadedCount = getCount();
                        contentData.loadMore(new ResponseCallback() {
                            @Override
                            public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject data) {
                                if (statusCode == 200) {
                                    int currentCount = getCount();
                                    notifyItemRangeInserted(loadedCount, currentCount - loadedCount);
                                }
                            }
                        });
                    }
                } else if (parent > (getCount() - 20)) {
                    loadedCount = getCount();
                    contentData.loadMore(new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject data) {
                            if (statusCode == 200) {
                                int currentCount = getCount();
                                notifyItemRangeInserted(loadedCount, currentCount - loadedCount);
                            }
                        }
                    });
                }

            }
        }

        /**
         * Item count taken just before the latest page request; it is the start of the inserted
         * range.
         */
        int loadedCount;

        /**
         * Equals the loaded item count, which changes as pages arrive.
         */
        @Override
        public int getCount() {
            return getDataSize();
        }

        /**
         * Returns a layout id rather than a small type index; onCreateViewHolder inflates it as
         * is.
         */
        @Override
        public int getItemViewType(int position) {
            ChannelPlayer.log("CheckDatIntentMore: " + getItem(position).toString());
            if (showType == 6) {
                return LayoutIds.item_grid_horizontal;
            } else {
                return LayoutIds.item_grid_vertical;
            }
        }

        /**
         * showType 9 and 6 open the item's media. Any other type sends ENTER to the first tracked
         * view whose tag matches the position.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            ChannelPlayer.log("checkDataMore: clickParent");
            if (getShowType() == 9 || getShowType() == 6) {
                ChannelPlayer.openMedia(getItem(position));
            } else {
                for (View attachedView : attachedViews) {
                    if ((int) attachedView.getTag() == position) {
                        ((BaseView) attachedView).handleKey(KeyEvent.KEYCODE_ENTER);
                        break;
                    }
                }
            }
        }

        /**
         * No position is ever skipped.
         */
        @Override
        public boolean shouldSkip(int position, int direction) {
            return false;
        }

    }

    /**
     * Key handling is left entirely to PopupKeyActivity.
     */
    @Override
    public boolean onKeyDown(int key) {
        return super.onKeyDown(key);
    }
}
