/*
 * Wraps a leanback HorizontalGridView that ignores every key and takes no focus, and drives the
 * grid's selection itself from currentFocus. Items run column by column, so index = column *
 * numRows + row; the right and left keys step a whole column (moveDown, moveUp), and the up and
 * down keys step within a column (moveLeft, moveRight). Every change goes through
 * setFocusPosition, which wraps or bounds the index, notifies the focus and centre listeners, and
 * selects the item in the grid. While the view is unfocused, advanceRunnable steps forward one
 * item five seconds after focus loss and, without loop, after each further change, giving a
 * slideshow.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.ChannelPlayer;

import com.talribex.sctv.view.BaseView;

import app.focus.FocusableView;

public class ViewSlideUpdateApp extends BaseView {
    private ItemCenterListener itemCenterListener;
    private InnerGridView grid;
    private RecyclerView.Adapter observedAdapter;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Time of the last accepted key, used by allowKeyEvent.
     */
    private long lastKeyTime = 0;
    private TVRecycleHGridViewLb.ItemFocusListener itemFocusListener;

    /**
     * -1 means nothing selected yet, so the first setFocusPosition(0) is not skipped.
     */
    private int currentFocus = -1;
    /**
     * Upper bound on the index, applied only when loop is off.
     */
    private int maxFocusIndex = Integer.MAX_VALUE;
    private int numRows = 1;
    /**
     * Number of columns, derived by updateColumnCount; used for wrapping and the
     * preventLeftToRight check.
     */
    private int columnCount = 1;
    private boolean preventLeftToRight = false;
    private boolean loop = false;
    private boolean smoothEnabled = true;
    /**
     * Advances one item only while the view is unfocused; scheduled on the shared ChannelPlayer
     * handler.
     */
    private final Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            if (!focused) {
                setFocusPosition(currentFocus + 1, true);
            }
        }
    };

    public ViewSlideUpdateApp(Context context) {
        super(context);
        applyScaledPadding();
    }

    public ViewSlideUpdateApp(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    /**
     * Creates the inner grid once; the null check allows setters called before construction
     * finishes to create it early.
     */
    private void applyScaledPadding() {
        if (this.grid != null)
            return;
        focusable = true;
        addView(grid = new InnerGridView(getContext()), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private boolean allowKeyEvent() {
        long currentInMilis = System.currentTimeMillis();
        // Keys less than 20 ms apart are dropped, but true is returned so they still count as
        // consumed.
        if (currentInMilis - lastKeyTime > 20) { //key step
            lastKeyTime = currentInMilis;
            return true;
        }
        return false;
    }

    private void updateColumnCount() {
        if (grid.getAdapter() != null) {
            // e.g. 7 items in 2 rows give ceil(3.5) = 4 columns.
            columnCount = (int) Math.ceil(grid.getAdapter().getItemCount() / (float) numRows);
        }
    }

    private boolean moveRight() {
        if (!allowKeyEvent())
            return true;

        if (grid.getAdapter() == null) {
            return false;
        }
        // Row within the column; on the last row, false lets the key pass to super.handleKey.
        int movePos = currentFocus % numRows;
        // The focus is in the last row of its column
        if (movePos == numRows - 1) {
            return false;
        } else {
            return setFocusPosition(currentFocus + 1, true);
        }
    }

    private boolean moveUp() {
        if (!allowKeyEvent())
            return true;
        if (grid.getAdapter() == null) {
            return false;
        }
        // Column of the current item, since items fill columns first.
        int column = currentFocus / numRows;

        if (preventLeftToRight && column == 0) {
            return false;
        } else {
            int prevFocus = currentFocus - numRows;
            // Wraps backward from the first column only when getLeftFocus() returns null, e.g. 7
            // items, 2 rows, current 1 (column 0, row 1): 3 * 2 + 0 = 6, the row above in the last
            // column.
            if (prevFocus < 0 && getLeftFocus() == null) {
                updateColumnCount();
                // Calculate lastRowItemCount
                int lastRowItemCount = currentFocus % numRows;
                // if lastRowItemCount > 0 -> select the previous row in the last column
                if (lastRowItemCount > 0) {
                    prevFocus = (columnCount - 1) * numRows + lastRowItemCount - 1;
                    // If the last column is short and lacks that row, the same row one column
                    // earlier is taken instead.
                    if (prevFocus >= grid.getAdapter().getItemCount()) {
                        prevFocus -= numRows;
                    }
                }

            }
            // A still-negative index is wrapped by setFocusPosition when loop is on; otherwise it
            // is ignored, and the key is still consumed.
            return setFocusPosition(prevFocus, true);
        }
    }

    private boolean moveDown() {
        if (!allowKeyEvent())
            return true;
        if (grid.getAdapter() == null) {
            return false;
        }
        int column = currentFocus / numRows;

        // columnCount is only as fresh as the last updateColumnCount call.
        if (preventLeftToRight && column == columnCount - 1) {
            return false;
        } else {
            int nextFocus = currentFocus + numRows;
            // When a right neighbour exists, the last item returns false so the key can leave this
            // view.
            if (getRightFocus() != null && currentFocus == grid.getAdapter().getItemCount() - 1) {
                return false;
            }
            // Wraps forward when there is no right neighbour, e.g. 7 items, 2 rows, current 6
            // (column 3, row 0): 8 is past the end, so focus goes to 1, the next row in column 0;
            // from the bottom row the index stays out of range.
            if (nextFocus >= grid.getAdapter().getItemCount() && getRightFocus() == null) {
                // Calculate lastColumnItemCount
                int lastColumnItemCount = currentFocus % numRows;
                // if lastColumnItemCount < numRows - 1 -> select the next row in the first column
                if (lastColumnItemCount < numRows - 1) {
                    nextFocus = lastColumnItemCount + 1;
                }
            }
            return setFocusPosition(nextFocus, true);
        }
    }

    private boolean moveLeft() {
        if (!allowKeyEvent())
            return true;
        if (grid.getAdapter() == null) {
            return false;
        }
        // On row 0, false lets the up key pass on.
        int pos = currentFocus % numRows;
        if (pos == 0) {
            return false;
        } else {
            return setFocusPosition(currentFocus - 1, true);
        }
    }

    private void postUpdateColumnCount() {
        // Posted so the count is taken after the current message, once setAdapter has returned.
        post(new Runnable() {
            @Override
            public void run() {
                updateColumnCount();
            }
        });
    }

    private void selectPosition(final int pos, boolean smooth) {
        // Animates only if both the caller and smoothEnabled allow it.
        if (smooth && smoothEnabled)
            grid.setSelectedPositionSmooth(pos);
        else
            grid.setSelectedPosition(pos);
    }

    @Override
    public void onFocusLost() {
        if (this.itemFocusListener != null) {
            itemFocusListener.onItemUnfocused(currentFocus);
        }
        super.onFocusLost();
        // Restarts the five-second timer so the slideshow resumes after focus leaves.
        ChannelPlayer.getHandler().removeCallbacks(advanceRunnable);
        ChannelPlayer.getHandler().postDelayed(advanceRunnable, 5000);
    }

    public boolean setFocusPosition(final int pos, boolean smooth) {
        // Returns false only for the current index; a rejected out-of-range index still returns
        // true.
        if (pos == currentFocus)
            return false;
        if (loop && grid.getAdapter() != null) {
            int position = pos;
            // Wrapping to the other end jumps without animation; this branch neither applies
            // maxFocusIndex nor reschedules the timer.
            if (pos < 0) {
                position = grid.getAdapter().getItemCount() - 1;
                smooth = false;
            }
            if (pos >= grid.getAdapter().getItemCount()) {
                position = 0;
                smooth = false;
            }

            // The old item is reported unfocused before the new one is reported focused, and focus
            // is only reported while `focused` is set.
            if (this.itemFocusListener != null && isFocusActive()) {
                itemFocusListener.onItemUnfocused(currentFocus);
                if (focused) itemFocusListener.onItemFocused(position);
            }
            if (this.itemCenterListener != null) {
                itemCenterListener.onCenterDeselected(currentFocus);
                itemCenterListener.onCenterSelected(position);
            }
            currentFocus = position;
            selectPosition(currentFocus, smooth);
        } else {
            // The index must be inside the adapter and not above maxFocusIndex; otherwise nothing
            // changes.
            if (grid.getAdapter() != null && pos >= 0 && pos < grid.getAdapter().getItemCount() && pos <= maxFocusIndex) {
                if (this.itemFocusListener != null && isFocusActive()) {
                    itemFocusListener.onItemUnfocused(currentFocus);
                    if (focused) itemFocusListener.onItemFocused(pos);
                }
                if (this.itemCenterListener != null) {
                    itemCenterListener.onCenterDeselected(currentFocus);
                    itemCenterListener.onCenterSelected(pos);
                }
                currentFocus = pos;
                selectPosition(currentFocus, smooth);
                // Each accepted move pushes the next auto-advance five seconds later.
                ChannelPlayer.getHandler().removeCallbacks(advanceRunnable);
                ChannelPlayer.getHandler().postDelayed(advanceRunnable, 5000);
            }
        }
        return true;
    }

    public RecyclerView.Adapter getApdater() {
        return grid.getAdapter();
    }

    public int getCurrentFocus() {
        return currentFocus;
    }

    @Override
    public boolean onFocusGained() {
        boolean result = super.onFocusGained();
        if (itemFocusListener != null && focused) {
            itemFocusListener.onItemFocused(currentFocus);
        }
        if (itemCenterListener != null) {

            itemCenterListener.onCenterSelected(currentFocus);
        }
        // Selects the first item when none was chosen yet; if currentFocus is already set,
        // setFocusPosition returns at once.
        setFocusPosition(currentFocus == -1 ? 0 : currentFocus, false);
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    public void setAdapter(final RecyclerView.Adapter adapter) {
        // Reset so that the posted setFocusPosition(0) below is not skipped as a repeat.
        currentFocus = -1;
        // Detaches from the previous adapter so it no longer calls back into this view.
        if (observedAdapter != null) observedAdapter.unregisterAdapterDataObserver(adapterObserver);
        grid.setAdapter(adapter);
        observedAdapter = adapter;
        adapter.registerAdapterDataObserver(adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // When the data shrinks below the focused index, focus moves to the new last item,
                // e.g. focus 8 and a new count of 5 give 4.
                if (currentFocus >= adapter.getItemCount() && adapter.getItemCount() > 0) {
                    setFocusPosition(adapter.getItemCount() - 1, false);
                }
            }
        });
        postUpdateColumnCount();
        // Deferred so the grid has the new adapter before the selection is applied.
        ChannelPlayer.getHandler().post(new Runnable() {
            @Override
            public void run() {
                setFocusPosition(0, false);
            }
        });
    }

    @Override
    public void setClipToPadding(boolean clipToPadding) {
        // grid may still be null if this runs before the constructor has called
        // applyScaledPadding, so it is created first.
        if (grid == null) {
            applyScaledPadding();
        }
        grid.setClipToPadding(clipToPadding);
    }

    public void setExtraLayoutSpace(int pixels) {
        if (grid == null) {
            applyScaledPadding();
        }
        grid.setExtraLayoutSpace(pixels);
    }

    public void setItemCenterListener(ItemCenterListener itemCenterListener) {
        this.itemCenterListener = itemCenterListener;

    }

    public void setLoop(Boolean loop) {
        this.loop = loop;
    }

    public void setMaxFocusIndex(int maxFocusIndex) {
        this.maxFocusIndex = maxFocusIndex;
    }

    public void setNumRow(int numRow) {
        // columnCount is not recomputed here; it is updated on the next updateColumnCount.
        grid.setNumRows(numRow);
        this.numRows = numRow;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemFocus(TVRecycleHGridViewLb.ItemFocusListener itemFocusListener) {
        this.itemFocusListener = itemFocusListener;

    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (grid == null) {
            applyScaledPadding();
        }
        grid.setPadding(left, top, right, bottom);
    }

    public void setPreventLeft2Right(boolean preventLeftToRight) {
        this.preventLeftToRight = preventLeftToRight;
    }

    public void setSmoothEnable(boolean enable) {
        this.smoothEnabled = enable;
    }

    public void set_currentFocus(int curren) {
        // Sets the index without notifying listeners or moving the grid's selection.
        this.currentFocus = curren;
    }

    @Override
    public boolean handleKey(int keyCode) {
        ChannelPlayer.log("ViewSlide: " + keyCode);
        if (isFocusActive()) {
            // Horizontal keys move by column and vertical keys move within a column, matching the
            // column-first order.
            if (FocusableView.isRightKey(keyCode) && moveDown()) {
                return true;
            }
            if (FocusableView.isLeftKey(keyCode) && moveUp()) {
                return true;
            }
            if (FocusableView.isUpKey(keyCode) && moveLeft()) {
                return true;
            }
            if (FocusableView.isDownKey(keyCode) && moveRight()) {
                return true;
            }
            if (FocusableView.isOkKey(keyCode)) {
                if (itemClickListener != null) {
                    // A click is reported only for an index inside the adapter, but OK is consumed
                    // either way.
                    if (grid.getAdapter() != null && currentFocus >= 0 && currentFocus < grid.getAdapter().getItemCount()) {
                        itemClickListener.onItemClick(null, this, currentFocus, 0);
                    }
                }
                // consume click event.
                return true;
            }
        }

        return super.handleKey(keyCode);

    }

    public interface ItemCenterListener {
        /**
         * notify item center here
         *
         * @param position position of item being centered
         */
        void onCenterSelected(int position);

        /**
         * notify item no longer centered
         */
        void onCenterDeselected(int position);

    }

    /**
     * Every key method returns false and the grid is not focusable, so the outer view alone
     * handles navigation.
     */
    private static class InnerGridView extends HorizontalGridView {
        public InnerGridView(Context context) {
            super(context);
            setupGrid();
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

        private void setupGrid() {
            setFocusable(false);
            setHasFixedSize(true);
        }

    }
}
