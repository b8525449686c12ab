/*
 * Runs a search screen with an on-screen keypad and a one-row result list, and turns voice-command
 * replies into navigation. Typing calls runSearch, which empties the list, sends the query and
 * fills results only when the reply still matches the query text. showResults copies reply items
 * into the results vector, which ResultAdapter reads by position. Text arriving through
 * sendVoiceQuery or onInputResult is posted with reportUsage2, and the reply goes to
 * handleVoiceResponse. That method opens a screen chosen by the target's screen value and, for
 * SEARCH, fills this popup through getInstance.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.focus.FocusableView;
import app.player.AppVersion;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.talribex.sctv.tv.BuyPackageActivity;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.VodDetailActivity;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVRecycleHGridViewLb;
import com.talribex.tv.custom.view.TVTextInput;

import java.util.Vector;

public class VoiceSearchPopup extends com.talribex.sctv.tv.PopupView {
    /**
     * Shared popup for the current activity; getInstance replaces it when the activity changes.
     */
    private static VoiceSearchPopup instance = null;
    /**
     * Current result items; showResults clears and refills it, and ResultAdapter reads it by
     * position.
     */
    private Vector<JsonObject> results = new Vector<>();
    private ResultAdapter adapter = null;

    public VoiceSearchPopup(Context context) {
        super(context);
    }

    private void runSearch(String key){
        ChannelPlayer.log("checkSearch: "+key);
        // Queries of 0 or 1 characters send no request and only empty the list.
        if(key.length() > 1){
            // The list is emptied at once, so older results are not shown while the request is
            // out.
            showResults(key, null);
            ApiRequests.searchQuery(getContext(), key, new ResponseCallback() {
                @Override
                public void onResponse(boolean success, int resultCode, ResponseInfo info, JsonObject jsonData) {
                    ChannelPlayer.log("checkSearch ressult: "+jsonData);
                    if(resultCode == 200){
                        // The reply echoes its query; e.g. if "ab" was sent and the text has since
                        // become "abc", the reply for "ab" no longer matches and is dropped.
                        String text = jsonData.getString("query").trim();
                        // ignore answers for a query that has since been edited
                        if(((TextView) findViewById(ViewIds.searchQueryText)).getText().toString().trim().equals(text)){
                            showResults(key, jsonData.getJson("data"));
                        }
                    }else{
                        // Any non-200 code empties the list, while a 200 reply for an outdated
                        // query leaves the current list as it is.
                        showResults(key, null);
                    }
                }
            });
        }else{
            showResults(key, null);
        }
    }

    /**
     * Static so it can run without an instance; the loading indicator is hidden on every reply,
     * and only a 200 reply is acted on.
     */
    public static void sendVoiceQuery(String query){
        ScreenScaler.activity.showLoading();
        ApiRequests.reportUsage2(ScreenScaler.activity, query, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int errorCode, ResponseInfo response, JsonObject data) {
                ScreenScaler.activity.hideLoading();
                if(errorCode == 200){
                    handleVoiceResponse(data);
                }
            }
        });
    }

    /**
     * Reads target.screen and target.id plus the top-level query, then branches on screen.
     */
    private static void handleVoiceResponse(JsonObject res){
        JsonObject info = res.getJson("target");
        String screen = info.getString("screen");
        String id = info.getString("id");
        String query = res.getString("query");
        // screens without an action here fall through to the toast below
        boolean handled = false;
        // HOME, MOVIE_LIST, CLIP_LIST, ACCOUNT and UNKNOWN have empty branches, so they leave
        // handled false, as does any other screen value.
        if(screen.equals("HOME")){
        }else if(screen.equals("CHANNEL_LIST")){
            ChannelListPopup.getInstance().showPopup();
            handled = true;
        }else if(screen.equals("MOVIE_LIST")){
        }else if(screen.equals("CLIP_LIST")){
        }else if(screen.equals("CHANNEL_DETAIL")){
            PlayerActivity.setFrom("voice");
            ChannelPlayer.playChannel(id);
            handled = true;
        }else if(screen.equals("MOVIE_DETAIL")){
            // A player activity is finished first for targets that open another screen;
            // CHANNEL_LIST and CHANNEL_DETAIL leave it running.
            if(ScreenScaler.activity instanceof PlayerActivity){
                ((PlayerActivity)ScreenScaler.activity).doFinish();
            }
            VodDetailActivity.setFrom("search");
            // Optional fields default to an empty context string and episode 0.
            String contextString = res.has("contextString") ? res.getString("contextString") : "";
            int number = res.has("episodeNumber") ? res.getInt("episodeNumber") : 0;
            ChannelPlayer.showMovieDetail(id, contextString, number);
            handled = true;
        }else if(screen.equals("CLIP_DETAIL")){
            if(ScreenScaler.activity instanceof PlayerActivity){
                ((PlayerActivity)ScreenScaler.activity).doFinish();
            }
            ChannelPlayer.playClip(id, "", 0);
            handled = true;
        }else if(screen.equals("ACCOUNT")){
        }else if(screen.equals("CHARGE")){
            if(ScreenScaler.activity instanceof PlayerActivity){
                ((PlayerActivity)ScreenScaler.activity).doFinish();
            }
            BuyPackageActivity.setFrom("voice");
            ChannelPlayer.playQuickPayment("", "", "", null);
            handled = true;
        }else if(screen.equals("SEARCH")){
            if(ScreenScaler.activity instanceof PlayerActivity){
                ((PlayerActivity)ScreenScaler.activity).doFinish();
            }
            // SEARCH counts as handled even when the target has no data, in which case nothing is
            // shown.
            if(info.has("data")){
                VoiceSearchPopup.getInstance().showSearchResults(query, info.getJson("data").toString());
            }
            handled = true;
        }else if(screen.equals("UNKNOWN")){
        }

        // getInstance may build a fresh popup for a changed activity, which is not showing, so the
        // toast appears unless this activity's search popup is open.
        if(!handled && !VoiceSearchPopup.getInstance().isShowing()){
            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.voiceCommandUnsupported));
        }
    }

    private void showResults(String query, JsonObject jsArr){
        // A null list is treated as empty, which is how callers clear the results.
        if(jsArr == null){
            jsArr = new JsonObject("[]");
        }
        this.results.clear();
        for(int i = 0; i < jsArr.length(); i++){
            this.results.add(jsArr.getJsonAt(i));
        }

        // The recycler is set up once, on first use; setAdapter then reads the freshly filled
        // results, and later calls only notify the change.
        if(adapter == null){
            adapter = new ResultAdapter();
            TVRecycleHGridViewLb recycler = findViewById(ViewIds.searchResultList);
            recycler.setAdapter(adapter);
            recycler.setOnItemClick(adapter);
            recycler.setOnItemFocus(adapter);
            // One row makes the grid a single horizontal strip.
            recycler.setNumRow(1);
            // With padding clipping off, items can draw into the 50-unit side padding.
            recycler.setClipToPadding(false);
            recycler.setExtraLayoutSpace(ScreenScaler.scaleSize(50));
            recycler.setPadding(ScreenScaler.scaleSize(50), 0, ScreenScaler.scaleSize(51), 0);
        }else{
            adapter.notifyDataSetChanged();
        }
        // The list is hidden when there are no results and shown otherwise.
        findViewById(ViewIds.searchResultList).setVisibility(this.results.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Created lazily with the current activity. A later call from another activity builds a new
     * instance for it, so none stays bound to a closed screen.
     */
    public static VoiceSearchPopup getInstance() {
        if(instance == null || instance.getContext() != ScreenScaler.activity){
            instance = new VoiceSearchPopup(ScreenScaler.activity);
        }
        return instance;
    }

    @Override
    public BaseView createContent() {
        BaseView cont = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupVoiceSearch, null);

        ((TVTextInput)cont.findViewById(ViewIds.searchTextInput)).setTarget((TextView)cont.findViewById(ViewIds.searchQueryText));
        ((TVTextInput)cont.findViewById(ViewIds.searchTextInput)).setListener(new TVTextInput.TextInputListener() {
            @Override
            public void onKeyAdded(String text) {
                // Each key press searches the whole current query text, not only the added key.
                runSearch(((TextView)findViewById(ViewIds.searchQueryText)).getText().toString());
            }
        });
        ((TVTextInput)cont.findViewById(ViewIds.searchTextInput)).linkDown((BaseView) cont.findViewById(ViewIds.searchResultList), true);
        ((TVTextInput)cont.findViewById(ViewIds.searchTextInput)).linkFocusLeft((TVBaseButton) cont.findViewById(ViewIds.actionButton), true);
        ((TVBaseButton) cont.findViewById(ViewIds.actionButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelPlayer.openRateDialog();
            }
        });
        if(ChannelPlayer.getConfigJson() == null){
            ((TVBaseButton) cont.findViewById(ViewIds.actionButton)).setVisibility(View.GONE);
        }
        return cont;
    }

    @Override
    public void hidePopup() {
        super.hidePopup();
    }

    @Override
    public void initViews() {
        ((BackgroundView) findViewById(ViewIds.background)).loadBackground();
        ((TVBaseButton) findViewById(ViewIds.actionButton)).setShape(TVBaseButton.ButtonShape.Oval);
    }

    @Override
    public void showPopup() {
        findViewById(ViewIds.searchContainer).setVisibility(View.VISIBLE);
        super.showPopup();
        // The keypad takes the remote's keys; down leads on to the results.
        ((TVTextInput) findViewById(ViewIds.searchTextInput)).focus();
    }

    public void showSearchResults(String query, String result){
        // The popup is shown first; the query text is set afterwards and becomes the text that
        // later runSearch replies are matched against.
        showPopup();
        ((TextView) findViewById(ViewIds.searchQueryText)).setText(query);
        showResults(query, new JsonObject(result));
    }

    @Override
    public boolean onInputResult(int reqCode, String content) {
        // any other request code is left to the base popup
        if(reqCode != 2){
            return super.onInputResult(reqCode, content);
        }
        // Request code 2 takes the same path as sendVoiceQuery, with the returned content as the
        // query, and reports the input as consumed.
        ScreenScaler.activity.showLoading();
        ApiRequests.reportUsage2(ScreenScaler.activity, content, new ResponseCallback() {
            @Override
                public void onResponse(boolean success, int errorCode, ResponseInfo response, JsonObject data) {
                ScreenScaler.activity.hideLoading();
                if(errorCode == 200){
                    handleVoiceResponse(data);
                }
            }
        });
        return true;
    }

    /**
     * Binds results to item views, restyles them when the recycler reports focus changes, and
     * opens an item on click.
     */
    public class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> implements TVRecycleHGridViewLb.ItemFocusListener, AdapterView.OnItemClickListener {
        /**
         * Position of the focused item, or -1; onBindViewHolder reads it so a rebound view gets
         * the right style.
         */
        private int selectedIndex = -1;
        /**
         * Every item view ever bound, each tagged with its latest position; the focus callbacks
         * get only an index, so they scan this list to find the matching view.
         */
        private Vector<View> boundViews = new Vector<>();

        private void resetItemStyle(View v){
            ((TextView) v.findViewById(ViewIds.itemTitle)).setSelected(false);
            TvHelper.scaleView(v, 200, 1.0f);
            ((BaseTextView)v.findViewById(ViewIds.itemTitle)).setTextColor(Color.WHITE);
            ((BaseTextView)v.findViewById(ViewIds.itemSubtitle)).setTextColor(Color.WHITE);
            ((BaseTextView)v.findViewById(ViewIds.itemInfo)).setTextColor(ContextCompat.getColor(ScreenScaler.activity, ColorIds.itemInfoNormal));
            ((BaseView)v.findViewById(ViewIds.itemBackground)).setBackgroundResource(DrawableIds.itemBackgroundNormal);
            ((BaseTextView)v.findViewById(ViewIds.itemTitle)).setSelected(false);
        }

        private void highlightItem(View v){
            ((TextView) v.findViewById(ViewIds.itemTitle)).setSelected(true);
            // Enlarges the item to 1.08 and brings it to the front so it is drawn over its
            // neighbours.
            TvHelper.scaleView((FocusableView) v, 200, 1.08f);
            v.bringToFront();
            ((BaseTextView)v.findViewById(ViewIds.itemTitle)).setTextColor(Color.BLACK);
            ((BaseTextView)v.findViewById(ViewIds.itemSubtitle)).setTextColor(Color.BLACK);
            ((BaseTextView)v.findViewById(ViewIds.itemInfo)).setTextColor(ContextCompat.getColor(ScreenScaler.activity, ColorIds.itemInfoFocused));
            ((BaseView)v.findViewById(ViewIds.itemBackground)).setBackgroundResource(DrawableIds.itemBackgroundFocused);
            ((BaseTextView)v.findViewById(ViewIds.itemTitle)).setSelected(true);
        }

        public JsonObject getResult(int index){
            return results.get(index);
        }

        @Override
        public void onBindViewHolder(final ResultViewHolder holder, final int position) {
            ((View)holder.itemView.findViewById(ViewIds.itemBadge)).setVisibility(View.GONE);
            ((BaseImageView) holder.itemView.findViewById(ViewIds.itemImage)).setImageCallback(new BaseImageView.ImageCallback() {
                @Override
                public void onImageCleared(BaseImageView imageView) {
                    holder.itemView.findViewById(ViewIds.itemPlaceholder).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(ViewIds.itemImage).setVisibility(View.INVISIBLE);
                    ((BaseImageView)holder.itemView.findViewById(ViewIds.itemPlaceholder)).setImageResource(AppVersion.isDebug ? DrawableIds.placeholderDebug : DrawableIds.placeholderDefault);
                }

                @Override
                public void onImageSet(BaseImageView imageView) {
                    holder.itemView.findViewById(ViewIds.itemPlaceholder).setVisibility(View.INVISIBLE);
                    holder.itemView.findViewById(ViewIds.itemImage).setVisibility(View.VISIBLE);
                }
            });
            TvHelper.loadImageTop(ScreenScaler.activity, (ImageView) holder.itemView.findViewById(ViewIds.itemImage), getResult(position).getString("image"));
            ((TextView) holder.itemView.findViewById(ViewIds.itemTitle)).setText(getResult(position).getString("title"));
            ((TextView) holder.itemView.findViewById(ViewIds.itemInfo)).setText(getResult(position).getString("info"));
            if(position == selectedIndex){
                highlightItem(holder.itemView);
            }else{
                resetItemStyle(holder.itemView);
            }

            holder.itemView.findViewById(ViewIds.itemImage).setClickable(true);
            holder.itemView.findViewById(ViewIds.itemImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TVRecycleHGridViewLb recycler = findViewById(ViewIds.searchResultList);
                    // A tap on an item image first gives focus to the list if it lacks it, then
                    // selects the item, and only a tap on the already selected item opens it; e.g.
                    // with item 0 selected, tapping item 2 selects it and a second tap opens it.
                    if(!recycler.isFocusActive()){
                        recycler.takeFocus();
                        return;
                    }
                    if(position != selectedIndex){
                        recycler.selectPosition(position, true);
                    }else{
                        onItemClick(null, null, position, 0);
                    }
                }
            });
            // The tag records the position this view now shows, which the focus callbacks compare
            // against.
            holder.itemView.setTag(position);
            // Each view is added once, so the vector grows only with the number of distinct views
            // the recycler creates.
            if(!boundViews.contains(holder.itemView)){
                boundViews.add(holder.itemView);
            }
        }

        @Override
        public void onViewRecycled(ResultViewHolder holder) {

        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType holds the layout id itself, because getItemViewType returns it.
            View item = TvHelper.inflateView(ScreenScaler.activity, viewType, null);
            return new ResultViewHolder(item);
        }

        @Override
        public int getItemViewType(int position) {
            return LayoutIds.itemSearchResult;
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public void onItemUnfocused(int view) {
            for(int i = 0; i < boundViews.size(); i++){
                View cv = boundViews.get(i);
                // Matches by tag, so only a view currently bound to that position is reset.
                if((int)cv.getTag() == view){
                    resetItemStyle(cv);
                }
            }
            // selectedIndex is cleared only if it still points at the item that lost focus, so a
            // focus that has already moved elsewhere is kept.
            if(selectedIndex == view){
                selectedIndex = -1;
            }
        }

        @Override
        public void onItemFocused(int view) {
            for(int i = 0; i < boundViews.size(); i++){
                View cv = boundViews.get(i);
                if((int)cv.getTag() == view){
                    highlightItem(cv);
                }
            }
            selectedIndex = view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            JsonObject data = getResult(position);
            // The raw result object is handed to ChannelPlayer to open.
            ChannelPlayer.openMedia(data);
        }
    }

    private static class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        @Override
        public void onClick(View view) {

        }

        private ResultViewHolder(final View item) {
            super(item);
            // Starts with tag -1, which no list position equals, until onBindViewHolder sets the
            // real position.
            item.setTag(-1);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

        }
    }
}
