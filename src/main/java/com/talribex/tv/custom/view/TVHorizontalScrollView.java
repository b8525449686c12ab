/*
 * A horizontal scroll view that runs its own time-based linear scroll. smoothScrollTo and
 * slowScrollTo record the start, target and duration, and computeScroll steps the position each
 * frame until the time is up, then reports the end to a SlowScrollListener. Layout params read
 * from XML are scaled through ScreenScaler, and key events are refused rather than handled or
 * passed to children.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.talribex.sctv.view.BaseView;

import app.api.ScreenScaler;
import app.channel.ChannelPlayer;

public class TVHorizontalScrollView extends HorizontalScrollView {
    private boolean logEnabled = false;
    private boolean focusToCenter = false;
    private boolean scrolling = false;
    private int targetX = 0;
    private long startTime = 0;
    private int startX = 0;
    private int duration = 0;
    private LinearInterpolator mInterpolator = new LinearInterpolator();
    private SlowScrollListener slowScrollListener;

    public TVHorizontalScrollView(Context context) {
        super(context);
        initScrollView(context, null, 0);
    }

    public TVHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollView(context, attrs, 0);
    }

    public void setNeedLog(boolean mLogEnable) {
        this.logEnabled = mLogEnable;
    }

    private void initScrollView(Context context, AttributeSet attrs, int defStyle) {
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * The duration is 1000 ms per scaled 1920 pixels in integer math: 960 pixels at scale 1 takes
     * 500 ms. Zero distance gives 0 ms, so the next computeScroll finishes at once.
     */
    public void smoothScrollTo(int x) {
        scrolling = true;
        targetX = x;
        startX = getScrollX();
        startTime = System.currentTimeMillis();
        duration = 1000 * Math.abs(x - getScrollX()) / ScreenScaler.scaleSize(1920);
        invalidate();
        postInvalidate();
    }

    /**
     * Same as smoothScrollTo but 1500 ms per scaled 1920 pixels, so 960 pixels takes 750 ms.
     */
    public void slowScrollTo(int x) {
        scrolling = true;
        targetX = x;
        startX = getScrollX();
        startTime = System.currentTimeMillis();
        duration = 1500 * Math.abs(x - getScrollX()) / ScreenScaler.scaleSize(1920);
        invalidate();
        postInvalidate();
    }

    public void setFocusToCenter(boolean focus) {
        focusToCenter = focus;
    }

    @Override
    protected ScaledLayoutParams generateDefaultLayoutParams() {
        ScaledLayoutParams layoutParams = new ScaledLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        return layoutParams;
    }

    @Override
    public ScaledLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ScaledLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only FrameLayout-based params (including ScaledLayoutParams) pass. Other params are run
        // through generateLayoutParams when a child is added.
        return p instanceof FrameLayout.LayoutParams;
    }

    public void setSlowScrollListener(SlowScrollListener mSlowScrollListener) {
        this.slowScrollListener = mSlowScrollListener;
    }

    @Override
    public void computeScroll() {
        if (logEnabled) {
            ChannelPlayer.log("computeScroll " + getWidth());
        }
        // While set, every frame pins the scroll to 64.8% of the first child's width, which
        // requires a child; an active animation overrides it in the same frame.
        if (focusToCenter) {
            scrollTo((int) (getChildAt(0).getWidth() * 0.648f), 0);
        }
        if (scrolling) {
            long currentTime = System.currentTimeMillis();
            // At the end the view lands exactly on targetX. scrolling is cleared before the
            // listener runs, so a scroll started from the listener stays active.
            if (currentTime - startTime >= duration) {
                scrollTo(targetX, 0);
                scrolling = false;
                if (slowScrollListener != null) slowScrollListener.onScrollFinished(targetX);
            } else {
                // Linear interpolation: halfway through a scroll from 0 to 800 gives x 400.
                int newX = (int) (startX + mInterpolator.getInterpolation((float) (currentTime - startTime) / duration) * (targetX - startX));
                scrollTo(newX, 0);
            }
        }
        super.computeScroll();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public static class ScaledLayoutParams extends FrameLayout.LayoutParams {
        public ScaledLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Margins are always scaled, but only positive sizes are, so MATCH_PARENT and
         * WRAP_CONTENT, which are negative, stay as they are.
         */
        public ScaledLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            leftMargin = ScreenScaler.scaleSize(leftMargin);
            topMargin = ScreenScaler.scaleSize(topMargin);
            rightMargin = ScreenScaler.scaleSize(rightMargin);
            bottomMargin = ScreenScaler.scaleSize(bottomMargin);
            if (width > 0) this.width = ScreenScaler.scaleSize(width);
            if (height > 0) this.height = ScreenScaler.scaleSize(height);

        }
    }

    public interface SlowScrollListener {
        public void onScrollFinished(int finalX);
    }
}
