/*
 * Singleton overlay that lays out ChannelCache's groups as a grid of 7 rows and names each group's
 * columns in a CateView alongside. refreshChannelList loads the cache on a delay and retries on
 * failure, and applyChannelList flattens the groups into the padded channels vector that the inner
 * adapter reads. The static fields outlive any one instance, so a recreated popup keeps the
 * current channel, the last built cache version and the last focused cell. The adapter is also the
 * grid's focus and click listener: it highlights the focused cell, keeps the CateView column in
 * step and plays or closes on selection.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelCache;
import app.channel.ChannelPlayer;
import app.launcher.ButtonDrawables;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.CateView;
import com.talribex.tv.custom.view.TVRecycleHGridViewLb;

import java.util.Vector;

public class ChannelListPopup extends PopupView {
    /**
     * Created lazily by getInstance and cleared by resetInstance or release.
     */
    private static ChannelListPopup instance;
    private static String currentChannelId = "";
    private static int currentChannelNo = 0;
    /**
     * Fetch count the list was last built from; showPopup reloads when
     * ChannelCache.getFetchCount() no longer matches it.
     */
    private static int lastRefreshVersion = -2;
    /**
     * -1 means no cell has been focused since the last showPopup, which makes applyChannelList
     * jump to the current channel instead of keeping the old focus.
     */
    private static int lastFocusIndex = -1;
    private TVRecycleHGridViewLb channelGrid;
    /**
     * Flattened grid, column by column; null entries are padding cells that render blank and
     * ignore clicks.
     */
    private Vector<JsonObject> channels = new Vector<>();
    private Vector<CateView.CateItem> cateItems = new Vector<>();
    /**
     * Reset on init and on each show; onItemFocused passes true to the CateView only after 2000 ms
     * have passed since then.
     */
    private long openTime = 0;
    private int focusIndex = -1;

    public ChannelListPopup(Context context) {
        super(context);
    }

    public static void resetInstance(){
        instance = null;
    }

    /**
     * Both views stay hidden while the selection moves and are shown again even if no channel
     * matches. The search is linear by "id". A match at index 15 selects cell 15 and CateView item
     * 15 / 7 = 2, the third column.
     */
    private void focusCurrentChannel(){
        channelGrid.takeFocus();

        channelGrid.setVisibility(View.INVISIBLE);
        findViewById(ViewIds.channelCateView).setVisibility(View.INVISIBLE);



        for(int i = 0; i < channels.size(); i++){
            if(channels.get(i) != null && channels.get(i).getString("id").equals(currentChannelId)){
                channelGrid.selectPosition(i,false);
                ((CateView)findViewById(ViewIds.channelCateView)).selectItem(i / 7,false);
                "show channel list ".concat(channels.get(i).getString("id"));
                break;
            }
        }

        channelGrid.setVisibility(View.VISIBLE);
        findViewById(ViewIds.channelCateView).setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds both lists from ChannelCache.getInstance().getGroups() and not from the json
     * argument. It records the cache version first, so a later showPopup can tell whether this
     * data is stale.
     */
    private void applyChannelList(JsonObject json){
        lastRefreshVersion = ChannelCache.getFetchCount();
        // New vectors replace the old ones; the adapter always reads the channels field, so
        // getItemCount sees the new list on the following refresh.
        channels = new Vector<>();
        cateItems = new Vector<>();
        channels.clear();
        cateItems.clear();
        ChannelPlayer.log("refresh list channel");
        Vector<ChannelCache.ChannelGroup> groups = ChannelCache.getInstance().getGroups();

        for(int k = 0; k < groups.size();k++){
            ChannelCache.ChannelGroup group = groups.get(k);
            // each group fills whole columns of 7, padded with empty cells
            for(int i = 0; i < Math.ceil(group.getChannelCount() / 7f) * 7; i++){
                if(i >= group.getChannelCount()){
                    channels.add(null);
                }
                else {
                    ChannelPlayer.log("channelcate " + group.getChannel(i).toString());
                    channels.add(group.getChannel(i));
                }
            }
            // One CateItem per column, so CateView index n always matches grid column n, which is
            // what the i / 7 lookups rely on.
            int totalPage = (int)Math.ceil(group.getChannelCount() / 7f);
            for(int i = 0; i < totalPage; i++){
                CateView.CateItem item = new CateView.CateItem();
                // Only a group's first column carries its name. A single-column group gets TYPE_4;
                // with 3 columns the items get TYPE_1, TYPE_2 and TYPE_3 in that order.
                item.name = i == 0 ? group.getName() : "";
                if(i == 0){
                    if(totalPage > 1){
                        item.type = CateView.TYPE_1;
                    }
                    else{
                        item.type = CateView.TYPE_4;
                    }
                }
                else if(i < totalPage - 1){
                    item.type = CateView.TYPE_2;
                }
                else{
                    item.type = CateView.TYPE_3;
                }

                cateItems.add(item);
            }
        }

        // The first load creates one adapter that also serves as click and focus listener; later
        // loads only refresh it.
        if(channelGrid.getApdater() == null){
            ChannelAdapter adapter = new ChannelAdapter();
            channelGrid.setAdapter(adapter);
            channelGrid.setOnItemClick(adapter);
            channelGrid.setOnItemFocus(adapter);
        }
        else {
            channelGrid.refresh();
        }
        ((CateView)findViewById(ViewIds.channelCateView)).setListCate(cateItems);

        // A recent showPopup means the current channel gets focus; otherwise the old focus is
        // kept, moved to the last cell when the list has shrunk. With lastFocusIndex 30 and 28
        // items, cell 27 is selected.
        if(lastFocusIndex == -1)
            focusCurrentChannel();
        else{
            if(lastFocusIndex >= channelGrid.getApdater().getItemCount())
                channelGrid.selectPosition(channelGrid.getApdater().getItemCount() - 1,false);
        }

    }

    /**
     * Hides the popup when PopupView reports something showing, then drops the instance so the
     * next getInstance builds a fresh one.
     */
    public static void release() {
        if (instance != null) {
            if (PopupView.isShowing())
                instance.hidePopup();
            instance = null;
        }
    }

    public static ChannelListPopup getInstance(){
        if(instance == null) {
            ChannelPlayer.log("PopupChannelList generate new");
            instance = new ChannelListPopup(ScreenScaler.activity);
        }
        return instance;
    }

    @Override
    public BaseView createContent() {
       return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.channelListPopup, null);
    }

    @Override
    public void initViews() {
        openTime = System.currentTimeMillis();
        setBackgroundColor(0x99000000);
        channelGrid = (TVRecycleHGridViewLb) findViewById(ViewIds.channelGrid);
        // Must stay 7 to match the padding and the index / 7 column maths.
        channelGrid.setNumRow(7);
        channelGrid.setPreventLeft2Right(true);
        // Starts the first delayed load as soon as the views exist.
        refreshChannelList();

        // The label is written only for a number above 0, unlike setCurrentChannel, which always
        // writes it.
        if(currentChannelNo > 0){
            ((TextView)findViewById(ViewIds.currentChannelText)).setText(TvHelper.getStringRes(StringIds.channelLabel) + " " + currentChannelNo);
        }
    }

    @Override
    public void showPopup() {
        // Clearing this makes the next applyChannelList focus the current channel rather than an
        // earlier position.
        lastFocusIndex = -1;

        openTime = System.currentTimeMillis();
        ChannelPlayer.log("show channel list");
        super.showPopup();
        // With data already loaded, focus jumps at once; a reload follows only if the cache asks
        // for one or its fetch count changed since the last build.
        if(channels.size() > 0)
            focusCurrentChannel();
        if(ChannelCache.getInstance().needsRefresh() || lastRefreshVersion != ChannelCache.getFetchCount()){
            refreshChannelList();
        }
    }

    public void hideBottomBar(){
        findViewById(ViewIds.bottomBar).setVisibility(View.INVISIBLE);
    }

    /**
     * Each attempt waits 1000 ms on ChannelPlayer's handler before loading. Code 200 rebuilds the
     * list and 10000 stops. Any other code schedules another call after 10000 ms, so failed
     * attempts repeat about every 11 s with no upper limit.
     */
    public void refreshChannelList(){
        ChannelPlayer.log("show channel list " + "refreshListChannel");
        ChannelPlayer.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelCache.getInstance().loadChannels(getContext(), new ResponseCallback() {
                    @Override
                    public void onResponse(boolean b, int i, ResponseInfo responseInfo, JsonObject jsonObject) {
                        if(i == 200){
                            applyChannelList(jsonObject);
                        }
                        else if(i == 10000){
                            // no retry for this code
                        }
                        else {
                            ChannelPlayer.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshChannelList();
                                }
                            },10000);
                        }
                    }
                });

            }
        },1000);

    }

    /**
     * Stored in static fields so the highlight and click checks hold across instances.
     */
    public void setCurrentChannel(String channelId,int currentNumber){
        currentChannelId = channelId;
        currentChannelNo = currentNumber;
        ((TextView)findViewById(ViewIds.currentChannelText)).setText(TvHelper.getStringRes(StringIds.channelLabel) + " " + currentNumber);
    }


    public void showBottomBar(){
        findViewById(ViewIds.bottomBar).setVisibility(View.VISIBLE);
    }

    /**
     * Views are inflated from the layout id that getItemViewType returns. Focus state lives in
     * selectedIndex and in the tags of the views kept in boundViews.
     */
    public class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener{
        protected int selectedIndex = -1;
        /**
         * Every item view ever bound; nothing removes entries, and the contains check keeps each
         * view in it only once.
         */
        protected Vector<View> boundViews = new Vector<>();

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChannelPlayer.log("onCreateViewHolder");
            return new ChannelViewHolder(TvHelper.inflateView(ScreenScaler.activity, viewType, null));
        }

        @Override
        public void onViewRecycled(ChannelViewHolder holder) {
        }

        protected void setUnfocusedBackground(View view){
            view.findViewById(ViewIds.channelItemBackground).setBackgroundResource(DrawableIds.channelItemNormal);
        }

        protected void setFocusedBackground(View view){
            view.findViewById(ViewIds.channelItemBackground).setBackground(ButtonDrawables.tinyGradient());
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, final int position) {
            // The tag holds the position the view last showed; -1 from the holder means the first
            // bind always sets a background. A rebind to the same position keeps the background
            // the focus callbacks set.
            if(((Integer)holder.itemView.getTag()).intValue() != position){
                if (position == selectedIndex) {
                    setFocusedBackground(holder.itemView);
                } else {
                    setUnfocusedBackground(holder.itemView);
                }
                holder.itemView.setTag(position);
            }

            // Null padding cells are blanked so a recycled view shows no leftover channel.
            if(channels.get(position) != null) {
                holder.itemView.findViewById(ViewIds.channelLogo).setVisibility(View.VISIBLE);
                TvHelper.loadImageFit(getContext(),(ImageView)holder.itemView.findViewById(ViewIds.channelLogo),channels.get(position).getString("logo"),ScreenScaler.scaleSize(135),ScreenScaler.scaleSize(86));
                ((TextView) holder.itemView.findViewById(ViewIds.channelNumber)).setText(channels.get(position).getString("pressedIndex"));
                ((TextView) holder.itemView.findViewById(ViewIds.channelName)).setText(channels.get(position).getString("name"));
                // The catch-up icon shows only when "catchUpDays" is above 0.
                holder.itemView.findViewById(ViewIds.catchUpIcon).setVisibility(channels.get(position).getInt("catchUpDays") > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            else{
                holder.itemView.findViewById(ViewIds.channelLogo).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(ViewIds.catchUpIcon).setVisibility(View.INVISIBLE);
                ((TextView) holder.itemView.findViewById(ViewIds.channelNumber)).setText("");
                ((TextView) holder.itemView.findViewById(ViewIds.channelName)).setText("");
            }
            // The click area reuses the position this bind captured, so it depends on the
            // rebinding that refresh triggers after the list changes.
            holder.itemView.findViewById(ViewIds.channelItemClickArea).setClickable(true);
            holder.itemView.findViewById(ViewIds.channelItemClickArea).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChannelPlayer.log("onChannelClick: " + position);
                    // first tap focuses the channel, a tap on the focused one opens it
                    if(position != selectedIndex){
                        // outerPopup reaches the enclosing popup's grid from the inner listener.
                        outerPopup().channelGrid.selectPosition(position,true);
                    }
                    else{
                        onItemClick(null,null,position,0);
                    }
                }
            });

            if(!boundViews.contains(holder.itemView))
                boundViews.add(holder.itemView);
        }

        @Override
        public int getItemViewType(int viewType) {

            // There is only one view type: the layout id itself, which onCreateViewHolder
            // inflates.
            return LayoutIds.channelItem;
        }

        /**
         * Resets every bound view tagged with this index, and clears selectedIndex only when that
         * index was the selected one.
         */
        @Override
        public void onItemUnfocused(int index) {
            for(int i=0;i<boundViews.size();i++){
                View boundView = boundViews.get(i);
                int position = ((Integer)boundView.getTag()).intValue();
                if(position == index){
                    setUnfocusedBackground(boundView);
                }
            }

            if(selectedIndex == index){
               selectedIndex = -1;
            }
        }

        @Override
        public void onItemFocused(int index) {
            for(int i=0;i<boundViews.size();i++){
                View boundView = boundViews.get(i);
                int position = ((Integer)boundView.getTag()).intValue();
                if(position == index){
                    setFocusedBackground(boundView);
                }
            }
            selectedIndex = index;
            ((CateView)findViewById(ViewIds.channelCateView)).selectItem(index / 7,System.currentTimeMillis() - openTime > 2000);
            // Kept static so a reload or a new instance can restore or clamp this focus.
            lastFocusIndex = index;
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        /**
         * Padding cells do nothing and the popup stays open. Choosing the channel already playing
         * only hides the popup; any other channel is marked as coming from "list" and started
         * before hiding.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if(channels.get(i) != null) {
                if (!channels.get(i).getString("id").equals(currentChannelId)) {
                    PlayerActivity.setFrom("list");
                    ChannelPlayer.log("_listChannelData.clickItem " + channels.get(i).getString("id"));
                    ChannelPlayer.playChannel(channels.get(i).getString("id"));
                }

                hidePopup();
            }
        }

        final ChannelListPopup outerPopup(){
            return ChannelListPopup.this;
        }
    }

    /**
     * The -1 tag makes the first bind's position check always differ, since positions start at 0.
     */
    private static class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnFocusChangeListener{

        private ChannelViewHolder(View view) {
            super(view);

            view.setTag(-1);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void onFocusChange(View view, boolean b) {

        }
    }
}
