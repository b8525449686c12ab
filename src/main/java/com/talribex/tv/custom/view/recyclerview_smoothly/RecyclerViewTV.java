/*
 * A key-driven list and grid container that wraps a TvRecyclerView and tracks the selected item
 * index itself instead of relying on Android view focus. handleKeyDown first offers a key to the
 * selected item's view from TvAdapter.getItemView. It then turns direction keys into a new index
 * based on the layout manager type and orientation, with presses throttled by isClickAllowed.
 * selectIndex checks the index, notifies the ItemFocusListener and posts a scroll. The inner
 * RecyclerView becomes a child only in setLayoutManager, so that call is needed before anything
 * shows. setAdapter resets the selection and watches the adapter to keep the selection in range.
 */
package com.talribex.tv.custom.view.recyclerview_smoothly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.ChannelPlayer;

import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.focus.FocusableView;
import widget.TvRecyclerView;

public class RecyclerViewTV extends BaseView {
    /**
     * The adapter last passed to setAdapter; moveDown and moveRight read its item count.
     */
    private TvAdapter adapter;

    /**
     * The observer registered on adapter, kept so setAdapter can unregister it from the old
     * adapter before switching.
     */
    private RecyclerView.AdapterDataObserver dataObserver;

    private TvRecyclerView recyclerView;

    /**
     * Receives selection changes from selectIndex, onFocusGained and onFocusLost.
     */
    private ItemFocusListener focusListener;

    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * lastClickTime is the moment of the last accepted key action; delayClick is the minimum gap
     * in milliseconds and is changed by setDelayClick.
     */
    private long lastClickTime = 0, delayClick = 100;
    /**
     * The selected item index; -1 means nothing is selected, as right after setAdapter.
     */
    private int currentFocus = -1;
    /**
     * When true, moving past the last row of a grid along its span wraps to index 0.
     */
    private boolean loop = false;
    private boolean focusInSight = true;
    private boolean flagDisabled = false;

    public RecyclerViewTV(Context context) {
        super(context);
        applyScaledPadding();
    }


    private int maxCacheSize = 3;


    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }


    private boolean focusLocked = false;

    /**
     * Builds the inner TvRecyclerView with a scroll listener that only logs. It does not add the
     * view as a child; setLayoutManager does that. This container itself is made non-focusable.
     */
    private void applyScaledPadding() {

        recyclerView = new TvRecyclerView(getContext());
        setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(100);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                ChannelPlayer.log("onScrollStateChanged: " + newState);
                TvAdapter currentAdapter = adapter;
                super.onScrollStateChanged(recyclerView, newState);
            }

            @SuppressLint("SuspiciousIndentation")
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ChannelPlayer.log("onScrolled:  -- " + dx + " -- " + dy);
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    long lastEventTime = 0;

    /**
     * Returns true and records the time only when more than delayClick ms have passed. Example
     * with a delay of 100: with the last press at 1000, a call at 1080 gives 80 and is refused,
     * while a call at 1101 is accepted and becomes the new last press.
     */
    private boolean isClickAllowed() {
        long millisSeconds = System.currentTimeMillis();
        ChannelPlayer.log("checkClick millisSeconds " + millisSeconds + " --- " + (millisSeconds - lastClickTime));
        if (millisSeconds - lastClickTime > delayClick) {
            lastClickTime = millisSeconds;
            return true;
        }
        return false;
    }

    private boolean moveDown() {
        // Throttled presses return true, so the key counts as handled and does not reach other
        // handlers.
        if (!isClickAllowed()) {
            return true;
        }
        int index = currentFocus;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Orientation 1 is RecyclerView.VERTICAL. In a vertical grid, down jumps one row by
            // spanCount. With 4 spans and 10 items, 5 goes to 9, but 7 would pass the end, so it
            // stays at 7 (no change) or wraps to 0 when loop is set.
            if (((GridLayoutManager) recyclerView.getLayoutManager()).getOrientation() == 1) {
                if (currentFocus + ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() >= adapter.getItemCount()) {
                    if (loop)
                        index = 0;
                } else
                    index = currentFocus + ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            } else
                index = Math.max(currentFocus + 1, 0);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // A vertical list steps to the next item. A horizontal list does not handle down, so
            // returning false lets the key fall through.
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == 1) {
                index = Math.max(currentFocus + 1, 0);
            } else
                return false;
        }
        // Any other layout manager leaves index unchanged, so selectIndex returns false; it also
        // returns false past the last item.
        return selectIndex(index, true);

    }

    private boolean clickCurrent() {
        if (!isClickAllowed()) {
            return true;
        }
        // Enter goes to the selected item's view only if that view is focus-active, and the result
        // is that view's own handling of the key.
        return ((TvAdapter) recyclerView.getAdapter()).getItemView(currentFocus).isFocusActive()
                && ((TvAdapter) recyclerView.getAdapter()).getItemView(currentFocus).handleKeyDown(KeyEvent.KEYCODE_ENTER);

    }

    private boolean moveLeft() {

        if (!isClickAllowed()) {
            return true;
        }
        int index = currentFocus;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // In a vertical grid, left steps back one item, clamped at 0; at 0 the index is
            // unchanged, so the key is not consumed. In a horizontal grid, left moves back by
            // spanCount only if the result stays at 0 or above.
            if (((GridLayoutManager) recyclerView.getLayoutManager()).getOrientation() == 1) {
                index = Math.max(currentFocus - 1, 0);
            } else
            if (currentFocus - ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() >= 0)
                index = currentFocus - ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == 1) {
                return false;
            } else
                index = Math.max(currentFocus - 1, 0);
        }
        return selectIndex(index, true);
    }

    private boolean moveRight() {
        if (!isClickAllowed()) {
            return true;
        }
        if (recyclerView.getAdapter() == null) {
            return false;
        }
        int index = currentFocus;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // In a vertical grid, right steps to the next index, which after the last column is
            // the first item of the next row. In a horizontal grid it jumps spanCount ahead,
            // following the same end and loop rule as down in a vertical grid.
            if (((GridLayoutManager) recyclerView.getLayoutManager()).getOrientation() == 1) {
                index = Math.max(currentFocus + 1, 0);
            } else if (currentFocus + ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() >= adapter.getItemCount()) {
                if (loop)
                    index = 0;
            } else
                index = currentFocus + ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();

        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == 1) {
                return false;
            } else
                index = Math.max(currentFocus + 1, 0);
        }
        return selectIndex(index, true);
    }

    private boolean moveUp() {
        if (!isClickAllowed()) {
            return true;
        }
        if (recyclerView.getAdapter() == null) {
            return false;
        }
        int index = currentFocus;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            if (((GridLayoutManager) recyclerView.getLayoutManager()).getOrientation() == 1) {
                // In a vertical grid, up moves back one row only when the result stays at 0 or
                // above; from the first row the index is unchanged and the key is not consumed.
                if (currentFocus - ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() >= 0)
                    index = currentFocus - ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();

            } else {
                index = Math.max(currentFocus - 1, 0);
            }
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == 1) {
                index = Math.max(currentFocus - 1, 0);
            } else
                return false;
        }
        return selectIndex(index, true);
    }
    /**
     * Adapters used here must supply the BaseView at each position through getItemView, which key
     * handling uses to forward keys to the selected item. They also implement ItemFocusListener.
     */
    public abstract static class TvAdapter<V extends ItemViewHolder> extends RecyclerView.Adapter implements ItemFocusListener {
        private Vector<View> views = new Vector<>();

        public abstract BaseView getItemView(int position);


    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(-1);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {


        }

        @Override
        public void onClick(View v) {

        }

    }

    @Override
    public boolean onFocusGained() {

        ChannelPlayer.log("checklogFocus Lib " + currentFocus);
        // super runs first, so the inherited focused flag is current when the checks below read
        // it.
        boolean parentRequestFocus = super.onFocusGained();
        // The listener hears about the current item only if this view is focused once
        // super.onFocusGained() returns.
        if (focusListener != null && focused) {
            focusListener.onItemFocused(currentFocus);
        }
        // When nothing was selected, item 0 is selected without animation, and a listener sees
        // onItemFocused(-1) above, then onItemUnfocused(-1) and onItemFocused(0) from selectIndex.
        // An existing selection stays as it is because selectIndex ignores the same index.
        selectIndex(currentFocus == -1 ? 0 : currentFocus, false);


        return parentRequestFocus;

    }

    @Override
    public void onFocusLost() {
        // The index stays stored after focus is lost, so onFocusGained restores the same item
        // later.
        if (focusListener != null) {
            focusListener.onItemUnfocused(currentFocus);
        }
        super.onFocusLost();
    }

    /**
     * Returns false, with no callbacks, when there is no adapter, the index is outside 0..count-1,
     * or it is already selected; key handlers then let the key fall through. Otherwise the old
     * index (possibly -1) is reported unfocused, the new one is reported focused only while this
     * view holds focus, and the scroll is posted.
     */
    public boolean selectIndex(int index, boolean scrollTo) {

        if (recyclerView.getAdapter() == null || index < 0 || index >= recyclerView.getAdapter().getItemCount()) {
            return false;
        }
        if (index == currentFocus) {
            return false;
        }
        ChannelPlayer.log("choosesss index: " + index);

        if (focusListener != null) {
            focusListener.onItemUnfocused(currentFocus);
            if (focused)
                focusListener.onItemFocused(index);
        }
        currentFocus = index;
        ChannelPlayer.log("choosesss currentFocus: " + currentFocus);
        scrollToItem(currentFocus, scrollTo);
        return true;
    }

    public void scrollToItem(int index, boolean scrollTo) {
        // The scroll is posted to ChannelPlayer's handler, so it runs after the current call
        // returns, using the index captured now. smoothScrollToPosition hands the work to the
        // layout manager's own smoothScrollToPosition, such as HomeVerticalLayoutManager's.
        ChannelPlayer.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (scrollTo) {
                    recyclerView.smoothScrollToPosition(index);
                }else
                recyclerView.scrollToPosition(index);
            }
        });
    }

    @Override
    public boolean handleKeyDown(int keyCode) {
        if (isFocusActive()) {
            ChannelPlayer.log("onKeyDownRecyclerView: " + keyCode);
            // With no adapter or no items there is nothing to move, so the key goes straight to
            // BaseView.
            if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0)
                return super.handleKeyDown(keyCode);
            // The selected item's view gets the key first while it is focus-active, so nested
            // content can use the arrows before the list moves.
            if (((TvAdapter) recyclerView.getAdapter()).getItemView(currentFocus) != null && ((TvAdapter) recyclerView.getAdapter()).getItemView(currentFocus).isFocusActive()) {
                ChannelPlayer.log("CheckKeyCodeChild:1 " + keyCode);
                if (((TvAdapter) recyclerView.getAdapter()).getItemView(currentFocus).handleKeyDown(keyCode)) {
                    ChannelPlayer.log("CheckKeyCodeChild:2 " + keyCode);
                    return true;
                }
            }
            // Each move returns false when it cannot act, so later checks and finally super can
            // still handle the key.
            if (FocusableView.isUpKey(keyCode)) {
                if (moveUp())
                    return true;
            }
            if (FocusableView.isLeftKey(keyCode)) {
                if (moveLeft())
                    return true;
            }
            if (FocusableView.isRightKey(keyCode)) {
                if (moveRight())
                    return true;
            }
            if (FocusableView.isDownKey(keyCode)) {
                if (moveDown())
                    return true;
            }
            if (FocusableView.isEnterKey(keyCode)) {
                if (clickCurrent()) {
                    ChannelPlayer.log("checkCode: Enter");
                    return true;
                }
            }
        }
        return super.handleKeyDown(keyCode);
    }

    public interface ItemFocusListener {

        void onItemUnfocused(int position);

        void onItemFocused(int position);

    }

    public RecyclerView getRecyclerView() {
        if (recyclerView != null) {
            return recyclerView;
        }
        return null;
    }

    public void setAdapter(TvAdapter adapter) {
        // The selection resets, so the new adapter starts with nothing selected.
        currentFocus = -1;
        if (this.adapter != null && dataObserver != null)
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is overridden, so only whole-set change notifications reach this
                // check. When the list shrinks below the selection, for example with focus at 7
                // and 5 items left, it selects 4 without animation; an empty list leaves the index
                // unchanged.
                if (currentFocus >= adapter.getItemCount() && adapter.getItemCount() > 0) {
                    ChannelPlayer.log("checklogFocus AdapterDataObserver");
                    selectIndex(adapter.getItemCount() - 1, false);
                }
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
        // A view that already has focus selects the first item right away, and the reset above
        // lets this pass selectIndex's same-index check.
        if (focused)
            selectIndex(0, false);
    }

    public void setClipToPaddingRecycler(boolean isClip) {
        recyclerView.setClipToPadding(isClip);
    }

    /**
     * The milliseconds required between accepted key actions, as checked in isClickAllowed.
     */
    public void setDelayClick(int delay) {
        delayClick = delay;
    }

    public void setFocusInSight(boolean focusInSight) {
        this.focusInSight = focusInSight;
    }

    public void setItemViewCacheSize(int size) {
        if (recyclerView != null) {
            recyclerView.setItemViewCacheSize(size);
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {

        recyclerView.setLayoutManager(layoutManager);
        hasContent = true;
        // Any RecyclerView child is removed before the inner one is added to fill this view (-1 is
        // MATCH_PARENT on both sides), so a repeated call replaces the child rather than adding
        // the same view twice.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                removeView(getChildAt(i));
            }
        }
        addView(recyclerView, -1, -1);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemFocus(ItemFocusListener itemFocusListener) {
        focusListener = itemFocusListener;
    }

    public void setViewPool(RecyclerView.RecycledViewPool pool) {
        if (recyclerView != null) {
            recyclerView.setRecycledViewPool(pool);
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public int getCurrentFocus() {
        return currentFocus;
    }
}
