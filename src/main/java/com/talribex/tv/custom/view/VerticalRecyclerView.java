/*
 * Wraps a leanback VerticalGridView that is neither focusable nor able to handle keys, so this
 * view drives the selection itself. handleKey maps Up and Down to setCurrentPosition one column
 * step away, sends Left and Right to the adapter's onKeyAction, and reports OK to the item click
 * listener. Moves and side keys are throttled to one every 150 ms. setCurrentPosition stores the
 * selection, notifies the focus listener and moves the grid, and an adapter observer pulls the
 * selection back inside the list when a full data change shrinks it.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.support.v17.leanback.widget.VerticalGridView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.talribex.sctv.view.BaseView;

import app.channel.ChannelPlayer;

import app.focus.FocusableView;

public class VerticalRecyclerView extends BaseView {

    private long lastActionTime = 0;

    /**
     * Accepts an action only when more than 150 ms have passed since the last accepted one, and
     * records the time only on acceptance: after a press accepted at t, a press at t + 100 is
     * refused and one at t + 160 is accepted.
     */
    private boolean isActionAllowed() {
        long elapsedRealtime = System.currentTimeMillis();
        if (((elapsedRealtime - lastActionTime)) > 150) {
            lastActionTime = elapsedRealtime;
            return true;
        }
        return false;
    }

    private NonFocusGridView gridView;
    private TVRecycleGridViewLb.OnItemFocusListener itemFocusListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private int selectedPosition = -1;
    /**
     * Highest position setCurrentPosition accepts; the default sets no limit.
     */
    private int maxFocusIndex = Integer.MAX_VALUE;
    /**
     * Adapter the observer is registered with, kept so the observer can be unregistered when a new
     * adapter is set.
     */
    private RecyclerView.Adapter observedAdapter;
    private RecyclerView.AdapterDataObserver dataObserver;

    public VerticalRecyclerView(Context context) {
        super(context);
        applyScaledPadding();
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    /**
     * These overrides pass their settings to the grid, creating it first when it does not exist
     * yet.
     */
    @Override
    public void setClipToPadding(boolean clipToPadding) {
        if (gridView == null) {
            applyScaledPadding();
        }
        gridView.setClipToPadding(clipToPadding);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (gridView == null) {
            applyScaledPadding();
        }
        gridView.setPadding(left, top, right, bottom);
    }

    public void setExtraLayoutSpace(int space) {
        if (gridView == null) {
            applyScaledPadding();
        }
        gridView.setExtraLayoutSpace(space);
    }

    /**
     * Creates the grid once; the early return keeps later calls from adding a second grid.
     */
    private void applyScaledPadding() {
        if (gridView != null) {
            return;
        }

        focusable = true;

        gridView = new NonFocusGridView(getContext());
        addView(gridView, -1, -1);
    }

    /**
     * Throttled presses return true so the key is consumed. The target is one column below. From
     * the second-to-last row, a target past the end becomes the last item: with 7 items in 3
     * columns, target 8 from position 5 becomes 6. From the last row the target stays out of
     * range, and false is returned.
     */
    private boolean moveDown() {
        if (!isActionAllowed()) {
            return true;
        }

        if (gridView.getAdapter() == null) {
            return false;
        }

        int maxRow = (int) Math.ceil((float) gridView.getAdapter().getItemCount() / (float) columnCount);
        int currentRow = selectedPosition / columnCount;
        int newPos = selectedPosition + columnCount;
        // last row
        if (newPos >= gridView.getAdapter().getItemCount()) {
            if (currentRow == maxRow - 2) {
                newPos = gridView.getAdapter().getItemCount() - 1;
            }
        }

        boolean rs = setCurrentPosition(newPos, true);
        return rs;
    }

    private boolean moveUp() {
        if (!isActionAllowed()) {
            return true;
        }

        if (gridView.getAdapter() == null) {
            return false;
        }

        // From the first row the target is negative, so setCurrentPosition rejects it and the key
        // falls through.
        boolean rs = setCurrentPosition(selectedPosition - columnCount, true);
        return rs;
    }



    /**
     * Left keys go to the adapter with the selected position. The adapter must extend
     * ItemKeyAdapter or the cast throws. True is returned whatever onKeyAction returns, so side
     * keys stay in this view once it has an adapter.
     */
    private boolean handleSideKey(int keyCode) {
        if (!isActionAllowed()) {
            return true;
        }
        if (gridView.getAdapter() == null) {
            return false;
        }

        ChannelPlayer.log("isInstance");
        ItemKeyAdapter adapter = (ItemKeyAdapter) gridView.getAdapter();
        adapter.onKeyAction(selectedPosition, keyCode);
        return true;
    }

    /**
     * Same handling as handleSideKey, used for Right keys.
     */
    private boolean handleOtherKey(int keyCode) {
        if (!isActionAllowed()) {
            return true;
        }
        if (gridView.getAdapter() == null) {
            return false;
        }
        ChannelPlayer.log("isInstance");
        ItemKeyAdapter adapter = (ItemKeyAdapter) gridView.getAdapter();
        adapter.onKeyAction(selectedPosition, keyCode);
        return true;
    }

    private void selectPosition(int position, boolean smooth) {
        if (smooth) {
            gridView.setSelectedPositionSmooth(position);
        } else {
            gridView.setSelectedPosition(position);
        }
    }



    private void onAdapterSet() {
        // do nothing
    }


    /**
     * Sets one column on the grid and in columnCount, which sets the step for Up and Down.
     */
    public void setNumColumn(int number) {
        gridView.setNumColumns(1);
        columnCount = 1;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemFocus(TVRecycleGridViewLb.OnItemFocusListener listener) {
        this.itemFocusListener = listener;
    }

    /**
     * Returns false for a position outside the item range, above maxFocusIndex, or equal to the
     * current one. Otherwise the listener hears the old position unfocused, which is -1 before any
     * selection, and hears the new one focused only while this view is focused.
     */
    public boolean setCurrentPosition(int position, boolean smooth) {
        if (gridView.getAdapter() == null
                || position < 0
                || position >= gridView.getAdapter().getItemCount()) {
            return false;
        }
        if (position > maxFocusIndex) {
            return false;
        }

        if (position == selectedPosition) {
            return false;
        }

        if (itemFocusListener != null) {
            itemFocusListener.onItemUnfocused(selectedPosition);
            if (focused) {
                if (itemFocusListener != null) {
                    itemFocusListener.onItemFocused(position);
                }
            }
        }
        selectedPosition = position;
        // The grid follows the stored position and scrolls smoothly when smooth is set.
        selectPosition(selectedPosition, smooth);

        return true;
    }

    public RecyclerView.Adapter getApdater() {
        return gridView.getAdapter();
    }

    @Override
    public boolean onFocusGained() {
        // The listener is told about the current position here because setCurrentPosition below
        // refuses the position already selected. With no selection yet, the first item is selected
        // instead.
        boolean rs = super.onFocusGained();
        if (itemFocusListener != null) {
            if (focused)
                itemFocusListener.onItemFocused(selectedPosition);
        }
        if (selectedPosition == -1) {
            setCurrentPosition(0, false);
        } else {
            setCurrentPosition(selectedPosition, false);
        }
        return rs;
    }

    @Override
    public void onFocusLost() {
        // Reports the selected position as unfocused before the superclass handling.
        if (itemFocusListener != null) {
            itemFocusListener.onItemUnfocused(selectedPosition);
        }

        super.onFocusLost();
    }

    @Override
    public boolean hasViewFocus() {
        return super.hasViewFocus();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    /**
     * Resets the selection and moves the data observer from the previous adapter to this one; the
     * adapter must not be null. When this view is focused, the first item is selected at once.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        selectedPosition = -1;
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        gridView.setAdapter(adapter);
        dataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                if (selectedPosition >= adapter.getItemCount()
                        && adapter.getItemCount() > 0) {
                    setCurrentPosition(adapter.getItemCount() - 1, false);
                }
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
        observedAdapter = adapter;
        onAdapterSet();
        if (focused) {
            setCurrentPosition(0, false);
        }
    }

    /**
     * Positions above this value cannot be selected.
     */
    public void setMaxFocusIndex(int maxFocusIndex) {
        this.maxFocusIndex = maxFocusIndex;

    }

    @Override
    public boolean handleKey(int keyCode) {
        // With no adapter or no items, every key goes to the superclass.
        if (hasViewFocus()) {
            if (gridView.getAdapter() == null) {
                return super.handleKey(keyCode);
            }
            if (gridView.getAdapter().getItemCount() == 0) {
                return super.handleKey(keyCode);
            }

            if (FocusableView.isUpKey(keyCode)) {
                if (moveUp()) {
                    return true;
                }
            }
            if (FocusableView.isLeftKey(keyCode)) {
                if (handleSideKey(keyCode)) {
                    return true;
                }
            }
            if (FocusableView.isRightKey(keyCode)) {
                if (handleOtherKey(keyCode)) {
                    return true;
                }
            }
            if (FocusableView.isDownKey(keyCode)) {
                if (moveDown()) {
                    return true;
                }
            }

            // OK is consumed while focused, even when no listener is set or nothing valid is
            // selected.
            if (FocusableView.isOkKey(keyCode)) {
                if (this.itemClickListener != null && gridView.getAdapter() != null
                        && selectedPosition >= 0 && selectedPosition < gridView.getAdapter().getItemCount()) {
                    this.itemClickListener.onItemClick(null, VerticalRecyclerView.this, selectedPosition, 0);
                }
                return true;
            }

        }
        return super.handleKey(keyCode);
    }

    /**
     * Column step for Up and Down; only setNumColumn writes it.
     */
    private int columnCount = 1;

    /**
     * Grid that never takes focus and returns false from each key hook, so it never handles a key
     * itself.
     */
    private static class NonFocusGridView extends VerticalGridView {

        public NonFocusGridView(Context context) {
            super(context);
            initGrid();
        }

        private void initGrid() {
            setFocusable(false);
            setHasFixedSize(true);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            ChannelPlayer.log("onKeyDownVertical: " + keyCode);
            return false;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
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
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            return false;
        }

    }

    /**
     * Adapter type required for Left and Right handling; onKeyAction receives the selected
     * position and the key code.
     */
    public static abstract class ItemKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public abstract boolean onKeyAction(int position, int keyCode);
    }

}
