/*
 * Lays out adapter-supplied views as a vertically scrolling list (one column) or a fixed-size grid
 * inside an inner content view, and moves a single focus index in response to D-pad keys and taps.
 * applyAdapter sizes the per-item arrays, picks the first selectable item and calls updateLayout,
 * which computes each item's top offset and the content's vertical origin, then focuses without
 * animation. Focus changes run through focusItem, which calls updateScroll to set targetScroll.
 * computeScroll then eases currentScroll toward that target each frame, and layoutChildren
 * repositions items, binding those near the visible window and returning off-screen recyclable
 * ones to a pool.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.api.ScreenScaler;
import app.api.TvHelper;

import app.focus.FocusableView;

public class TVGridView extends BaseView {
    public static abstract class GridAdapter {
        /**
         * Get item height in pixels. If not specified, use default height.
         * @param index item index to get height
         * @return item height in pixels
         */
        public int getItemHeight(int index) { return getDefaultHeight(); }

        /**
         * Get item width in pixels. If not specified, use default width.
         * @param index item index to get width
         * @return item width in pixels
         */
        public int getItemWidth(int index) { return getDefaultWidth(); }

        /**
         * Return an indices list of views which may be recycled when they leave the screen.
         * @return a vector list of views to be recycled
         */
        public Vector<Integer> getRecyclableIndices() { return new Vector<>(); }

        /**
         * Get an indices list of views which need to be skipped when moving the focus
         * @return the list of skipped indices
         */
        public Vector<Integer> getSkipIndices() { return new Vector<>(); }

        /**
         * Unselectable items are stepped over by the arrow-key moves and are never chosen as the
         * initial focus; skip indices are handled separately in focusItem.
         */
        public boolean isSelectable(int index) { return true; }

        /**
         * User defined view, provided by developer.
         * @param index index of view in adapter
         * @return view to add to TVGridView list
         */
        public abstract View newView(int index);

        /**
         * Default view width
         * @return width in pixels
         */
        public abstract int getDefaultWidth();

        /**
         * Default view height
         * @return height in pixels
         */
        public abstract int getDefaultHeight();

        /**
         * Get view at specific position
         * @param index index of view in adapter
         * @param convertView if not recyclable, this parameter will be null
         * @return view at selected position
         */
        public View getView(int index, View convertView) {
            // The default ignores convertView, so a pooled view handed in by bindChild is not
            // reused unless a subclass overrides this.
            return newView(index);
        }

        public abstract int getCount();
    }

    private GridAdapter adapter = null;

    private AdapterView.OnItemClickListener itemClickListener = null;
    /**
     * Holds the bound view for each adapter index, or null when the item has not been bound yet or
     * its view went to the recycle pool.
     */
    private View[] childViews = null;
    /**
     * Pooled views remain children of contentView, which is why bindChild checks the parent before
     * adding.
     */
    private Vector<View> recycledViews = new Vector<>();
    /**
     * Top of each item in content coordinates, before targetOffsetY and scroll are applied.
     */
    private float[] itemOffsets = null;

    private int columnCount = 1;
    private int rowCount = 1;
    private int paddingTop = 0;
    /**
     * Vertical origin of the content inside this view: the centring gap when the content fits,
     * otherwise paddingTop.
     */
    private float targetOffsetY = 0;
    /**
     * currentScroll is what is drawn and targetScroll is where focus wants it; computeScroll
     * closes the gap.
     */
    private float currentScroll = 0, targetScroll = 0;
    private int focusIndex = 0;
    private boolean center = true;
    private int viewWidth, viewHeight;
    private BaseView contentView;

    public TVGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyScaledPadding();
    }

    public TVGridView(Context context) {
        super(context);

        applyScaledPadding();
    }

    private void applyScaledPadding() {
        setClickEnable(true);
        focusable = true;

        contentView = new BaseView(getContext());
        // Fixed, screen-scaled container size; children are positioned inside it with setX and
        // setY.
        addView(contentView, ScreenScaler.scaleSize(2000), ScreenScaler.scaleSize(1200));
    }

    private void updateLayout() {
        if (adapter == null || adapter.getCount() == 0)
            return;

        int currentItemStart = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int row = i / columnCount;
            int column = i % columnCount;

            // Grid rows share the default height, so row 2 starts at 2 * defaultHeight; a list
            // stacks per-item heights, so heights 100, 150 and 80 give offsets 0, 100 and 250.
            if (columnCount > 1)
                itemOffsets[i] = (int)(row * adapter.getDefaultHeight());
            else {
                itemOffsets[i] = currentItemStart;
                currentItemStart += adapter.getItemHeight(i);
            }
        }

        int[] size = computeContentSize();
        int width = size[0], height = size[1];

        // Before the first measure pass the size comes from the layout params, which must be
        // RelativeLayout.LayoutParams or the cast fails.
        if (viewHeight == 0) {
            viewHeight = ((RelativeLayout.LayoutParams) getLayoutParams()).height;
            viewWidth = ((RelativeLayout.LayoutParams) getLayoutParams()).width;
        }

        // Centres the content horizontally, while the vertical origin is applied per item through
        // targetOffsetY. For example, a 600 px view with 400 px of content gives contentTop 100;
        // taller content makes contentTop negative, so paddingTop is used.
        contentView.setX(viewWidth / 2 - width / 2);
        int contentTop = viewHeight / 2 - height / 2;
        targetOffsetY = (center && contentTop >= 0) ? contentTop : paddingTop;

        // A non-smooth focus snaps the scroll and lays out the children at once.
        focusItem(focusIndex, false);
        invalidate();
    }

    private int[] computeContentSize() {
        int width, height;
        int[] size = new int[2];
        // compute the size of BaseView
        if (columnCount > 1) {
            // if is grid layout, basic algorithm
            width = (int) (columnCount * adapter.getDefaultWidth());
            // rowCount is set in applyAdapter, so this is only current after an adapter has been
            // applied.
            height = (int) (rowCount * adapter.getDefaultHeight());
            size[0] = width;
            size[1] = height;
            return size;
        }

        // In list mode the height is the sum of the item heights and the width is the default
        // width.
        int currentItemStart = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            int row = i / columnCount;
            int column = i % columnCount;

            if (row != -1)
                currentItemStart += adapter.getItemHeight(i);
        }

        width = (int) (columnCount * adapter.getDefaultWidth());
        height = currentItemStart;
        size[0] = width;
        size[1] = height;
        return size;
    }

    private boolean moveDown() {
        if (adapter == null) return false;

        boolean canBreak = false;
        int newPosition = focusIndex;
        // Steps a whole row at a time past unselectable items; stopping out of range makes
        // focusItem return false, so handleKeyCode can fall through. With 3 columns and 7 items,
        // focus 2 goes to 5, or to 8 and fails if 5 is unselectable.
        while (!canBreak) {
            newPosition += columnCount;
            if (newPosition < 0 || newPosition >= adapter.getCount() || adapter.isSelectable(newPosition)) {
                canBreak = true;
            }
        }

        return focusItem(newPosition, true);
    }

    private void bindChild(int index) {
        if (childViews[index] == null) {
            if (adapter == null)
                return;

            // The first pooled view is offered only to indices the adapter lists as recyclable,
            // and it leaves the pool only in that case.
            View recycledView = recycledViews.size() > 0 ? recycledViews.firstElement() : null;
            View newView = adapter.getView(index, adapter.getRecyclableIndices().contains(index) ? recycledView : null);

            if (recycledViews.size() > 0 &&
                    adapter.getRecyclableIndices().contains(index))
                recycledViews.remove(0);

            childViews[index] = newView;

            // Pooled views are still attached to contentView and must not be added twice; new
            // views are added at the item's own size.
            if (childViews[index].getParent() != contentView)
                contentView.addView(newView, adapter.getItemWidth(index), adapter.getItemHeight(index));

            int row = index / columnCount;
            int column = index % columnCount;
            // This Y is provisional; layoutChildren overwrites it with the scrolled position right
            // after binding.
            childViews[index].setX((int)(column * adapter.getDefaultWidth()));
            childViews[index].setY(itemOffsets[index]);

            // give focus to the newly bound view if it is the focused item
            if (index == focusIndex && isFocusActive()) {
                // A focused item that is bound late gets onGainFocus here, because focusItem could
                // not notify it while its slot was null.
                if (childViews[index] instanceof BaseView)
                    ((BaseView) childViews[index]).onGainFocus();
            }
        }
    }

    private boolean moveLeft() {
        if (adapter == null) return false;

        // -1
        boolean canBreak = false;
        int newPosition = focusIndex;
        // At the first column with a left neighbour set, returns false so focus can leave the
        // grid; without a neighbour it wraps to the previous row's last item.
        if (newPosition % columnCount == 0 && getLeftFocus() != null)
            return false;
        while (!canBreak) {
            newPosition--;
            if (newPosition < 0 || newPosition >= adapter.getCount() || adapter.isSelectable(newPosition)) {
                canBreak = true;
            }
        }

        return focusItem(newPosition, true);
    }

    private void layoutChildren() {
        if (adapter == null)
            return;

        for (int i = 0; i < adapter.getCount(); i++) {
            // Screen position of item i: an offset of 1000 with targetOffsetY 20 and scroll 700
            // gives 320.
            float itemY = (itemOffsets[i] + targetOffsetY) - currentScroll;

            // perform layout for current item first
            if (childViews[i] != null)
                childViews[i].setY(itemY);

            // if not show, don't bind it
            if (itemY < -adapter.getItemHeight(i) || itemY > viewHeight + adapter.getItemHeight(i)) {
                // item not visible but attached, need to be recycled if possible
                if (adapter.getRecyclableIndices().contains(i)) {
                    if (childViews[i] != null) {
                        recycledViews.add(childViews[i]);
                        // The tag records the index the view last showed.
                        childViews[i].setTag(i);
                    }

                    // Non-recyclable items stay bound and attached while off screen.
                    childViews[i] = null;
                }
            } else {
                // bind item and perform layout for really
                bindChild(i);
                childViews[i].setY(itemY);
            }
        }
    }

    private boolean moveRight() {
        if (adapter == null) return false;

        // +1
        boolean canBreak = false;
        int newPosition = focusIndex;
        // Mirrors moveLeft: at the last column with a right neighbour, focus is handed out.
        if (newPosition % columnCount == columnCount - 1 && getRightFocus() != null)
            return false;
        while (!canBreak) {
            newPosition++;
            if (newPosition < 0 || newPosition >= adapter.getCount() || adapter.isSelectable(newPosition)) {
                canBreak = true;
            }
        }

        return focusItem(newPosition, true);
    }

    private boolean moveUp() {
        if (adapter == null) return false;

        boolean canBreak = false;
        int newPosition = focusIndex;
        while (!canBreak) {
            // Moves one row up; with 3 columns, focus 4 goes to 1.
            newPosition -= columnCount;
            if (newPosition < 0 || newPosition >= adapter.getCount() || adapter.isSelectable(newPosition)) {
                canBreak = true;
            }
        }

        return focusItem(newPosition, true);
    }

    public boolean focusItem(int index, boolean smooth) {
        if (adapter == null || adapter.getCount() == 0)
            return false;

        if (index < 0 || index >= adapter.getCount())
            return false;

        // A skipped index continues in the direction of travel, recursing until it reaches a
        // non-skipped index or the bounds; an out-of-range end returns false and focus stays put.
        // When index equals focusIndex, the skip is not applied.
        if (adapter.getSkipIndices().contains(index) && focusIndex > index)
            return focusItem(index - 1, smooth);
        else if (adapter.getSkipIndices().contains(index) && focusIndex < index)
            return focusItem(index + 1, smooth);

        // The old and new items are notified only if they are bound BaseViews; unbound items are
        // notified later by bindChild.
        if (childViews[focusIndex] instanceof BaseView)
            ((BaseView) childViews[focusIndex]).onLoseFocus();

        focusIndex = index;
        if (focusIndex < 0) focusIndex = 0;
        if (focusIndex >= adapter.getCount()) focusIndex = adapter.getCount() - 1;

        if (childViews[focusIndex] instanceof BaseView)
            ((BaseView) childViews[focusIndex]).onGainFocus();

        updateScroll(focusIndex, smooth);
        return true;
    }

    public void updateScroll(int index, boolean smooth) {
        if (adapter == null || adapter.getCount() == 0)
            return;

        int row = index / columnCount;
        // update target scroll offset in Y
        int contentHeight = computeContentSize()[1];
        // Content shorter than the view never scrolls.
        if (contentHeight < viewHeight) {
            // content is smaller than current view, so scroll to top
            targetScroll = 0;
        } else {
            // With viewHeight 600, contentHeight 2000 and paddingTop 20, offset 200 gives 0 and
            // offset 1000 gives 700. Offset 1900 exceeds 1700 so it gives 1700, which the cap
            // below lowers to 1440.
            int focusOffset = (int) itemOffsets[index];

            if (focusOffset < viewHeight / 2)
                targetScroll = 0;
            else if (focusOffset > (contentHeight - viewHeight / 2))
                targetScroll = contentHeight - viewHeight / 2;
            else
                targetScroll = focusOffset - viewHeight / 2;

            // limit the scroll to the content height plus twice the top padding
            if (contentHeight > viewHeight && targetScroll > contentHeight - viewHeight + paddingTop * 2)
                targetScroll = contentHeight - viewHeight + paddingTop * 2;
        }

        // force move if not smooth
        if (!smooth) {
            // Jumps and lays out now instead of waiting for computeScroll; smooth moves only
            // request a redraw and let computeScroll animate.
            currentScroll = targetScroll;
            layoutChildren();
        } else
            invalidate();
    }

    public void applyAdapter(GridAdapter adapter, int columnCount) {
        recycledViews.clear();

        // generate current adapter
        this.adapter = adapter;
        this.focusIndex = 0;
        // All old children, pooled ones included, are detached before the new adapter's arrays are
        // created.
        contentView.removeAllViews();

        if (adapter == null)
            return;

        this.childViews = new View[adapter.getCount()];
        this.itemOffsets = new float[adapter.getCount()];

        // The -1 from setAdapter means a single-column list, which makes updateLayout use per-item
        // heights.
        if (columnCount == -1)
            this.columnCount = 1;
        else
            this.columnCount = columnCount;
        // For example, 7 items in 3 columns give 3 rows.
        this.rowCount = (int) Math.ceil(this.adapter.getCount() / (float) this.columnCount);
        // If no item is selectable, focus stays at 0.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.isSelectable(i)) {
                focusIndex = i;
                break;
            }

        updateLayout();
        layoutChildren();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (currentScroll == targetScroll)
            return;

        // In low-memory mode the animation is skipped and the target is reached in one frame.
        if (TvHelper.lowMemory)
            currentScroll = targetScroll;
        else {
            // Each frame covers 20% of the remaining distance, so moving from 0 toward 100 reads
            // 20, 36, 48.8. It snaps once within 1 px, which ends the loop at the equality check
            // above.
            currentScroll = currentScroll * 0.8f + targetScroll * 0.2f;
            if (Math.abs(currentScroll - targetScroll) < 1)
                currentScroll = targetScroll;
        }
        layoutChildren();
        invalidate();
    }

    /**
     * Returns the current adapter hold by this TVGridView
     * @return the current adapter hold
     */
    public GridAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentFocus() {
        return focusIndex;
    }

    @Override
    public boolean onFocusGained() {
        // focusItem does not redirect when the index equals the current focus, so a skipped
        // current item is handled by the scan below.
        focusItem(focusIndex, false);

        // if the focused item is skipped, move to the first item that is not
        if (adapter != null && adapter.getSkipIndices().contains(focusIndex)) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getSkipIndices().contains(i)) continue;

                focusItem(i, false);
                break;
            }
        }

        return super.onFocusGained();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size replaces any size read from the layout params and is what scrolling
        // and visibility use.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set current adapter for TVGridView.
     * @param adapter adapter used to view child elements.
     */
    public void setAdapter(GridAdapter adapter) {
        applyAdapter(adapter, -1);
    }

    public void setCenter(boolean center) {
        // Takes effect only on the next updateLayout, since targetOffsetY is not recomputed here.
        this.center = center;
        invalidate();
    }

    public void setItemClick(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        if (adapter == null)
            return;

        int[] size = computeContentSize();
        int width = size[0], height = size[1];

        viewHeight = ((RelativeLayout.LayoutParams) getLayoutParams()).height;
        viewWidth = ((RelativeLayout.LayoutParams) getLayoutParams()).width;

        contentView.setX(viewWidth / 2 - width / 2);
        int contentTop = viewHeight / 2 - height / 2;
        // Unlike updateLayout, this ignores the center flag and always centres content that fits;
        // item offsets and scroll are left unchanged.
        targetOffsetY = contentTop < 0 ? this.paddingTop : contentTop;

        layoutChildren();
        invalidate();
    }

    @Override
    protected void onClickAt(int l, int t) {
        // Converts the click into contentView coordinates before hit-testing the bound children;
        // the strict comparisons exclude item edges.
        l += -contentView.getX();
        t += -contentView.getY();
        for (int i = 0; adapter != null && i < childViews.length; i++) {
            if (childViews[i] == null) continue;
            if (childViews[i].getX() < l &&
                    childViews[i].getX() + adapter.getItemWidth(i) > l &&
                    childViews[i].getY() < t &&
                    childViews[i].getY() + adapter.getItemHeight(i) > t) {
                focusItem(i, true);

                // The listener receives focusIndex, which can differ from i if focusItem
                // redirected past a skipped index; the AdapterView argument is null.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(null, TVGridView.this, focusIndex, 0);

                return;
            }
        }

        // When no child was hit, the base class gets the translated coordinates.
        super.onClickAt(l, t);
    }

    @Override
    public boolean handleKeyCode(int keyCode) {
        if (isFocusActive()) {
            // A move that returns false falls through to the remaining checks and then to the base
            // handler, letting focus leave the grid.
            if (FocusableView.isRightKey(keyCode) && moveRight())
                return true;
            if (FocusableView.isLeftKey(keyCode) && moveLeft())
                return true;
            if (FocusableView.isUpKey(keyCode) && moveUp())
                return true;
            if (FocusableView.isDownKey(keyCode) && moveDown())
                return true;

            // While focus is active, select is always consumed, even with no listener.
            if (FocusableView.isSelectKey(keyCode)) {
                if (itemClickListener != null && adapter != null && focusIndex >= 0 && focusIndex < adapter.getCount()) {
                    itemClickListener.onItemClick(null, TVGridView.this, focusIndex, 0);
                }

                return true;
            }
        }

        return super.handleKeyCode(keyCode);
    }
}
