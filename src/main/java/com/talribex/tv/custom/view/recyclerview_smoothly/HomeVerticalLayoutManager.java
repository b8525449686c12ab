/*
 * A LinearLayoutManager variant that logs each scroll step and picks a smooth-scroll strategy from
 * the previously requested position and the new one. lastScrollState holds the position from the
 * last smoothScrollToPosition request, so the result depends on call order. The first request and
 * a 0 to 1 move only record the position. Moves from 1 to 2 and from 2 to 1 both target position 1
 * with two different scrollers. Every other move centres the target with CenteredScroller. Each
 * scroller asks the enclosing manager for its scroll direction.
 */
package com.talribex.tv.custom.view.recyclerview_smoothly;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ScreenScaler;
import app.channel.ChannelPlayer;

public class HomeVerticalLayoutManager extends LinearLayoutManager {

    public HomeVerticalLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        ChannelPlayer.log("scrollVerticallyBy: " + dy + " -- " + state);
        return super.scrollVerticallyBy(dy, recycler, state);
    }
    /**
     * The position passed to the previous smoothScrollToPosition call; it is -1 until the first
     * call. It is updated even when no scroll starts.
     */
    int lastScrollState = -1;
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        ChannelPlayer.log("scrollHorizontallyBy: " + dx + " -- " + state);
        return super.scrollHorizontallyBy(dx, recycler, state);
    }



    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int pos) {
        // && binds tighter than ||, so this reads as (last was 0 and target is 1) or first call.
        // In both cases nothing scrolls and only lastScrollState changes below.
        if (lastScrollState == 0 && pos == 1 || lastScrollState == -1) {
            // no smooth scroll on the first call or when moving from 0 to 1
        } else if (lastScrollState == 1 && pos == 2) {
            // Moving from 1 to 2 still targets position 1, not position 2.
            SnapToStartScroller scroller = new SnapToStartScroller(recyclerView.getContext());
            scroller.setTargetPosition(1);
            startSmoothScroll(scroller);

        } else if (lastScrollState == 2 && pos == 1) {
            // Returning from 2 to 1 also targets position 1, using the scroller whose per-pixel
            // speed follows screen density.
            SnapToEndScroller scroller = new SnapToEndScroller(recyclerView.getContext());
            scroller.setTargetPosition(1);
            startSmoothScroll(scroller);
        } else {
            CenteredScroller scroller = new CenteredScroller(recyclerView.getContext());
            scroller.setTargetPosition(pos);
            startSmoothScroll(scroller);
        }
        lastScrollState = pos;
    }

    public HomeVerticalLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private class SnapToStartScroller extends LinearSmoothScroller {
        public SnapToStartScroller(Context context) {
            super(context);
        }

        @Override
        protected int A() {
            return -1;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Direction comes from the enclosing LinearLayoutManager, which a LinearSmoothScroller
            // needs in order to head toward a target that is not laid out yet.
            return HomeVerticalLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }

    private class SnapToEndScroller extends LinearSmoothScroller {
        public SnapToEndScroller(Context context) {
            super(context);
        }

        @Override
        protected int A() {
            return 1;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return HomeVerticalLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel scale with density: at 320 dpi this gives 0.125 ms, so an 800
            // px scroll is timed at about 100 ms.
            return 40f / displayMetrics.densityDpi;
        }
    }

    private static class CenteredScroller extends LinearSmoothScroller {
        CenteredScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // This is the distance that puts the view's centre on the box centre. Example: a box
            // of 0..1080 has its centre at 540 and a view of 800..1000 has its centre at 900, so
            // dt is -360 and the content moves 360 px toward the start. Integer halves truncate,
            // so odd sizes can be off by one pixel.
            int dtToFit = (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            ChannelPlayer.log("calculateDtToFit: vertical      "+dtToFit);
            return dtToFit;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            ChannelPlayer.log("calculateSpeedPerPixel:       "+displayMetrics);
            // The speed ignores displayMetrics, which is only logged; it is 80 divided by
            // ScreenScaler's scaled value for 480.
            return 80f/ScreenScaler.scaleSize(480);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            ChannelPlayer.log("calculateTimeForScrolling: 700 -- "+super.calculateTimeForScrolling(dx));
            // Each scroll segment is capped at 700 ms. super derives the time from abs(dx) times
            // the per-pixel speed, so long jumps get faster instead of taking longer.
            return Math.min(700, super.calculateTimeForScrolling(dx));
        }


    }
}
