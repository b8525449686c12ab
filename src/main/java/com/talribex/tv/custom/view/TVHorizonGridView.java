/*
 * Shows adapter items in a horizontally scrolling grid: items fill each vertical stack of
 * columnCount cells before the next stack to the right, so index i lands in stack i / columnCount
 * at height i % columnCount. relayout computes each item's unscrolled x and a content offset.
 * focusItem moves focus and asks scrollToItem for a target scroll. computeScroll eases scrollX
 * toward that target, and updateScrollPosition places the children, creating each one only when it
 * nears the visible width. Direction keys, taps and drags all feed the same focus and scroll
 * state.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.talribex.sctv.view.BaseView;

import app.api.ScreenScaler;
import app.channel.ChannelPlayer;

import app.focus.FocusableView;

public class TVHorizonGridView extends BaseView {
    private TVGridView.GridAdapter adapter = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private ItemSelectListener selectListener;
    /**
     * One slot per adapter index; a slot stays null until ensureChildView creates its view, and
     * created views are only repositioned afterwards, never removed.
     */
    private View[] childViews = null;
    /**
     * x of each item inside content with scrollX at 0 and before contentOffset is added; rebuilt
     * by relayout.
     */
    private float[] itemPositions = null;
    private int focusIndex = 0;
    /**
     * Number of stacks side by side, set to ceil(count / columnCount).
     */
    private int rowCount = 1;
    /**
     * Items stacked vertically in each stack, which is also the index step between horizontally
     * neighbouring items.
     */
    private int columnCount = 1;
    /**
     * Left inset added to every item x: either the padding or the amount that centers content
     * narrower than the view.
     */
    private float contentOffset = 0;
    private float scrollX = 0;
    /**
     * scrollX is the offset currently drawn; targetScrollX is where computeScroll eases it to, and
     * it is set by scrollToItem and onScroll.
     */
    private float targetScrollX = 0;
    private int padding = 0;
    private boolean centered = true;
    private boolean wrapLeftEnabled = true;
    private boolean wrapRightEnabled = true;
    private boolean infinityEnabled = false;
    /**
     * Last index reported through setCurrentSelectNumber, -1 before the first report; kept apart
     * from focusIndex.
     */
    private int selectedIndex = -1;
    /**
     * scrollX at touch-down, the base to which onScroll adds the drag distance.
     */
    private float downScrollX;
    /**
     * Filled by onMeasure; while the width is still 0, relayout and setPadding read the layout
     * params instead, which must then be RelativeLayout.LayoutParams.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * Single child that holds every item view; item x and y values are relative to it.
     */
    private BaseView content;

    public TVHorizonGridView(Context context) {
        super(context);
        initView(null);
    }

    public TVHorizonGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    /**
     * focusItem at the end needs itemPositions and contentOffset already set, because scrollToItem
     * and updateScrollPosition compute from them.
     */
    private void relayout() {
        if (adapter == null || adapter.getCount() == 0) return;

        // item i sits in column i / columnCount and row i % columnCount
        for (int i = 0; i < adapter.getCount(); i++) {
            int c = i % columnCount;
            int r = i / columnCount;
            // The second term centers a narrower item in its default-width slot: default 200 and
            // item 160 give r * 200 + 20.
            itemPositions[i] = r * adapter.getDefaultWidth() + (adapter.getDefaultWidth() - adapter.getItemWidth(i)) / 2;
        }

        int[] contentSize = measureContent();
        int contentWidth = contentSize[0];
        int contentHeight = contentSize[1];

        if (viewWidth == 0) {
            viewHeight = ((RelativeLayout.LayoutParams) this.getLayoutParams()).height;
            viewWidth = ((RelativeLayout.LayoutParams) this.getLayoutParams()).width;
        }

        // Vertical centering: a view height of 720 and two items of default height 250 per stack
        // give y = 360 - 250 = 110.
        content.setY(viewHeight / 2 - contentHeight / 2);
        if (centered) {
            // Centers in the full view width: a width of 1280 and content of 800 give 240, while
            // wider content would go negative and falls back to the padding.
            int cO = viewWidth / 2 - contentWidth / 2;
            contentOffset = cO < 0 ? padding : cO;
        } else {
            contentOffset = padding;
        }
        // The non-animated refocus snaps scrollX to the target and places the visible children.
        focusItem(focusIndex, false);
        invalidate();
    }

    /**
     * Every slot counts at the default size, so 7 items with 3 per stack measure 3 default widths
     * by 3 default heights.
     */
    private int[] measureContent() {
        int[] size = new int[2];
        int contentWidth = rowCount * adapter.getDefaultWidth();
        int contentHeight = columnCount * adapter.getDefaultHeight();
        size[0] = contentWidth;
        size[1] = contentHeight;
        return size;
    }

    /**
     * Handles the Down key: steps to the next index in the same stack and returns false at the
     * stack's last cell so the key reaches super.
     */
    private boolean moveRight() {
        if (adapter == null) return false;
        int tF = focusIndex % columnCount;
        if (tF < columnCount - 1) return focusItem(focusIndex + 1, true);
        return false;
    }

    public void setCenter(boolean center) {
        centered = center;
        invalidate();
    }

    /**
     * Handles the Left key: same height in the previous stack; with infinityEnabled, index 0 jumps
     * to the last item without animation.
     */
    private boolean moveUp() {
        if (adapter == null) return false;
        boolean result;
        if (infinityEnabled && focusIndex == 0) return focusItem(adapter.getCount() - 1, false);
        else {
            int newIndex;
            int r = focusIndex / columnCount;
            int c = focusIndex % columnCount;
            if (r > 0) {
                newIndex = focusIndex - columnCount;
            } else if (c > 0 && wrapLeftEnabled) {
                // From the first stack it wraps to the last stack one cell higher: with
                // columnCount 2 and rowCount 5, index 1 becomes 8.
                newIndex = (rowCount - 1) * columnCount + (c - 1);
            } else {
                newIndex = -1;
            }
            // -1, or a wrapped index past the end of a partly filled last stack, makes focusItem
            // return false.
            result = focusItem(newIndex, true);
        }
        return result;
    }

    /**
     * Handles the Right key: same height in the next stack; with infinityEnabled, the last item
     * jumps to index 0.
     */
    private boolean moveDown() {
        if (adapter == null) return false;
        if (infinityEnabled && focusIndex == adapter.getCount() - 1) return focusItem(0, false);
        else {
            int newIndex;
            int r = focusIndex / columnCount;
            int c = focusIndex % columnCount;
            // In a partly filled last stack this can point past the final item; focusItem then
            // rejects it.
            if (r < rowCount - 1) {
                newIndex = focusIndex + columnCount;
            } else if (c < columnCount - 1 && wrapRightEnabled) {
                // From the last stack it wraps to the first stack one cell lower: with columnCount
                // 2 and rowCount 5, index 8 becomes 1.
                newIndex = columnCount * 0 + (c + 1);
            } else {
                newIndex = -1;
            }
            return focusItem(newIndex, true);
        }
    }

    /**
     * Handles the Up key: the previous index in the same stack, false at the top cell.
     */
    private boolean moveLeft() {
        if (adapter == null) return false;
        if (focusIndex % columnCount > 0) {
            return focusItem(focusIndex - 1, true);
        }
        return false;
    }

    /**
     * An XML attribute named rowCount sets columnCount, the items per stack; it defaults to 1.
     */
    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            columnCount = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "rowCount", 1);
        }
        setClickEnable(true);
        focusable = true;
        // content has a fixed scaled size of 2000 by 1200, and its children are positioned by
        // hand.
        addView(content = new BaseView(getContext()), ScreenScaler.scaleSize(2000), ScreenScaler.scaleSize(1200));
    }

    /**
     * A columns value of -1 keeps the current columnCount. Focus resets and old item views are
     * dropped first, so a null adapter leaves the grid empty.
     */
    public void setAdapterWithColumns(TVGridView.GridAdapter adapter, int columns) {
        this.adapter = adapter;
        focusIndex = 0;
        content.removeAllViews();
        if (this.adapter == null) return;
        childViews = new View[this.adapter.getCount()];
        itemPositions = new float[this.adapter.getCount()];
        if (columns == -1) {
            columnCount = this.columnCount;
        } else {
            this.columnCount = columns;
        }
        // For example, 7 items with 3 per stack give ceil(7 / 3) = 3 stacks.
        rowCount = (int) Math.ceil((float) adapter.getCount() / (float) this.columnCount);

        // Focus starts on the first selectable item, or stays at 0 when none is.
        for (int i = 0; i < this.adapter.getCount(); i++) {
            if (adapter.isSelectable(i)) {
                focusIndex = i;
                break;
            }
        }
        relayout();
        updateScrollPosition();
        refresh();
        // focusItem runs again because the call inside relayout fetched the focused child before
        // scrolling created its view.
        focusItem(focusIndex, false);
    }

    @Override
    public void computeScroll() {
        if (scrollX != targetScrollX) {
            scrollX = scrollX * 0.8f + targetScrollX * 0.2f;
            if (Math.abs(scrollX - targetScrollX) < 1) scrollX = targetScrollX;
            updateScrollPosition();
            invalidate();
        }
    }

    /**
     * Screen x is itemPositions + contentOffset - scrollX. Missing children are created only
     * within one item width of either edge, so item width 200 in a 1280-wide view covers x from
     * -200 to 1480.
     */
    private void updateScrollPosition() {
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            float newX;
            newX = itemPositions[i] + contentOffset - scrollX;
            View child = childViews[i];
            if (child != null) child.setX(newX);
            if (newX < -adapter.getItemWidth(i) || newX > viewWidth + adapter.getItemWidth(i))
                continue;
            else {
                ensureChildView(i);
                childViews[i].setX(newX);
            }
        }
    }

    /**
     * Creates view i once at the adapter's item size and centers it vertically in its cell; the
     * caller then overrides x. Indexes beyond childViews are ignored.
     */
    private void ensureChildView(int i) {
        if (childViews.length > i && childViews[i] == null) {
            View newView = adapter.newView(i);
            childViews[i] = newView;
            content.addView(newView, adapter.getItemWidth(i), adapter.getItemHeight(i));
            int c = i % columnCount;
            int r = i / columnCount;
            childViews[i].setX(r * adapter.getDefaultWidth() + (adapter.getDefaultWidth() - adapter.getItemWidth(i)) / 2);
            childViews[i].setY(c * adapter.getDefaultHeight() + (adapter.getDefaultHeight() - adapter.getItemHeight(i)) / 2);
            // A child created after focusItem ran missed onFocusGained, so the call is made here
            // when this grid has focus.
            if (i == focusIndex && hasViewFocus()) {
                if (childViews[i] instanceof BaseView)
                    ((BaseView) childViews[i]).onFocusGained();
            }
        }
    }

    public TVGridView.GridAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TVGridView.GridAdapter adapter) {
        setAdapterWithColumns(adapter, -1);
    }

    /**
     * Only contentOffset and content's y are recomputed; children move at the next
     * updateScrollPosition.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        if (adapter != null) {
            int[] contentSize = measureContent();
            int contentWidth = contentSize[0];
            int contentHeight = contentSize[1];
            if (viewWidth == 0) {
                viewHeight = ((RelativeLayout.LayoutParams) this.getLayoutParams()).height;
                viewWidth = ((RelativeLayout.LayoutParams) this.getLayoutParams()).width;
            }
            content.setY(viewHeight / 2 - contentHeight / 2);
            if (centered) {
                // Centers inside the padded area: view 1000, padding 50 and content 600 give 50 +
                // 450 - 300 = 200.
                int cO = padding + (viewWidth - padding * 2) / 2 - contentWidth / 2;
                contentOffset = cO < 0 ? this.padding : cO;
            } else {
                contentOffset = this.padding;
            }
            ChannelPlayer.log("setPadding " + contentOffset);
            invalidate();
        }
    }

    /**
     * An out-of-range index returns false and keeps the current focus, which is how blocked moves
     * are reported. fromKey selects an animated scroll, and children not yet created get no focus
     * callbacks.
     */
    public boolean focusItem(int index, boolean fromKey) {
        ChannelPlayer.log("checkIndex: " + index);
        if (adapter == null || adapter.getCount() == 0) return false;
        if (index < 0 || index >= adapter.getCount()) {
            return false;
        }
        View childView = childViews[focusIndex];
        if (childView instanceof BaseView) ((BaseView) childView).onFocusLost();
        focusIndex = index;
        if (focusIndex < 0) focusIndex = 0;
        if (focusIndex >= adapter.getCount()) focusIndex = adapter.getCount() - 1;

        View focusView = childViews[focusIndex];
        if (focusView instanceof BaseView) ((BaseView) focusView).onFocusGained();
        scrollToItem(focusIndex, fromKey);
        return true;
    }

    /**
     * targetScrollX is 0 when the content fits in the padded width or the item lies in the first
     * half screen. It is the largest scroll near the end, and otherwise the value that centers the
     * item.
     */
    public void scrollToItem(int index, boolean smooth) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        int childRow = index % rowCount;
        int scrollWidth = viewWidth - padding * 2;
        int[] contentSize = measureContent();
        int contentWidth = contentSize[0];

        if (contentWidth <= scrollWidth) targetScrollX = 0;
        else {
            int x = (int) itemPositions[index];
            if (x < scrollWidth / 2) {
                targetScrollX = 0;
            } else if (x > contentWidth - padding - scrollWidth / 2 - adapter.getDefaultWidth() / 2) {
                targetScrollX = contentWidth - scrollWidth;
            } else {
                // With scroll width 1000, an item at x 1400 and 200 wide gives 1400 - 400 = 1000,
                // which leaves its left edge 400 into the scroll area.
                targetScrollX = x - (scrollWidth - adapter.getItemWidth(index)) / 2;
            }
        }
        // A non-smooth call jumps immediately, while a smooth one only sets the target and lets
        // computeScroll animate.
        if (!smooth) {
            scrollX = targetScrollX;
            updateScrollPosition();
        } else {
            invalidate();
        }
    }

    /**
     * Scrolls only; focus is unchanged.
     */
    public void moveToItem(int index, boolean smooth) {
        scrollToItem(index, smooth);
    }

    /**
     * A grid's refresh redraws its items (it does not take the focus).
     */
    @Override
    public void refresh() {
        refreshView();
    }

    public int getCurrentSelectNumber() {
        return selectedIndex;
    }

    /**
     * Ensures the view exists, scrolls smoothly, then on the handler's next turn reports the new
     * and previous index before recording the new one. selectListener must be set beforehand.
     */
    public void setCurrentSelectNumber(final int selectNumber) {
        if (selectNumber >= childViews.length || childViews[selectNumber] == null) {
            ensureChildView(selectNumber);
        }
        scrollToItem(selectNumber, true);
        ChannelPlayer.getHandler().post(new Runnable() {
            @Override
            public void run() {
                selectListener.onItemSelected(selectNumber, selectedIndex, childViews);
                selectedIndex = selectNumber;
            }
        });
    }

    public int getCurrentFocus() {
        return focusIndex;
    }

    /**
     * Only stores the index, without focus callbacks or scrolling; values not below the item count
     * are ignored.
     */
    public void setCurrentFocus(int focus) {
        if (adapter != null && focus < adapter.getCount()) {
            focusIndex = focus;
        }
    }

    public void setInfinityEnable(boolean infinityEnable) {
        this.infinityEnabled = infinityEnable;
    }

    public void setItemClick(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {

    }

    public void setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public boolean onFocusGained() {
        // Reapplies focus without animation so the current child shows focus and the view snaps to
        // it.
        focusItem(focusIndex, false);
        return super.onFocusGained();
    }

    @Override
    public boolean hasViewFocus() {
        return super.hasViewFocus();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean result = super.onDown(e);
        // onScroll measures drags from this value.
        downScrollX = scrollX;
        return result;
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent start, float distanceX, float distanceY) {
        // Uses the total finger travel since the gesture began, not the per-event distanceX.
        targetScrollX = downScrollX + (e.getX() - start.getX());
        if (adapter != null) {
            // Upper limit is the last item's x plus one default width, less the padded view width.
            if (targetScrollX > itemPositions[itemPositions.length - 1] - (viewWidth - padding * 2) + adapter.getDefaultWidth()) {
                targetScrollX = itemPositions[itemPositions.length - 1] - (viewWidth - padding * 2) + adapter.getDefaultWidth();
            }
        }
        // The 0 floor also covers narrow content, where the upper limit can be negative.
        if (targetScrollX < 0) {
            targetScrollX = 0;
        }
        // refresh redraws, and computeScroll then eases scrollX toward the new target.
        refresh();
        return super.onScroll(e, start, distanceX, distanceY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These sizes replace the layout-params fallback used before the first measure.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onTouchClick(int x, int y) {
        if (content == null || childViews == null || adapter == null)
            return;
        // Converts the touch point into content coordinates, where the children's x and y live.
        final int X = (int) (-content.getX() + x);
        final int Y = (int) (-content.getY() + y);
        for (int index = 0; index < childViews.length; index++) {
            if (childViews[index] == null) continue;
            // Only created children can be hit, using the adapter's item size, and the first match
            // wins.
            if (childViews[index].getX() < X && (childViews[index].getX() + adapter.getItemWidth(index)) > X
                    && childViews[index].getY() < Y && (childViews[index].getY() + adapter.getItemHeight(index)) > Y) {
                // A tap focuses with animated scrolling and then reports the click with the new
                // focus index and a null AdapterView.
                focusItem(index, true);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, this, focusIndex, 0);
                }
                return;
            }
        }
        // The converted coordinates, not the raw ones, go to the base class.
        super.onTouchClick(X, Y);
    }

    @Override
    public boolean onKeyPressed(int keyCode) {
        ChannelPlayer.log("TVHorizontal " + keyCode);
        // Right and Left move between stacks, and Up and Down move within one. A move that returns
        // false falls through to super, so focus can leave the grid.
        if (hasViewFocus()) {
            if (FocusableView.isRight(keyCode)) {
                if (moveDown()) return true;
            }
            if (FocusableView.isLeft(keyCode)) {
                if (moveUp()) return true;
            }
            if (FocusableView.isUp(keyCode)) {
                if (moveLeft()) return true;
            }
            if (FocusableView.isDown(keyCode)) {
                if (moveRight()) return true;
            }
            // OK is consumed even when no click listener is set.
            if (FocusableView.isOkKey(keyCode)) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, this, focusIndex, 0);
                }
                return true;
            }
        }
        return super.onKeyPressed(keyCode);
    }

    /**
     * oldSelected is -1 on the first report, and childViews holds null for items never built.
     */
    public interface ItemSelectListener {
        public void onItemSelected(int newSelected, int oldSelected, View[] childViews);
    }

    public static abstract class ScrollListener {
    }
}
