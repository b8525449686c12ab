/*
 * Stacks category rows vertically, each a CateItem holding a title and a one-row horizontal grid.
 * addItem places each row itemHeight below the previous one, links each row's focus to the next,
 * and gives its grid an ItemFocusListener. When a row's grid gains focus, the listener enlarges
 * that row's title and sets targetScrollY to that row's offset. computeScroll then eases the list
 * toward that offset on each pass. Only row 0 forwards focus gain and loss to the list's own focus
 * listener, so the list reports focus only when the user enters or leaves it through the top row.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.api.ScreenScaler;
import app.focus.FocusableView;

public class NewCateList extends BaseView {
    /**
     * Used both as the vertical spacing when rows are placed and as the step for the scroll
     * target, so row n's top always lines up with the scroll target for row n.
     */
    int itemHeight = ScreenScaler.scaleSize(500);
    /**
     * Package-visible so ItemFocusListener can write it, while computeScroll moves currentScrollY
     * toward it.
     */
    float targetScrollY = 0;
    private float currentScrollY = 0;
    private Vector<NewCateList.CateItem> items = new Vector<>();

    public NewCateList(Context context) {
        super(context);
        init();
    }

    public NewCateList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        setCanFocus(true);
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();
    }

    class ItemFocusListener extends app.focus.FocusListener {
        final NewCateList list;
        final int index;
        final NewCateList.CateItem item;

        ItemFocusListener(NewCateList list, int index, CateItem item) {
            this.list = list;
            this.index = index;
            this.item = item;
        }

        @Override
        public void onFocusGained() {
            if (index == 0) {
                if (list.getFocusViewListener() != null) {
                    list.getFocusViewListener().onFocusGained();
                }
            }
            item.enlargeTitle();

            // Scrolls so the focused row sits at the top. For example, index 2 gives a target of 2
            // * itemHeight, which is the Y at which addItem placed that row.
            list.targetScrollY = index*list.itemHeight;
            list.refreshView();
        }

        @Override
        public void onFocusLost() {
            if (index != 0) item.shrinkTitle();
            // The 50 ms delay gives focus time to settle, so DelayedFocusTask can check whether
            // focus moved to another row or out of the list.
            list.postDelayed(new DelayedFocusTask(this), 50);
        }

        class DelayedFocusTask implements Runnable{

            final ItemFocusListener listener;

            DelayedFocusTask(ItemFocusListener listener){
                this.listener = listener;
            }

            @Override
            public void run() {
                // Row 0 shrinks its title and reports loss only when the list itself is no longer
                // focused after the delay. Other rows shrink at once in onFocusLost.
                if(listener.index == 0) {
                    if(!listener.list.isViewFocused()){
                            if (listener.list.getFocusViewListener() != null) {
                                listener.list.getFocusViewListener().onFocusLost();
                            }
                        listener.item.shrinkTitle();
                    }
                }
            }
        }
    }

    public void addItem(CateItem item) {
        // -1 is MATCH_PARENT for both width and height. Each row fills the list and is then offset
        // by setY.
        addView(item, -1, -1);
        items.add(item);
        // Row n is placed at n * itemHeight. The third row added lands at 2 * itemHeight.
        item.setY((items.size()-1) * itemHeight);
        final int index = items.size()-1;
        // The index is captured at add time. Rows are only appended or cleared all at once, so it
        // stays valid until clearItems.
        item.getListView().setFocusViewListener(new ItemFocusListener(this, index, item));

        // Rebuilds the whole chain on each add, so each row points to the one below it. The last
        // row's next focus is set only once another row is added.
        for (int i = 0; i < items.size() - 1; i++) {
            items.get(i).setNextFocus(items.get(i+1), true);
        }
    }

    public void clearItems() {
        // Both scroll values are reset and scrollTo(0, 0) is called, so computeScroll does not
        // animate back from the old position when rows are added again.
        items.clear();
        removeAllViews();
        targetScrollY = 0;
        currentScrollY = 0;
        scrollTo(0, 0);
    }

    public CateItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public void computeScroll() {
        if (currentScrollY != targetScrollY) {
            // Moves 20% of the remaining distance per frame. From 0 toward 1000 it goes 200, 360,
            // 488 and so on. The snap within 2 px ends the easing, which would otherwise only
            // approach the target and never reach it.
            currentScrollY = currentScrollY*0.8f + targetScrollY*0.2f;
            if (Math.abs(currentScrollY - targetScrollY) < 2) currentScrollY = targetScrollY;
            scrollTo(0, (int) currentScrollY);
        }
        super.computeScroll();
    }

    @Override
    public boolean onFocusGained() {
        // Offers focus to child rows in order, and the first one that accepts it wins. The list's
        // focus listener is notified in both branches. The return value says whether a child
        // actually took focus.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child instanceof FocusableView && ((FocusableView) child).onFocusGained()) {
                if (getFocusViewListener() != null) {
                    getFocusViewListener().onFocusGained();
                }
                return true;
            }
        }
        if (getFocusViewListener() != null) {
            getFocusViewListener().onFocusGained();
        }
        return false;
    }

    /**
     * One row of the list: a title above a single-row grid. The title grows while the row's grid
     * has focus.
     */
    public static class CateItem extends BaseView {

        private BaseTextView titleView;
        private TVRecycleHGridViewLb listView;

        public CateItem(Context context) {
            super(context);
            init();
        }

        private void init(){
            addView(titleView = new BaseTextView(getContext()));
            titleView.setX(ScreenScaler.scaleSize(51));
            titleView.setY(ScreenScaler.scaleSize(40));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(39));
            titleView.setFont(4);
            titleView.setTextColor(Color.WHITE);

            addView(listView = new TVRecycleHGridViewLb(getContext()));
            listView.setY(ScreenScaler.scaleSize(60));
            listView.setPadding(ScreenScaler.scaleSize(34),ScreenScaler.scaleSize(50),ScreenScaler.scaleSize(50),0);
            listView.setClipToPadding(false);
            listView.setNumRow(1);
            listView.setExtraLayoutSpace(ScreenScaler.scaleSize(50));
        }

        public void setListPosition(int position) {
            // Moves the grid's selection to the given position. The list does not scroll here;
            // scrolling follows focus through ItemFocusListener.
            listView.selectPosition(position, false);
        }

        public void enlargeTitle() {
            if (titleView != null) {
                // Font 5 at scaled size 51 marks the focused row. shrinkTitle restores the font 4,
                // size 39 values set in init.
                titleView.setFont(5);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(51));
            }
        }

        public void shrinkTitle() {
            if (titleView != null) {
                titleView.setFont(4);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(39));
            }
        }

        public TVRecycleHGridViewLb getListView() {
            return listView;
        }

        public BaseTextView getTextView() {
            return titleView;
        }
    }
}
