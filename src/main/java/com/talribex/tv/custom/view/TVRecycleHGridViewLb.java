/*
 * Wraps a leanback HorizontalGridView that neither takes focus nor reacts to keys, so this
 * BaseView alone keeps the focused index (currentFocus) and turns D-pad presses into selection
 * changes. onKeyPress routes each direction to a move method. Each move method is throttled by
 * isTimeDelayPassed, computes a target index from numRow, and hands it to selectPosition.
 * selectPosition fires the ItemFocusListener callbacks, stores the index and scrolls the inner
 * grid. setAdapter resets the index, swaps the data observer and posts a rowCount refresh, so
 * rowCount lags the adapter until that post runs.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.talribex.sctv.view.BaseView;

import app.focus.FocusableView;

/**
 * Horizontal grid that keeps its own focus index and moves the selection
 * of an inner, non-focusable HorizontalGridView on D-pad keys.
 */
public class TVRecycleHGridViewLb extends BaseView {

    /**
     * Created once by applyScaledPadding, either from a constructor or from a setter override;
     * every other method dereferences it.
     */
    private NonFocusableGridView gridView;

    /**
     * Time of the last accepted move in milliseconds. A move passes only when more than timeDelay
     * ms have gone by, so with 120 a repeat 80 ms after the last move is swallowed.
     */
    private long lastTime = 0;
    private long timeDelay = 120;

    /**
     * -1 means nothing has been selected yet; onFocusGained maps it to 0.
     */
    private int currentFocus = -1;
    /**
     * Upper bound checked only by the non-loop path of selectPosition; the default allows every
     * adapter position.
     */
    private int maxFocusIndex = Integer.MAX_VALUE;
    /**
     * Items per group in the index arithmetic: group = index / numRow, offset = index % numRow.
     */
    private int numRow = 1;
    private int rowCount = 1; //Tinh theo numRow
    /**
     * When set, moveUp stops at group 0 and moveNextGroup stops at group rowCount - 1, both
     * returning false.
     */
    private boolean preventLeftToRight = false;
    private boolean loop = false;
    private boolean smoothScroll = true;
    private AdapterView.OnItemClickListener onItemClickListener;

    private ItemFocusListener onItemFocusListener;

    /**
     * Adapter that currently holds dataObserver, kept so setAdapter can unregister it before
     * swapping.
     */
    private RecyclerView.Adapter observedAdapter;
    private RecyclerView.AdapterDataObserver dataObserver;

    /**
     * Implementers override one name of each group: onItemUnfocused runs onItemUnfocus, then
     * onItemUnFocus, then onItemBlur; onItemFocused runs onItemFocus.
     */
    public interface ItemFocusListener {
        //Clear the view has focus index
        public default void onItemUnfocused(int index) {
            onItemUnfocus(index);
        }

        default void onItemUnfocus(int index) {
            onItemUnFocus(index);
        }

        default void onItemUnFocus(int index) {
            onItemBlur(index);
        }

        /**
         * Empty default, so a listener that overrides none of the unfocus names ignores unfocus
         * events.
         */
        default void onItemBlur(int index) {
        }

        //View the focus index
        public default void onItemFocused(int index) {
            onItemFocus(index);
        }

        default void onItemFocus(int index) {
        }
    }

    /**
     * Every key hook returns false without calling super, so the inner grid never moves its own
     * selection and only selectPosition drives it.
     */
    private static class NonFocusableGridView extends HorizontalGridView {
        public NonFocusableGridView(Context context) {
            super(context);
            setupGrid();
        }

        private void setupGrid() {
            // The outer TVRecycleHGridViewLb owns focus, selection and key handling.
            setFocusable(false);
            setHasFixedSize(true);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return false;
        }
    }

    /**
     * set Loop next/previous
     */
    public void setLoop(Boolean isloop) {
        loop = isloop;
    }

    /**
     * getApdater returns null until setAdapter has run, so this needs an adapter; rowCount is
     * refreshed only after the posted task runs.
     */
    public void notifyDataSetChanged() {
        getApdater().notifyDataSetChanged();
        scheduleRowCountUpdate();
    }

    /**
     * With loop on, any negative position wraps to the last item and any position at or beyond
     * itemCount wraps to 0, both without animation; for 10 items, 10 becomes 0. That path skips
     * maxFocusIndex and the same-index check and always returns true. Otherwise an unchanged index
     * returns false, and an out-of-range index returns true with no change, so the key is still
     * consumed.
     */
    public boolean selectPosition(int position, boolean smooth) {
        if (loop && gridView.getAdapter() != null) {
            if (position < 0) {
                position = gridView.getAdapter().getItemCount() - 1;
                smooth = false;
            }
            if (position >= gridView.getAdapter().getItemCount()) {
                position = 0;
                smooth = false;
            }

            // The old index, possibly -1, is always reported as unfocused; the new one is reported
            // only while focused is set.
            if (onItemFocusListener != null) {
                onItemFocusListener.onItemUnfocused(currentFocus);
                if (focused)
                    onItemFocusListener.onItemFocused(position);
            }
            currentFocus = position;
            scrollToPosition(currentFocus, smooth);
            return true;
        }
        if (gridView.getAdapter() != null && position >= 0 && position < gridView.getAdapter().getItemCount() && position <= maxFocusIndex) {
            if (position == currentFocus) {
                return false;
            }

            if (onItemFocusListener != null) {
                onItemFocusListener.onItemUnfocused(currentFocus);
                if (focused)
                    onItemFocusListener.onItemFocused(position);
            }
            currentFocus = position;
            scrollToPosition(currentFocus, smooth);
        }
        return true;
    }

    /**
     * Animates only when the caller asks and setSmoothEnable has not turned smoothing off.
     */
    private void scrollToPosition(int position, boolean smooth) {
        if (smooth && smoothScroll)
            gridView.setSelectedPositionSmooth(position);
        else
            gridView.setSelectedPosition(position);
    }

    /**
     * Ceiling division: 7 items with numRow 3 gives 3 groups. rowCount keeps its old value while
     * there is no adapter.
     */
    private void updateRowCount() {
        if (gridView.getAdapter() != null)
            rowCount = (int) Math.ceil((float) gridView.getAdapter().getItemCount() / numRow);
    }

    /**
     * Only a passing call moves lastTime, so presses are measured from the last accepted move
     * rather than the last press.
     */
    private boolean isTimeDelayPassed() {
        long time = System.currentTimeMillis();
        if (time - lastTime > timeDelay) {
            lastTime = time;
            return true;
        }
        return false;
    }

    /**
     * Steps back one group. A throttled press returns true, so the key is swallowed instead of
     * reaching the base class.
     */
    private boolean moveUp() {
        if (!isTimeDelayPassed())
            return true;

        if (gridView.getAdapter() != null) {
            int row = currentFocus / numRow;
            if (preventLeftToRight && row == 0)
                return false;
            int newFocus = currentFocus - numRow;
            // Before group 0 with no left neighbour, the target becomes the last group at one
            // offset lower. For 9 items, numRow 3 and index 1, that gives 2*3 + 1 - 1 = 6. At
            // offset 0 the target stays negative, which loop wraps to the last item.
            if (newFocus < 0) {
                //Top Item chua co left focus (lay o position)?
                if (getLeftFocus() == null) {
                    updateRowCount();
                    int newRow = (rowCount - 1);
                    int newIndex = currentFocus % numRow;
                    if (newIndex > 0) {
                        newFocus = newRow * numRow + newIndex - 1;
                    }
                }
            }

            return selectPosition(newFocus, true);
        }
        return false;
    }

    /**
     * Steps forward one group using the posted rowCount, which is not refreshed here.
     */
    private boolean moveNextGroup() {
        if (!isTimeDelayPassed())
            return true;

        if (gridView.getAdapter() != null) {
            int row = currentFocus / numRow;
            if (preventLeftToRight && row == rowCount - 1)
                return false;
            int newFocus = currentFocus + numRow;
            //Bottom Item chua co right Focus (de lay o position khong)?
            if (getRightFocus() != null && currentFocus >= gridView.getAdapter().getItemCount() - 1)
                return false;

            // Past the end with no right neighbour, the target becomes group 0 at the next offset;
            // for 9 items, numRow 3 and index 7, the target is 2. At the last offset it stays past
            // the end, which loop wraps to 0.
            if (newFocus >= gridView.getAdapter().getItemCount()) {
                if (getRightFocus() == null) {
                    int newIndex = currentFocus % numRow;
                    if (newIndex < numRow - 1) {
                        newFocus = newIndex + 1;
                    }
                }
            }
            return selectPosition(newFocus, true);
        }
        return false;
    }

    /**
     * Moves one index within the group. At offset 0 it returns false so the base class handles the
     * key; with numRow 1 that is always the case.
     */
    private boolean moveLeft() {
        if (!isTimeDelayPassed())
            return true;

        if (gridView.getAdapter() != null) {
            //Khong can cho update rowCount nay
            int col = currentFocus % numRow;
            if (col == 0) {
                return false;
            }
            return selectPosition(currentFocus - 1, true);
        }
        return false;
    }

    /**
     * Mirror of moveLeft: offset numRow - 1 returns false and lets the base class handle the key.
     */
    private boolean moveRight() {
        if (!isTimeDelayPassed())
            return true;

        if (gridView.getAdapter() != null) {
            int col = currentFocus % numRow;
            if (col == numRow - 1) {
                return false;
            }
            return selectPosition(currentFocus + 1, true);
        }
        return false;
    }

    /**
     * Reports the unfocus before super runs, while currentFocus still names the item.
     */
    @Override
    public void onFocusLost() {
        if ((onItemFocusListener != null))
            onItemFocusListener.onItemUnfocused(currentFocus);

        super.onFocusLost();
    }

    /**
     * super runs first and the focused check comes after it. From -1 the listener hears focus of
     * -1, then unfocus of -1 and focus of 0. For a remembered index, selectPosition sees an
     * unchanged index and fires nothing more.
     */
    @Override
    public boolean onFocusGained() {
        boolean res = super.onFocusGained();

        if (onItemFocusListener != null && focused)
            onItemFocusListener.onItemFocused(currentFocus);

        selectPosition(currentFocus == -1 ? 0 : currentFocus, false);
        return res;
    }

    @Override
    public boolean onKeyPress(int keyCode) {
        if (isActive()) {
            // Right and left step by numRow through moveNextGroup and moveUp. Up and down step by one
            // within a group through moveLeft and moveRight. A false result falls through to
            // super.onKeyPress.
            if (FocusableView.isRightKey(keyCode)) {
                if (moveNextGroup())
                    return true;
            }
            if (FocusableView.isLeftKey(keyCode)) {
                if (moveUp())
                    return true;
            }

            if (FocusableView.isUpKey(keyCode)) {
                if (moveLeft())
                    return true;
            }

            if (FocusableView.isDownKey(keyCode)) {
                if (moveRight())
                    return true;
            }

            // Enter is always consumed while active. The click fires only for an in-range index,
            // with a null parent, this view, the index and id 0.
            if (FocusableView.isEnterKey(keyCode)) {
                if (onItemClickListener != null && gridView.getAdapter() != null) {
                    if (currentFocus >= 0 && currentFocus < gridView.getAdapter().getItemCount())
                        onItemClickListener.onItemClick(null, this, currentFocus, 0);
                }
                return true;
            }
        }
        return super.onKeyPress(keyCode);
    }

    @Override
    //Long press is not handled
    public void onLongPress(MotionEvent e) {
    }

    /**
     * The observer overrides only onChanged. It pulls the index back to the last item when a full
     * change leaves it past the end, and ignores empty adapters and item-range notifications.
     * Selection restarts at 0 here only if focused is set; otherwise onFocusGained later maps -1
     * to 0.
     */
    public void setAdapter(final RecyclerView.Adapter adapter) {
        currentFocus = -1;
        if (observedAdapter != null)
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
        gridView.setAdapter(adapter);
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (currentFocus >= adapter.getItemCount() && adapter.getItemCount() > 0) {
                    selectPosition(adapter.getItemCount() - 1, false);
                }
            }
        };
        observedAdapter = adapter;
        adapter.registerAdapterDataObserver(dataObserver);
        scheduleRowCountUpdate();
        if (focused) {
            selectPosition(0, false);
        }
    }

    /**
     * Deferred through post; until the runnable runs, moveNextGroup reads the previous rowCount.
     */
    private void scheduleRowCountUpdate() {
        post(new Runnable() {
            @Override
            public void run() {
                updateRowCount();
            }
        });
    }

    public RecyclerView.Adapter getApdater() {
        return gridView.getAdapter();
    }

    public void setTimeDelay(long time) {
        timeDelay = time;
    }

    /**
     * Sets the index directly, with no listener callbacks and no scrolling.
     */
    public void set_currentFocus(int value) {
        currentFocus = value;
    }

    public int getCurrentFocus() {
        return currentFocus;
    }

    public void setViewPool(RecyclerView.RecycledViewPool viewPool) {
        if (gridView != null)
            gridView.setRecycledViewPool(viewPool);
    }

    public void setSmoothEnable(boolean enable) {
        smoothScroll = enable;
    }

    public void setMaxFocusIndex(int value) {
        maxFocusIndex = value;
    }

    /**
     * Number of Row to move next row
     */
    public void setNumRow(int value) {
        // The inner grid's row count and the index arithmetic must use the same value. rowCount is
        // not recomputed here.
        gridView.setNumRows(value);
        numRow = value;
    }

    public void setOnItemFocus(ItemFocusListener listener) {
        onItemFocusListener = listener;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setPreventLeft2Right(boolean prevent) {
        preventLeftToRight = prevent;
    }

    public TVRecycleHGridViewLb(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    public TVRecycleHGridViewLb(Context context) {
        super(context);
        applyScaledPadding();
    }

    /**
     * The null guard makes this run once. setClipToPadding, setExtraLayoutSpace and setPadding can
     * build the grid if they are called before the constructor body, and the constructor call then
     * does nothing.
     */
    private void applyScaledPadding() {
        if (gridView != null)
            return;
        focusable = true;
        gridView = new NonFocusableGridView(getContext());
        // -1 is MATCH_PARENT for width and height, so the grid fills this view.
        addView(gridView, -1, -1);
    }

    @Override
    public void setClipToPadding(boolean b) {
        if (gridView == null)
            applyScaledPadding();
        gridView.setClipToPadding(b);
    }

    public void setExtraLayoutSpace(int value) {
        if (gridView == null)
            applyScaledPadding();
        gridView.setExtraLayoutSpace(value);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (gridView == null)
            applyScaledPadding();
        // Padding goes to the inner grid only; super.setPadding is not called.
        gridView.setPadding(left, top, right, bottom);
    }


}
