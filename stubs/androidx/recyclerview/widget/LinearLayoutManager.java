// Stand-in for androidx LinearLayoutManager: lays out the adapter's items in lines along one axis (several items a line for grids) and scrolls them by offset.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

/**
 * The scroll position is the first line laid out and the offset of its start from the content
 * start (the padding edge; never above 0 there). A line is as long as its longest item; the items
 * of a line share the cross axis in equal slots, item i in line i / spanCount, slot i % spanCount.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    int mOrientation = VERTICAL;
    int mSpanCount = 1;
    int mFirstLine;
    private int mFirstOffset;
    private int mPendingPosition = RecyclerView.NO_POSITION;
    private boolean mPendingCenter;
    /** Line lengths measured in the current pass. */
    private final SparseIntArray mSizes = new SparseIntArray();

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    /** Extra length beyond the end of the view that is laid out too. */
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 0;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? scrollBy(dx, recycler, state) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == VERTICAL ? scrollBy(dy, recycler, state) : 0;
    }

    @Override
    public void scrollToPosition(int position) {
        setPendingPosition(position, false);
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        recyclerView.scrollToItem(position, false, true);
    }

    @Override
    void onAdapterChanged() {
        mFirstLine = 0;
        mFirstOffset = 0;
        mPendingPosition = RecyclerView.NO_POSITION;
    }

    @Override
    void setPendingPosition(int position, boolean center) {
        mPendingPosition = position;
        mPendingCenter = center;
    }

    /**
     * Applies a pending jump (kept while the adapter is empty), closes a gap left at the end, then
     * fills the view. A jump to a line near the ones on screen scrolls there; a longer one puts the
     * line at the start (before the current lines), at the end (after them) or in the middle when
     * centred, and first recycles the views that will not be needed.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        mSizes.clear();
        int count = getItemCount();
        if (count > 0) {
            int lines = lineCount(count);
            if (mFirstLine >= lines) {
                mFirstLine = lines - 1;
                mFirstOffset = 0;
            }
            if (mPendingPosition != RecyclerView.NO_POSITION) {
                int distance = distanceTo(mPendingPosition, mPendingCenter, recycler);
                if (distance != RecyclerView.FAR) {
                    mFirstOffset -= distance;
                } else {
                    int line = Math.min(mPendingPosition, count - 1) / mSpanCount;
                    int shown = shownLines();
                    for (int i = mRecyclerView.getChildCount() - 1; i >= 0; i--) {
                        View child = mRecyclerView.getChildAt(i);
                        int l = mRecyclerView.getChildViewHolder(child).mPosition / mSpanCount;
                        if (l < line - shown - 1 || l > line + shown + 1) recycler.release(child);
                    }
                    int size = lineSize(line, recycler);
                    mFirstOffset = mPendingCenter ? (mainExtent() - size) / 2 : line > mFirstLine ? mainExtent() - size : 0;
                    mFirstLine = line;
                }
                mPendingPosition = RecyclerView.NO_POSITION;
            }
            normalize(recycler);
            int end = mFirstOffset;
            for (int l = mFirstLine; l < lines && end < mainExtent(); l++) end += lineSize(l, recycler);
            if (end < mainExtent()) {
                mFirstOffset += mainExtent() - end;
                normalize(recycler);
            }
        }
        fill(recycler, state);
    }

    @Override
    int distanceTo(int position, boolean center, RecyclerView.Recycler recycler) {
        mSizes.clear();
        int count = getItemCount();
        if (count == 0) return 0;
        int line = Math.min(Math.max(position, 0), count - 1) / mSpanCount;
        // Beyond the lines on screen and two more: a jump, which binds none of the lines between.
        int shown = shownLines();
        if (shown > 0 && (line < mFirstLine - 2 || line > mFirstLine + shown + 1)) return RecyclerView.FAR;
        int extent = mainExtent();
        int start = mFirstOffset;
        for (int l = mFirstLine; l < line; l++) {
            start += lineSize(l, recycler);
            if (start > 2 * extent) return RecyclerView.FAR;
        }
        for (int l = mFirstLine - 1; l >= line; l--) {
            start -= lineSize(l, recycler);
            if (start < -2 * extent) return RecyclerView.FAR;
        }
        int size = lineSize(line, recycler);
        int wanted = center ? (extent - size) / 2 : start < 0 ? 0 : start + size > extent ? extent - size : start;
        return clamp(start - wanted, recycler);
    }

    /** The distance to the item's line with every unmeasured line as long as the average line on screen. */
    @Override
    int estimateTo(int position, boolean center) {
        int shown = shownLines();
        if (shown == 0) return RecyclerView.FAR;
        boolean vertical = mOrientation == VERTICAL;
        int first = Integer.MAX_VALUE, last = Integer.MIN_VALUE;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            first = Math.min(first, vertical ? child.getTop() - lp.topMargin : child.getLeft() - lp.leftMargin);
            last = Math.max(last, vertical ? child.getBottom() + lp.bottomMargin : child.getRight() + lp.rightMargin);
        }
        int average = (last - first) / shown;
        int line = Math.min(Math.max(position, 0), getItemCount() - 1) / mSpanCount;
        int start = mFirstOffset + (line - mFirstLine) * average;
        return start - (center ? (mainExtent() - average) / 2 : line > mFirstLine ? mainExtent() - average : 0);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mSizes.clear();
        // Views that the scroll takes out of the layout go back to the pool before new ones are needed.
        boolean vertical = mOrientation == VERTICAL;
        int limit = mainExtent() + getExtraLayoutSpace(state) + endPadding();
        for (int i = mRecyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = mRecyclerView.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int start = (vertical ? child.getTop() - lp.topMargin - mRecyclerView.getPaddingTop()
                    : child.getLeft() - lp.leftMargin - mRecyclerView.getPaddingLeft()) - delta;
            int end = start + (vertical ? child.getHeight() + lp.topMargin + lp.bottomMargin
                    : child.getWidth() + lp.leftMargin + lp.rightMargin);
            if (end <= -startSlack() || start >= limit) recycler.release(child);
        }
        int moved = getItemCount() == 0 ? 0 : clamp(delta, recycler);
        mFirstOffset -= moved;
        normalize(recycler);
        fill(recycler, state);
        return moved;
    }

    /** Limits a scroll (positive: towards later items) to the content before or after the view. */
    private int clamp(int delta, RecyclerView.Recycler recycler) {
        int lines = lineCount(getItemCount());
        if (delta > 0) {
            int room = mFirstOffset - mainExtent();
            for (int l = mFirstLine; l < lines && room < delta; l++) room += lineSize(l, recycler);
            return Math.min(delta, Math.max(0, room));
        }
        int room = -mFirstOffset;
        for (int l = mFirstLine - 1; l >= 0 && room < -delta; l--) room += lineSize(l, recycler);
        return Math.max(delta, -room);
    }

    /** Makes mFirstLine the first line that reaches into the view (or its padding when not clipped). */
    private void normalize(RecyclerView.Recycler recycler) {
        int lines = lineCount(getItemCount());
        int slack = startSlack();
        while (mFirstOffset > -slack && mFirstLine > 0) {
            mFirstLine--;
            mFirstOffset -= lineSize(mFirstLine, recycler);
        }
        while (mFirstOffset < -slack && mFirstLine < lines - 1) {
            int size = lineSize(mFirstLine, recycler);
            if (mFirstOffset + size > -slack) break;
            mFirstOffset += size;
            mFirstLine++;
        }
        if (mFirstLine == 0 && mFirstOffset > 0) mFirstOffset = 0;
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        recycler.mFilled = true;
        int count = getItemCount();
        int lines = lineCount(count);
        boolean vertical = mOrientation == VERTICAL;
        int limit = mainExtent() + getExtraLayoutSpace(state) + endPadding();
        int slot = crossExtent() / mSpanCount;
        int pos = mFirstOffset;
        for (int line = mFirstLine; line < lines && pos < limit; line++) {
            int size = lineSize(line, recycler);
            for (int i = line * mSpanCount, k = 0; i < count && k < mSpanCount; i++, k++) {
                View child = recycler.getViewForPosition(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = mRecyclerView.getPaddingLeft() + lp.leftMargin + (vertical ? k * slot : pos);
                int top = mRecyclerView.getPaddingTop() + lp.topMargin + (vertical ? pos : k * slot);
                place(child, left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            pos += size;
        }
    }

    /** Measures the line's items (binding them if needed) and returns the longest, margins included. */
    private int lineSize(int line, RecyclerView.Recycler recycler) {
        int size = mSizes.get(line, -1);
        if (size >= 0) return size;
        size = 0;
        int count = getItemCount();
        boolean vertical = mOrientation == VERTICAL;
        int slot = crossExtent() / mSpanCount;
        for (int i = line * mSpanCount; i < count && i < (line + 1) * mSpanCount; i++) {
            View child = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int horizontalPadding = mRecyclerView.getPaddingLeft() + mRecyclerView.getPaddingRight();
            int verticalPadding = mRecyclerView.getPaddingTop() + mRecyclerView.getPaddingBottom();
            int widthSpec = vertical
                    ? getChildMeasureSpec(slot, View.MeasureSpec.EXACTLY, lp.leftMargin + lp.rightMargin, lp.width, false)
                    : getChildMeasureSpec(mRecyclerView.getWidth(), View.MeasureSpec.EXACTLY, horizontalPadding + lp.leftMargin + lp.rightMargin, lp.width, true);
            int heightSpec = vertical
                    ? getChildMeasureSpec(mRecyclerView.getHeight(), View.MeasureSpec.EXACTLY, verticalPadding + lp.topMargin + lp.bottomMargin, lp.height, true)
                    : getChildMeasureSpec(slot, View.MeasureSpec.EXACTLY, lp.topMargin + lp.bottomMargin, lp.height, false);
            child.measure(widthSpec, heightSpec);
            size = Math.max(size, vertical ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                    : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
        mSizes.put(line, size);
        return size;
    }

    private int shownLines() {
        return (mRecyclerView.getChildCount() + mSpanCount - 1) / mSpanCount;
    }

    /** The padding before the content where lines still show when the padding does not clip. */
    private int startSlack() {
        return mRecyclerView.getClipToPadding() ? 0 : mOrientation == VERTICAL ? mRecyclerView.getPaddingTop() : mRecyclerView.getPaddingLeft();
    }

    private int endPadding() {
        return mRecyclerView.getClipToPadding() ? 0 : mOrientation == VERTICAL ? mRecyclerView.getPaddingBottom() : mRecyclerView.getPaddingRight();
    }

    private int lineCount(int count) {
        return (count + mSpanCount - 1) / mSpanCount;
    }

    private int mainExtent() {
        return mOrientation == VERTICAL
                ? mRecyclerView.getHeight() - mRecyclerView.getPaddingTop() - mRecyclerView.getPaddingBottom()
                : mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight();
    }

    private int crossExtent() {
        return Math.max(0, mOrientation == VERTICAL
                ? mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight()
                : mRecyclerView.getHeight() - mRecyclerView.getPaddingTop() - mRecyclerView.getPaddingBottom());
    }
}
