/*
 * Wraps a Leanback VerticalGridView whose own key handling is switched off, so this view's
 * dispatchKey drives all grid navigation. It tracks the selected item in currentFocus and turns
 * D-pad keys into index moves: ±1 across and ±numColumns between rows. Moves are throttled by
 * keyIntervalMs, and a SkippableAdapter can veto them. Every accepted move goes through
 * setFocusPosition, which checks bounds, tells the OnItemFocusListener which item lost and gained
 * focus, and scrolls the grid. setNumColumn and setAdapter must come before keys arrive, since the
 * moves divide by numColumns and need an adapter.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.support.v17.leanback.widget.BaseGridView;
import android.support.v17.leanback.widget.GridLayoutManager;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.ChannelPlayer;
import app.api.ScreenScaler;

import com.talribex.sctv.view.BaseView;

import app.focus.FocusableView;

public class TVRecycleGridViewLb extends BaseView {
    /**
     * The wrapped grid, whose selection follows currentFocus only through scrollToPosition.
     */
    private NonFocusableGridView gridView;
    private OnItemFocusListener focusListener;
    private android.widget.AdapterView.OnItemClickListener itemClickListener;
    private int numColumns;
    private RecyclerView.Adapter observedAdapter;
    private RecyclerView.AdapterDataObserver adapterObserver;

    /**
     * Adapter position of the selected item, or -1 before one is chosen (after construction or
     * setAdapter).
     */
    private int currentFocus = -1;
    /**
     * Highest position setFocusPosition accepts; by default the only limit is the item count.
     */
    private int maxFocusIndex = Integer.MAX_VALUE;
    private boolean isEnterChild= false;
    /**
     * Minimum gap between handled arrow keys; presses arriving sooner are swallowed through
     * shouldHandleKey.
     */
    private int keyIntervalMs = 150; // thời gian tối thiểu giữa các lần xử lý key (ms)
    private long lastKeyTime = 0;


    public interface OnItemFocusListener {
        void onItemFocused(int position);
        void onItemUnfocused(int position);
    }
    /**
     * The item view is tagged -1 when the holder is made; onClick and onFocusChange do nothing.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        /** The item view, also under these names. */
        public final View view, a;

        public ItemViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            a = itemView;
            itemView.setTag(-1);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    }

    /**
     * Subclasses implement one name of each group; each name runs the next one of its group:
     * onCreateViewHolder, createItem, q; onBindViewHolder, bindItem, o; getItemViewType,
     * getItemLayout, i; getItemCount, getCount, g; onViewRecycled, recycleViewHolder, v;
     * shouldSkip, isSkipped.
     */
    public static abstract class SkippableAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        /**
         * The keyCode is passed as direction; returning true makes the move method return false,
         * so the key falls through to the later checks and then to the superclass.
         */
        public boolean shouldSkip(int position, int direction) {
            return isSkipped(position, direction);
        }

        public boolean isSkipped(int position, int direction) {
            return false;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        public ItemViewHolder createItem(ViewGroup parent, int viewType) {
            return q(parent, viewType);
        }

        /**
         * End of the view-holder chain, which throws IllegalStateException on the grid's first
         * view if no subclass overrides onCreateViewHolder, createItem or q.
         */
        public ItemViewHolder q(ViewGroup parent, int viewType) {
            throw new IllegalStateException(getClass().getName() + " creates no view holders");
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            o(holder, position);
        }

        public void o(ItemViewHolder holder, int position) {
        }

        @Override
        public int getItemViewType(int position) {
            return getItemLayout(position);
        }

        public int getItemLayout(int position) {
            return i(position);
        }

        public int i(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return getCount();
        }

        public int getCount() {
            return g();
        }

        public int g() {
            return 0;
        }

        @Override
        public void onViewRecycled(ItemViewHolder holder) {
            recycleViewHolder(holder);
        }

        public void recycleViewHolder(ItemViewHolder holder) {
            v(holder);
        }

        public void v(ItemViewHolder holder) {
        }
    }

    /**
     * The grid never takes focus or consumes a key, so focus stays on the wrapper and every key
     * reaches its dispatchKey.
     */
    private static class NonFocusableGridView extends VerticalGridView {

        public NonFocusableGridView(Context context) {
            super(context);
            configure();
        }

        private void configure() {
            setFocusable(false);
            setHasFixedSize(true);
            // Không cần setLayoutManager ở đây, sẽ set từ bên ngoài
        }


        /** ==== Vô hiệu hoá TOÀN BỘ sự kiện phím ==== */
        @Override public boolean dispatchKeyEvent(KeyEvent event) { return false; }
        @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
        @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
        @Override public boolean onKeyLongPress(int keyCode, KeyEvent event) { return false; }
        @Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) { return false; }
        @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) { return false; }
        @Override public boolean onKeyShortcut(int keyCode, KeyEvent event) { return false; }
    }

    public TVRecycleGridViewLb(Context activity) {
        super(activity);
        applyScaledPadding();
    }

    public TVRecycleGridViewLb(Context activity, AttributeSet attributes) {
        super(activity, attributes);
        applyScaledPadding();
    }

    /**
     * The overridden setters below can run before the constructor body, for instance from the
     * superclass constructor, and build the grid on demand; the null check keeps a second grid
     * from being added.
     */
    private void applyScaledPadding() {
        if (gridView != null) return;
        focusable = true;

        addView(gridView = new NonFocusableGridView(ScreenScaler.activity), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Records the time and returns true when more than keyIntervalMs has passed since the last
     * handled key; the move methods report a refused key as consumed, so a held key advances at
     * most once per interval.
     */
    private boolean shouldHandleKey() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastKeyTime > keyIntervalMs) {
            lastKeyTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * When the cell below does not exist, moving down from the second-to-last row jumps to the
     * last item. With 10 items in 4 columns there are ceil(10 / 4) = 3 rows, and from item 7 (row
     * 1) the target 11 is past the end, so item 9 is chosen. From other rows an out-of-range
     * target is rejected by setFocusPosition.
     */
    private boolean moveDown(int currentFocusPos, int keyCode) {
        if(!shouldHandleKey()){
            return true;
        }
        RecyclerView.Adapter adapter = gridView.getAdapter();

        if (adapter == null) return false;
        int currentRow = currentFocus / numColumns;
        int itemCount = (int) Math.ceil(((float)gridView.getAdapter().getItemCount() / numColumns));
        if (adapter instanceof SkippableAdapter) {

            SkippableAdapter skippableAdapter = (SkippableAdapter) adapter;
            if (skippableAdapter.shouldSkip(currentFocusPos, keyCode)) {
                return false;
            }
        }

        int newFocus = (currentFocus + numColumns);
        if(newFocus >= gridView.getAdapter().getItemCount()) {
            itemCount = itemCount - 2;
            if(currentRow == itemCount){
                newFocus = gridView.getAdapter().getItemCount()-1;
            }
        }
        return setFocusPosition(newFocus, true);
    }

    /**
     * At the first column, left returns false when a left neighbour is set, so focus can leave the
     * grid. With no neighbour it goes to the previous item at the end of the row above, for
     * example 4 → 3 with 4 columns, and from item 0 the target -1 is rejected.
     */
    private boolean moveLeft(int currentFocusPos, int keyCode) {
        ChannelPlayer.log("CheckNext: left" + currentFocusPos + " -- currentFocus: " + currentFocus );
        if(!shouldHandleKey()){
            return true;
        }
        if (gridView.getAdapter() == null) return false;

        if ((currentFocus % numColumns) == 0 ) {
            if(this.getLeftFocus() != null){
                return false;
            }
        }

        if (gridView.getAdapter() instanceof SkippableAdapter) {
            SkippableAdapter adapter = (SkippableAdapter) gridView.getAdapter();
            if (adapter.shouldSkip(currentFocusPos, keyCode)) {
                return false;
            }
        }

        return setFocusPosition(currentFocus - 1, true);
    }

    /**
     * Mirrors moveLeft: at the last column a right neighbour lets focus leave, otherwise focus
     * goes to the next item, which starts the row below.
     */
    private boolean moveRight(int currentFocusPos, int keyCode) {
        ChannelPlayer.log("CheckNext: right" + currentFocusPos + " -- currentFocus: " + currentFocus );
        if(!shouldHandleKey()){
            return true;
        }
        if (gridView.getAdapter() == null) return false;

        if ((currentFocus % numColumns) == numColumns - 1) {
            if(this.getRightFocus() != null){
                return false;
            }
        }
        if (gridView.getAdapter() instanceof SkippableAdapter) {
            SkippableAdapter adapter = (SkippableAdapter) gridView.getAdapter();
            if (adapter.shouldSkip(currentFocusPos, keyCode)) {
                return false;
            }
        }

        return setFocusPosition(currentFocus + 1, true);
    }

    /**
     * Both branches step up one row; on the first row the target is negative and setFocusPosition
     * rejects it, so the key falls through to the superclass.
     */
    private boolean moveUp(int currentFocusPos, int keyCode) {
        if(!shouldHandleKey()){
            return true;
        }
        RecyclerView.Adapter adapter = gridView.getAdapter();
        if (adapter == null) return false;
        if (gridView.getAdapter() instanceof SkippableAdapter) {
            SkippableAdapter skippableAdapter = (SkippableAdapter) gridView.getAdapter();
            if (skippableAdapter.shouldSkip(currentFocusPos, keyCode)) {
                return false;
            }
            return setFocusPosition(currentFocus - numColumns, true);
        }
        return setFocusPosition(currentFocus - numColumns, true);
    }

    /**
     * Reports the selected item as unfocused when the wrapper loses focus; currentFocus is kept
     * for the next onFocusGained.
     */
    @Override
    public void onFocusLost() {
        if(focusListener != null) focusListener.onItemUnfocused(currentFocus);
        super.onFocusLost();
    }


    /**
     * Accepts only a changed position within both the adapter count and maxFocusIndex. The old
     * position is reported unfocused even while the wrapper lacks focus, but the new one is
     * reported focused only while it has focus; currentFocus is updated before scrolling.
     */
    public boolean setFocusPosition(int position, boolean smooth) {
        if (gridView.getAdapter() == null || position < 0 || position >= gridView.getAdapter().getItemCount() || position > this.maxFocusIndex) {
            ChannelPlayer.log("checklogFocus "  + gridView.getAdapter() + position);
            return false;
        }
        if(position == currentFocus) {
            return false;
        }
        if(gridView.getAdapter().getItemCount() == 0 ){
            return false;
        }
        if(focusListener != null) {
            focusListener.onItemUnfocused(currentFocus);
            if (focused) {
                ChannelPlayer.log("checklogFocus _isFocused " + position);
                focusListener.onItemFocused(position);
            }
        }
        this.currentFocus = position;

        scrollToPosition(position, smooth);

        return true;
    }

    public void scrollToPosition(int position, boolean smooth) {
        ChannelPlayer.log("checkscrollPosition " + position );
        if (smooth) {
            this.gridView.setSelectedPositionSmooth(position);
        } else {
            this.gridView.setSelectedPosition(position);
        }
    }

    public RecyclerView.Adapter getApdater() {
        return this.gridView.getAdapter();
    }
    public BaseGridView getGridView() {
        return this.gridView;
    }

    /**
     * With no item selected, the listener first hears onItemFocused(-1), then setFocusPosition(0)
     * sends unfocused(-1) and focused(0). With an item already selected it is reported once, since
     * setFocusPosition refuses the unchanged position.
     */
    @Override
    public boolean onFocusGained() {
        ChannelPlayer.log("checklogFocus Lib " +  currentFocus );
        boolean isFocus =  super.onFocusGained();
        if(focusListener != null && focused ) focusListener.onItemFocused(currentFocus);
        setFocusPosition(currentFocus == -1 ? 0 : currentFocus , false);
        return isFocus;
    }

    @Override
    public boolean isKeyEnabled() {
        return super.isKeyEnabled();
    }

    /**
     * Makes the grid take the keys: keys on, and the grid takes the focus (a tap on an item while
     * focus is elsewhere).
     */
    public void enableKeys() {
        enable();
        takeFocus();
    }

    /**
     * Each adapter change drops the old observer and clears the selection, then selects item 0 at
     * once if the wrapper has focus.
     */
    public void setAdapter(final RecyclerView.Adapter adapter) {
        currentFocus = - 1 ;
        if (observedAdapter != null) observedAdapter.unregisterAdapterDataObserver(adapterObserver);
        this.gridView.setAdapter(adapter);
        observedAdapter = adapter;
        // Keeps the selection inside the data after a full change notification: with focus on 9
        // and the count dropping to 5, item 4 is selected. Only onChanged is overridden, so
        // item-range notifications do not run this check.
        adapter.registerAdapterDataObserver(adapterObserver = new RecyclerView.AdapterDataObserver() {
           @Override
           public void onChanged() {
               if(currentFocus >= adapter.getItemCount() && adapter.getItemCount() > 0){
                   ChannelPlayer.log("checklogFocus AdapterDataObserver");
                   setFocusPosition(adapter.getItemCount() - 1, false);
               }
           }
        });
        resetState();
        if(focused){
            ChannelPlayer.log("checklogFocus _isFocused" );
            setFocusPosition(0, false);
        }

    }

    @Override
    public void setClipToPadding(boolean clipToPadding) {
        if (gridView == null) applyScaledPadding();
        gridView.setClipToPadding(clipToPadding);
    }

    public void setCurrentFocus(int focus) {
        this.currentFocus = focus;
    }

    public void setExtraLayoutSpace(int extraSpace) {
        if (gridView == null) applyScaledPadding();
        gridView.setExtraLayoutSpace(extraSpace);
    }

    public void setIsEnterChild(boolean isEnter) {
        this.isEnterChild = isEnter;
    }

    /**
     * removeAllViews followed by addView leaves the grid as this view's only child.
     */
    public void setLayoutManager(GridLayoutManager layoutManager) {
        gridView.setLayoutManager(layoutManager);
        removeAllViews();
        addView(gridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMaxFocusIndex(int maxFocus) {
        this.maxFocusIndex = maxFocus;
    }

    /**
     * Sets the column count for both the grid layout and the key logic; the moves divide by it, so
     * it must be set to a non-zero value before keys are handled.
     */
    public void setNumColumn(int numColumn) {
        this.gridView.setNumColumns(numColumn);
        this.numColumns = numColumn;
    }

    public void setOnItemClick(android.widget.AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemFocus(OnItemFocusListener l) {
        this.focusListener = l;
    }

    @Override
    public void setPadding(int padLeft, int padTop, int padRight, int padBottom) {
        if (gridView == null) applyScaledPadding();
        gridView.setPadding(padLeft, padTop, padRight, padBottom);

    }

    public void setTimeCheckLast(int time) {
        this.keyIntervalMs = time;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    private void resetState() {
    }

    /**
     * An empty or missing adapter hands every key to the superclass. A move that returns false
     * does not end handling: the key continues to the later checks and then to the superclass,
     * which can move focus out of the grid.
     */
    @Override
    public boolean dispatchKey(int keyCode) {
        if (isKeyEnabled()) {
            if (gridView.getAdapter() == null || gridView.getAdapter().getItemCount() == 0) return super.dispatchKey(keyCode);
            if (FocusableView.isRightKey(keyCode)) {
                if(moveRight(this.currentFocus, keyCode)) {
                    ChannelPlayer.log("CheckRight: true" );
                    return true;
                }
            }
            if (FocusableView.isLeftKey(keyCode)) {
                if(moveLeft(this.currentFocus, keyCode)){
                    ChannelPlayer.log("CheckRight: left true" );
                    return true;
                }

            }
            if (FocusableView.isUpKey(keyCode)) {
                if(moveUp(this.currentFocus, keyCode)){
                    return true;
                }
            }
            if (FocusableView.isDownKey(keyCode)) {
                if(this.moveDown(currentFocus, keyCode)) {
                    return true;
                }
            }
            // OK is always consumed. For a valid position, the click listener receives null as the
            // parent, this wrapper as the view, currentFocus as the position and 0 as the id.
            if (FocusableView.isOkKey(keyCode)) {
                if (itemClickListener != null && gridView.getAdapter() != null && currentFocus >= 0 && currentFocus < gridView.getAdapter().getItemCount()) {
                    itemClickListener.onItemClick(null, this, currentFocus, 0);
                }

                return true;
            }
        }

        return super.dispatchKey(keyCode);
    }

}
