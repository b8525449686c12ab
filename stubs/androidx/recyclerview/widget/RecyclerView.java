// Stand-in for androidx RecyclerView: a ViewGroup that creates, binds, recycles and positions its adapter's item views through a LayoutManager and scrolls them by offset.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Item views are measured and laid out in layout passes (onLayout) and in scroll steps, never in
 * onMeasure: the view takes the size its parent offers (EXACTLY or AT_MOST) and only its padding
 * when the size is unspecified. Layout requests from children during a pass are dropped, as the
 * pass measures them itself.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;
    /** distanceTo's answer when measuring the way to the item would bind lines far off screen. */
    static final int FAR = Integer.MIN_VALUE;

    Adapter mAdapter;
    private LayoutManager mLayout;
    private final Recycler mRecycler = new Recycler();
    private final State mState = new State();
    private final AdapterDataObserver mObserver = new DataObserver();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private RecycledViewPool mPool;
    private boolean mSharedPool;
    private int mScrollState = SCROLL_STATE_IDLE;
    private int mPassDepth;
    private Flinger mFlinger;

    public RecyclerView(Context context) {
        super(context);
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /** Recycles the old adapter's views (its onViewRecycled runs), then lays out the new one from item 0. */
    public void setAdapter(Adapter adapter) {
        stopFling();
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            recycleAllViews();
        }
        if (mPool != null && !mSharedPool) mPool.clear();
        mAdapter = adapter;
        if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        if (mLayout != null) mLayout.onAdapterChanged();
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layout == mLayout) return;
        stopFling();
        if (mLayout != null) {
            recycleAllViews();
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) layout.mRecyclerView = this;
        requestLayout();
    }

    /** Every data change lays the list out again, so a fixed size needs no separate path here. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public RecycledViewPool getRecycledViewPool() {
        if (mPool == null) mPool = new RecycledViewPool();
        return mPool;
    }

    public void setRecycledViewPool(RecycledViewPool pool) {
        mPool = pool;
        mSharedPool = pool != null;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    /** Scrolls the least distance that shows the item, at the next layout pass. */
    public void scrollToPosition(int position) {
        stopFling();
        if (mLayout != null) mLayout.scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        if (mLayout != null) mLayout.smoothScrollToPosition(this, mState, position);
    }

    /**
     * Brings the item into view: centred (clamped at the content edges) or by the least distance.
     * Smooth scrolling lays the list out at once (pending changes included), then animates over
     * frames (by an estimate from the lines on screen when the item is further than two lines
     * beyond them) and settles on the exact place at the next layout pass. Without smooth, or
     * before the first layout, the item is placed at the next layout pass.
     */
    protected void scrollToItem(int position, boolean center, boolean smooth) {
        stopFling();
        if (mLayout == null || mAdapter == null) return;
        if (smooth && isLaidOut()) {
            mPassDepth++;
            mRecycler.begin();
            mLayout.onLayoutChildren(mRecycler, mState);
            int distance = mLayout.distanceTo(position, center, mRecycler);
            mRecycler.end();
            mPassDepth--;
            if (distance == FAR) distance = mLayout.estimateTo(position, center);
            if (distance != FAR) {
                if (distance != 0) {
                    setScrollState(SCROLL_STATE_SETTLING);
                    mFlinger = new Flinger(distance, position, center);
                    postOnAnimation(mFlinger);
                }
                return;
            }
        }
        mLayout.setPendingPosition(position, center);
        requestLayout();
    }

    public ViewHolder getChildViewHolder(View child) {
        return ((LayoutParams) child.getLayoutParams()).mViewHolder;
    }

    @Override
    public void requestLayout() {
        if (mPassDepth == 0) super.requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                chooseSize(heightSpec, getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()));
    }

    private static int chooseSize(int spec, int desired, int min) {
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? Math.max(desired, min) : MeasureSpec.getSize(spec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout == null || mAdapter == null) return;
        long before = childRange();
        mPassDepth++;
        mRecycler.begin();
        mLayout.onLayoutChildren(mRecycler, mState);
        mRecycler.end();
        mPassDepth--;
        if (childRange() != before) dispatchOnScrolled(0, 0);
    }

    /** First and last adapter positions among the children, packed in one long. */
    private long childRange() {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int p = getChildViewHolder(getChildAt(i)).mPosition;
            min = Math.min(min, p);
            max = Math.max(max, p);
        }
        return ((long) min << 32) | (max & 0xffffffffL);
    }

    /** One scroll step along the layout's axis; returns the distance the content moved. */
    private int scrollStep(int delta) {
        if (mLayout == null || mAdapter == null) return 0;
        boolean vertical = mLayout.canScrollVertically();
        mPassDepth++;
        mRecycler.begin();
        int moved = vertical ? mLayout.scrollVerticallyBy(delta, mRecycler, mState)
                : mLayout.scrollHorizontallyBy(delta, mRecycler, mState);
        mRecycler.end();
        mPassDepth--;
        if (moved != 0) {
            invalidate();
            dispatchOnScrolled(vertical ? 0 : moved, vertical ? moved : 0);
        }
        return moved;
    }

    private void stopFling() {
        if (mFlinger != null) {
            removeCallbacks(mFlinger);
            mFlinger = null;
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        if (state == mScrollState) return;
        mScrollState = state;
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) l.onScrollStateChanged(this, state);
    }

    private void dispatchOnScrolled(int dx, int dy) {
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) l.onScrolled(this, dx, dy);
    }

    /** Adds the child if it is not attached yet (in adapter order), lays it out and keeps it this pass. */
    void layoutChild(View child, int left, int top, int right, int bottom) {
        ViewHolder holder = getChildViewHolder(child);
        if (child.getParent() == null) {
            int index = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildViewHolder(getChildAt(i)).mPosition < holder.mPosition) index++;
            }
            addViewInLayout(child, index, child.getLayoutParams(), true);
        }
        child.layout(left, top, right, bottom);
        holder.mLaidOut = true;
    }

    private void recycleAllViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            removeViewAt(i);
            mRecycler.recycle(getChildViewHolder(child));
        }
    }

    private void markChildren(int start, int end, boolean invalid) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder.mPosition >= start && holder.mPosition < end) {
                if (invalid) holder.mInvalid = true;
                else holder.mNeedsBind = true;
            }
        }
        requestLayout();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /** Animates a scroll towards an item over frames, easing out, then settles on the item's exact place. */
    private class Flinger implements Runnable {
        private final int mTotal;
        private final int mDuration;
        private final long mStart = AnimationUtils.currentAnimationTimeMillis();
        private final int mPosition;
        private final boolean mCenter;
        private int mDone;

        Flinger(int total, int position, boolean center) {
            mTotal = total;
            mDuration = Math.max(120, Math.min(400, Math.abs(total) / 3));
            mPosition = position;
            mCenter = center;
        }

        @Override
        public void run() {
            if (mFlinger != this) return;
            float f = Math.min(1f, (AnimationUtils.currentAnimationTimeMillis() - mStart) / (float) mDuration);
            int step = Math.round(mTotal * (1 - (1 - f) * (1 - f))) - mDone;
            int moved = step == 0 ? 0 : scrollStep(step);
            mDone += moved;
            if (f < 1f && moved == step) {
                postOnAnimation(this);
                return;
            }
            mFlinger = null;
            mLayout.setPendingPosition(mPosition, mCenter);
            requestLayout();
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            markChildren(0, Integer.MAX_VALUE, true);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            markChildren(positionStart, positionStart + itemCount, false);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            markChildren(positionStart, Integer.MAX_VALUE, true);
        }
    }

    /**
     * Hands out bound item views for one pass: the attached view already showing the position,
     * else an attached view whose data changed, else one from the pool, else a new one. At the end
     * of a pass that laid out children, every view not laid out goes back to the pool.
     */
    public final class Recycler {
        private final SparseArray<ViewHolder> mAttached = new SparseArray<>();
        private final ArrayList<ViewHolder> mChanged = new ArrayList<>();
        private final SparseArray<ViewHolder> mUsed = new SparseArray<>();
        boolean mFilled;

        void begin() {
            mFilled = false;
            for (int i = 0; i < getChildCount(); i++) {
                ViewHolder holder = getChildViewHolder(getChildAt(i));
                holder.mLaidOut = false;
                if (holder.mInvalid) {
                    dispatchRecycled(holder);
                    mChanged.add(holder);
                } else {
                    mAttached.put(holder.mPosition, holder);
                }
            }
        }

        public View getViewForPosition(int position) {
            ViewHolder holder = mUsed.get(position);
            if (holder == null) {
                int type = mAdapter.getItemViewType(position);
                holder = mAttached.get(position);
                if (holder != null && holder.mItemViewType == type) {
                    mAttached.remove(position);
                } else {
                    holder = takeChanged(type);
                    if (holder == null) holder = getRecycledViewPool().getRecycledView(type);
                    if (holder == null) holder = create(type);
                    holder.mNeedsBind = true;
                }
                if (holder.mNeedsBind) {
                    holder.mPosition = position;
                    holder.mNeedsBind = false;
                    holder.mInvalid = false;
                    holder.mRecycled = false;
                    mAdapter.bindViewHolder(holder, position);
                }
                mUsed.put(position, holder);
            }
            return holder.itemView;
        }

        /** Takes an attached child out of this pass and puts it back in the pool. */
        void release(View child) {
            ViewHolder holder = getChildViewHolder(child);
            if (mAttached.get(holder.mPosition) == holder) mAttached.remove(holder.mPosition);
            if (mUsed.get(holder.mPosition) == holder) mUsed.remove(holder.mPosition);
            mChanged.remove(holder);
            removeViewInLayout(child);
            recycle(holder);
        }

        private ViewHolder takeChanged(int type) {
            for (int i = 0; i < mChanged.size(); i++) {
                if (mChanged.get(i).mItemViewType == type) return mChanged.remove(i);
            }
            return null;
        }

        private ViewHolder create(int type) {
            ViewHolder holder = mAdapter.createViewHolder(RecyclerView.this, type);
            holder.mItemViewType = type;
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            LayoutParams rlp = (LayoutParams) (lp == null ? generateDefaultLayoutParams()
                    : checkLayoutParams(lp) ? lp : generateLayoutParams(lp));
            rlp.mViewHolder = holder;
            holder.itemView.setLayoutParams(rlp);
            return holder;
        }

        void end() {
            for (int i = 0; i < mUsed.size(); i++) {
                ViewHolder holder = mUsed.valueAt(i);
                if (!holder.mLaidOut && holder.itemView.getParent() == null) recycle(holder);
            }
            if (mFilled) {
                ArrayList<View> gone = new ArrayList<>();
                for (int i = 0; i < getChildCount(); i++) {
                    if (!getChildViewHolder(getChildAt(i)).mLaidOut) gone.add(getChildAt(i));
                }
                for (View child : gone) {
                    removeViewInLayout(child);
                    recycle(getChildViewHolder(child));
                }
            }
            mAttached.clear();
            mChanged.clear();
            mUsed.clear();
        }

        void recycle(ViewHolder holder) {
            dispatchRecycled(holder);
            getRecycledViewPool().putRecycledView(holder);
        }

        private void dispatchRecycled(ViewHolder holder) {
            if (holder.mRecycled) return;
            holder.mRecycled = true;
            mAdapter.onViewRecycled(holder);
        }
    }

    /** Passed to the LayoutManager's callbacks; this stand-in keeps nothing in it. */
    public static class State {
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder mViewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        boolean mNeedsBind = true;
        boolean mInvalid;
        boolean mRecycled;
        boolean mLaidOut;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    /**
     * createViewHolder and bindViewHolder are not final: subclasses override them. The
     * RecyclerView keeps its own record of each holder's type and position, so overrides need not
     * call super.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onViewRecycled(VH holder) {
        }

        public VH createViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolder(parent, viewType);
        }

        public void bindViewHolder(VH holder, int position) {
            onBindViewHolder(holder, position);
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) mObservers.get(i).onChanged();
        }

        public final void notifyItemChanged(int position) {
            for (int i = mObservers.size() - 1; i >= 0; i--) mObservers.get(i).onItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Unbound holders kept by view type, at most five of each. */
    public static class RecycledViewPool {
        private final SparseArray<ArrayList<ViewHolder>> mScrap = new SparseArray<>();

        public ViewHolder getRecycledView(int viewType) {
            ArrayList<ViewHolder> list = mScrap.get(viewType);
            return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
        }

        public void putRecycledView(ViewHolder holder) {
            ArrayList<ViewHolder> list = mScrap.get(holder.mItemViewType);
            if (list == null) mScrap.put(holder.mItemViewType, list = new ArrayList<>());
            if (list.size() < 5 && !list.contains(holder)) {
                holder.mPosition = NO_POSITION;
                list.add(holder);
            }
        }

        public void clear() {
            mScrap.clear();
        }
    }

    /**
     * Places the children. Subclasses (LinearLayoutManager) fill the view through the package
     * hooks below: distanceTo measures how far an item is (estimateTo guesses it without binding
     * the lines between), setPendingPosition keeps a jump for the next layout pass, place attaches
     * and lays out one child.
     */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public abstract void onLayoutChildren(Recycler recycler, State state);

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            return 0;
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return 0;
        }

        public void scrollToPosition(int position) {
        }

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
        }

        void onAdapterChanged() {
        }

        void setPendingPosition(int position, boolean center) {
        }

        int distanceTo(int position, boolean center, Recycler recycler) {
            return 0;
        }

        int estimateTo(int position, boolean center) {
            return FAR;
        }

        void place(View child, int left, int top, int right, int bottom) {
            mRecyclerView.layoutChild(child, left, top, right, bottom);
        }

        int getItemCount() {
            return mRecyclerView == null || mRecyclerView.mAdapter == null ? 0 : mRecyclerView.mAdapter.getItemCount();
        }

        public void requestLayout() {
            if (mRecyclerView != null) mRecyclerView.requestLayout();
        }

        /** The child's measure spec along one axis; canScroll is true for the scrolling axis. */
        public static int getChildMeasureSpec(int parentSize, int parentMode, int padding, int childDimension, boolean canScroll) {
            int size = Math.max(0, parentSize - padding);
            if (childDimension >= 0) return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
            if (canScroll) {
                if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
                    return MeasureSpec.makeMeasureSpec(size, parentMode);
                }
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) return MeasureSpec.makeMeasureSpec(size, parentMode);
            return MeasureSpec.makeMeasureSpec(size, parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        }
    }
}
