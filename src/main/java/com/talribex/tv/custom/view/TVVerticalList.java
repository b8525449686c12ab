/*
 * Lays out adapter items in a grid that fills each column from top to bottom before moving right,
 * and scrolls the grid vertically to keep the focused item in view. applyAdapter sizes the arrays
 * and the grid. updateLayout computes each item's vertical slot and the top inset startY.
 * updatePositions places items at their slot plus startY minus scrollY, and builds an item view
 * only once it comes near the visible area. setFocusPosition hands off to scrollToItem; with
 * animation only targetY is set, and computeScroll eases scrollY toward it on each redraw, while
 * touch drags set targetY directly.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.talribex.sctv.view.BaseView;

import app.channel.ChannelPlayer;

import app.focus.FocusableView;

import android.util.Log;

public class TVVerticalList extends BaseView {

    /**
     * Supplies the item count, the item views and the per-item and default cell sizes used in all
     * layout math here.
     */
    private TVGridView.GridAdapter adapter = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private BaseView contentView;
    /**
     * Views indexed by adapter position; an entry stays null until createItemView builds it, and a
     * built view is kept rather than recycled.
     */
    private View[] itemViews = null;
    /**
     * Top of each item within the content before startY and scrolling are applied; filled by
     * updateLayout.
     */
    private float[] itemOffsets = null;
    private int focusIndex = 0;

    /**
     * Number of grid columns; applyAdapter with -1 keeps the current value, which starts at 1.
     */
    private int columnCount = 1;
    /**
     * Items per column; applyAdapter recomputes it from the item count, replacing any value read
     * from attributes.
     */
    private int rowCount = 1;
    private int viewWidth;
    private int viewHeight;

    // animation var
    private float startY = 0;
    /**
     * scrollY captured at touch down; onScroll adds the drag distance to it.
     */
    private float scrollStartY;
    private float scrollStartX;
    /**
     * Current scroll offset subtracted from every item's position; while animating it trails
     * targetY.
     */
    private float scrollY = 0;
    private float targetY = 0;
    private int padding = 0;
    private boolean centerEnabled = true;
    private boolean fadeEnabled = true;
    private boolean scrollEnabled = true;
    private boolean focusEnabled = true;
    private boolean clickEnabled = true;
    private boolean infinityEnabled = false;

    private TVHorizonGridView.ItemSelectListener selectListener;
    /**
     * Last value passed to setCurrentSelectNumber, -1 until one is set.
     */
    private int selectNumber = -1;

    public TVVerticalList(Context context) {
        super(context);
        initView(null);
    }

    public TVVerticalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * rowCount is read from a "rowCount" attribute in the android namespace, defaulting to 1.
     */
    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            rowCount = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "rowCount", 1);
        }

        setClickEnable(true);
        focusable = true;

        // add content view
        contentView = new BaseView(getContext());
        // Both -1 sizes are MATCH_PARENT, so this container covers the view and holds every item
        // view.
        addView(contentView, -1, -1);
    }

    /**
     * Recomputes slot offsets and the top inset, then reapplies focus without animation so the
     * scroll matches the new layout. Does nothing when there are no items.
     */
    private void updateLayout() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }

        int startX = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The vertical slot is the position modulo rowCount, centered in a default-height
            // cell: with rowCount 3, default height 100 and item height 80, position 4 lands in
            // slot 1 at 100 + 10 = 110.
            int colIndex = i % rowCount;
            int rowIndex = i / rowCount;
            itemOffsets[i] = colIndex * adapter.getDefaultHeight()
                    + (adapter.getDefaultHeight() - adapter.getItemHeight(i)) / 2;
        }

        int[] contentSize = computeContentSize();

        int cx = contentSize[0];
        int cy = contentSize[1];

        // Before the first measure pass the size is zero, so it is taken from the layout params;
        // these must be RelativeLayout.LayoutParams or the cast throws.
        if (viewWidth == 0) {
            viewHeight = ((RelativeLayout.LayoutParams) getLayoutParams()).height;
            viewWidth = ((RelativeLayout.LayoutParams) getLayoutParams()).width;
        }

        int safeWidth = viewWidth;
        int safeHeight = viewHeight;

        int centerX = safeWidth / 2;
        int contentCenterX = cx / 2;

        startX = centerX - contentCenterX;

        // Content is centered when it fits and centering is on, otherwise it starts at padding:
        // height 600 with content 400 gives startY 100, while content 800 gives -100 and padding
        // is used.
        int startY2 = (safeHeight) / 2 - cy / 2;
        if (startY2 >= 0 && centerEnabled) {
            startY = startY2;
        } else {
            startY = padding;
        }
        ChannelPlayer.log("_startY " + startY);

        contentView.setY(0);

        // Reapplying focus runs scrollToItem, which also places the items through updatePositions.
        setFocusPosition(focusIndex, false);
        invalidate();
    }

    /**
     * Content size is the full grid, columns times default width and rows times default height,
     * whatever the individual item sizes are.
     */
    private int[] computeContentSize() {
        int cx = 0;
        int cy = 0;
        cx = columnCount * adapter.getDefaultWidth();
        cy = rowCount * adapter.getDefaultHeight();

        int[] size = new int[2];
        size[0] = cx;
        size[1] = cy;

        return size;
    }

    /**
     * Installs the adapter and rebuilds the grid; index is the column count, or -1 to keep the
     * current one. Existing item views are discarded, and a null adapter leaves the list empty.
     */
    public void applyAdapter(TVGridView.GridAdapter adapter, int index) {
        this.adapter = adapter;
        this.focusIndex = 0;
        contentView.removeAllViews();

        if (adapter == null) {
            return;
        }

        itemViews = new View[adapter.getCount()];
        itemOffsets = new float[adapter.getCount()];
        if (index == -1) {
            columnCount = this.columnCount;
        } else {
            columnCount = index;
        }
        // Rows needed to hold every item across the columns: 5 items in 2 columns gives ceil(2.5)
        // = 3.
        rowCount = (int) Math.ceil((float) (adapter.getCount()) / (float) columnCount);
        ChannelPlayer.log("ROW -- count" + rowCount + " -- " + adapter.getCount());

        // Focus starts on the first selectable item, or stays at 0 when no item is selectable.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isSelectable(i)) {
                focusIndex = i;
                break;
            }
        }

        updateLayout();
        updatePositions();

        refreshView();
        setFocusPosition(focusIndex, false);
    }

    /**
     * Cap nhat vi tri view trong man hinh
     */
    private void updatePositions() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Views already built are moved even when off screen. A missing view is built only
            // when its top lies within one item height above or below the view.
            float newPos = itemOffsets[i] + startY - scrollY;

            ChannelPlayer.log("newPos: " + newPos + " cy: " + scrollY + ", startY: " + startY + ", position: " + i);

            if (itemViews[i] != null)
                itemViews[i].setY(newPos);

            // Visible
            if (newPos >= -adapter.getItemHeight(i) && newPos <= viewHeight + adapter.getItemHeight(i)) {
                createItemView(i);
                itemViews[i].setY(newPos);
            }
        }
    }

    /**
     * Its column is the position divided by rowCount, so with rowCount 3 position 4 sits in column
     * 1, centered in its default-width cell.
     */
    private void createItemView(int position) {
        if (itemViews[position] != null) {
            return;
        }

        View newView = adapter.newView(position);
        itemViews[position] = newView;
        contentView.addView(newView, adapter.getItemWidth(position), adapter.getItemHeight(position));

        int colIndex = position % rowCount;
        int rowIndex = position / rowCount;

        int xPos = rowIndex * adapter.getDefaultWidth() +
                (adapter.getDefaultWidth() - adapter.getItemWidth(position)) / 2;
        itemViews[position].setX(xPos);
        // This Y is the unscrolled slot position; updatePositions overwrites it right after
        // creation.
        itemViews[position].setY(colIndex * adapter.getDefaultHeight() +
                (adapter.getDefaultHeight() - adapter.getItemHeight(position)) / 2);

        // An item built while it holds the focus index and the list has focus is focused at once,
        // because setFocusPosition skipped it while its view was null.
        if (position == focusIndex && hasViewFocus()) {
            if (itemViews[position] instanceof BaseView)
                ((BaseView) itemViews[position]).focus();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured sizes replace any taken from layout params; viewHeight bounds the visible test
        // in updatePositions and the scroll range.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Moves only within the current column: with rowCount 3, position 2 is a column bottom because
     * 2 % 3 is 2, so false is returned and the key goes to the superclass.
     */
    private boolean moveDown() {
        if (adapter == null) {
            return false;
        }
        if (focusIndex % rowCount < rowCount - 1) {
            return setFocusPosition(focusIndex + 1, true);
        } else {
            return false;
        }
    }

    /**
     * Moves up only while the item is not in the top slot of its column.
     */
    private boolean moveUp() {
        if (adapter == null) {
            return false;
        }
        if (focusIndex % rowCount > 0) {
            return setFocusPosition(focusIndex - 1, true);
        } else {
            return false;
        }
    }

    /**
     * Returns false for an empty list or an out-of-range index, leaving focus unchanged. Otherwise
     * it unfocuses the old item and focuses the new one when their views are BaseView instances; a
     * view not yet built is null and is skipped. It then scrolls to the new item.
     */
    public boolean setFocusPosition(int index, boolean anim) {
        boolean result = false;
        if (adapter == null || adapter.getCount() == 0) {
            result = false;
        } else {
            if (index >= 0 && index < adapter.getCount()) {
                result = true;
                if (itemViews[focusIndex] instanceof BaseView)
                    ((BaseView) itemViews[focusIndex]).unfocus();
                focusIndex = index;
                // lock value
                if (focusIndex >= adapter.getCount()) {
                    focusIndex = adapter.getCount() - 1;
                }
                if (focusIndex < 0) {
                    focusIndex = 0;
                }
                if (itemViews[focusIndex] instanceof BaseView)
                    ((BaseView) itemViews[focusIndex]).focus();
                scrollToItem(focusIndex, anim);
            }
        }
        return result;
    }

    /**
     * Also returns null for an item whose view has not been built yet.
     */
    public View getItemView(int position) {
        if (itemViews == null || itemViews.length <= position) {
            return null;
        } else {
            return itemViews[position];
        }
    }

    public void scrollToItem(int position, boolean anim) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // w is the visible height inside the padding on both sides.
        int w = viewHeight - padding * 2;
        int cy = computeContentSize()[1];

        float newPos = 0;
        // Content that fits never scrolls. Otherwise the item is centered and clamped at both
        // ends: with viewHeight 500, no padding, ten rows of default height 100, and an item at
        // offset 400 with height 100, the end threshold is 1000 - 0 - 250 - 50 = 700, so newPos is
        // 400 - 200 = 200.
        if (cy <= w) {
            newPos = 0;
        } else {
            int x = (int) itemOffsets[position];
            int middle = w / 2;
            if (x < middle) {
                newPos = 0;
            } else if (x > cy - padding - middle - adapter.getDefaultHeight() / 2) {
                newPos = cy - w;
                ChannelPlayer.log("newPos: ty1: " + newPos);
            } else {
                newPos = x - (w - adapter.getItemHeight(position)) / 2;
                ChannelPlayer.log("newPos: ty2: " + newPos);
            }
        }

        targetY = newPos;
        // Without animation the scroll jumps and items are placed at once; with it, invalidate
        // leads to computeScroll, which moves toward targetY.
        if (!anim) {
            scrollY = newPos;
            ChannelPlayer.log("newPos: anim: " + scrollY);
            updatePositions();
        } else {
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scrollY != targetY) {
            // Each pass covers 20% of the remaining distance and snaps once within one pixel: from
            // 0 toward 100 the steps are 20, 36, 48.8 and so on.
            scrollY = scrollY * 0.8f + 0.2f * targetY;
            if (Math.abs(scrollY - targetY) < 1) {
                scrollY = targetY;
            }
            updatePositions();
            // Keeps redrawing so the next frame continues the easing.
            invalidate();
        }
    }

    @Override
    public boolean onFocusGained() {
        Log.d("checkFocusGridView", "1");
        // Reapplies the stored focus without animation so the focused item view regains its focus
        // state.
        setFocusPosition(this.focusIndex, false);
        Log.d("checkFocusGridView", "2");
        return super.onFocusGained();
    }

    @Override
    public boolean hasViewFocus() {
        return super.hasViewFocus();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean rs = super.onDown(e);
        // Remembers the scroll at touch start; onScroll measures the drag from here.
        scrollStartY = scrollY;
        return rs;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dragging upward raises targetY. The upper cap stops scrolling once the last item's slot
        // plus one default height reaches the bottom of the padded area, and the floor is 0.
        // computeScroll then eases toward the new target.
        targetY = scrollStartY + (e1.getY() - e2.getY());
        if (adapter != null) {
            if (targetY > itemOffsets[itemOffsets.length - 1] - (viewHeight - padding * 2) + adapter.getDefaultHeight()) {
                targetY = itemOffsets[itemOffsets.length - 1] - (viewHeight - padding * 2) + adapter.getDefaultHeight();
            }
        }
        if (targetY < 0) {
            targetY = 0;
        }
        refreshView();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    public void setAdapter(TVGridView.GridAdapter model) {
        applyAdapter(model, -1);
    }

    /**
     * Passes the new and the previous selection to the listener, then stores the new one;
     * setSelectListener must be called first, because the listener is used without a null check.
     */
    public void setCurrentSelectNumber(int position) {
        selectListener.onItemSelected(position, selectNumber, itemViews);
        selectNumber = position;
    }

    public void setCenter(boolean center) {
        this.centerEnabled = center;
        invalidate();
    }

    public TVGridView.GridAdapter getAdapter() {
        return adapter;
    }

    public void setInfinityEnable(boolean infinityEnable) {
        this.infinityEnabled = infinityEnable;
    }

    public int getCurrentFocus() {
        return focusIndex;
    }

    public int getCurrentSelectNumber() {
        return selectNumber;
    }

    /**
     * With an adapter set, startY is recomputed as in updateLayout but centered within the padded
     * area. Sizes come from the layout params, which must be RelativeLayout.LayoutParams.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        if (adapter != null) {
            int[] contentSize = computeContentSize();

            int cx = contentSize[0];
            int cy = contentSize[1];

            viewHeight = ((RelativeLayout.LayoutParams) getLayoutParams()).height;
            viewWidth = ((RelativeLayout.LayoutParams) getLayoutParams()).width;

            int safeWidth = viewWidth - this.padding * 2;
            int safeHeight = viewHeight - this.padding * 2;

            int centerX = safeWidth / 2;
            int contentCenterX = cx / 2;

            int startY2 = (safeHeight) / 2 - cy / 2;
            if (startY2 >= 0 && centerEnabled) {
                startY = startY2;
            } else {
                startY = padding;
            }
            ChannelPlayer.log("setPadding " + startY);
            invalidate();
        }
    }

    @Override
    protected void onClickAt(int x, int y) {
        // offset from content view
        x = (int) (-contentView.getX() + x);
        y = (int) (-contentView.getY() + y);

        // Hit-tests every built item in content coordinates with strict bounds, so a tap exactly
        // on an edge misses. The first hit is focused with animation and reported as a click with
        // the focused index.
        for (int i = 0; itemViews != null && adapter != null && i < itemViews.length; i++) {
            if (itemViews[i] != null && itemViews[i].getX() < x
                    && (itemViews[i].getX() + adapter.getItemWidth(i)) > x
                    && itemViews[i].getY() < y
                    && (itemViews[i].getY() + adapter.getItemHeight(i)) > y) {
                // set current focus
                setFocusPosition(i, true);

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, this, focusIndex, 0);
                }
                return;
            }
        }

        // A tap that hits no item goes to the superclass with content-relative coordinates.
        super.onClickAt(x, y);
    }

    public void setSelectListener(TVHorizonGridView.ItemSelectListener itemSelectListener) {
        this.selectListener = itemSelectListener;
    }

    public void setScrollListener(TVHorizonGridView.ScrollListener listener) {
    }

    @Override
    public boolean handleKey(int keyCode) {
        ChannelPlayer.log("GridView " + keyCode);
        // Up or Down that cannot move within the column falls through to the superclass. OK is
        // always consumed while focused, even when no click listener is set.
        if (hasViewFocus()) {
            if (FocusableView.isUpKey(keyCode)) {
                if (moveUp()) {
                    return true;
                }
            }
            if (FocusableView.isDownKey(keyCode)) {
                if (moveDown()) {
                    return true;
                }
            }
            if (FocusableView.isOkKey(keyCode)) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, this, focusIndex, 0);
                }
                return true;
            }
        }
        return super.handleKey(keyCode);
    }

    public void setItemClick(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
