/*
 * Shows a vertical feed of full-screen items using only three recycled page views stacked in a
 * tall container, moved one screen height per Down or Up key. Each switch is throttled by delayMs.
 * An animated switch drives an OverScroller whose offsets computeScroll applies to every page.
 * When the move is nearly done, checkPosition rotates the pages array, asks the ReelScrollListener
 * to load the page that wrapped around, and snaps the three pages above, on and below the
 * viewport. The shared player view is hidden during a switch and shown again by onPlayerLoaded.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.OverScroller;

import com.talribex.sctv.view.BaseView;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;

import app.focus.FocusableView;

public class ReelsView extends BaseView {

    private BaseView container;
    private OverScroller scroller;
    private View[] pages;
    private View playerView;
    private View topView, middleView, bottomView;
    private ReelScrollListener scrollListener;
    private OnReelClickListener clickListener;

    /**
     * Minimum gap in milliseconds between accepted switches, checked by isTooSoon and set through
     * setDelay.
     */
    private long delayMs = 1000L;

    /**
     * The logical item shown, kept in 0..pageCount-1; it does not depend on which of the three
     * views is on screen.
     */
    private int pageIndex = 0;
    private int pageCount = 3;
    private boolean animated = true;
    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * True while an animated switch is running; computeScroll moves pages only while it is set.
     */
    private boolean scrolling = false;

    public ReelsView(Context context) {
        super(context);
        applyScaledPadding();
    }

    public ReelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    private void applyScaledPadding() {
        scroller = new OverScroller(this.getContext());
        pages = new View[3];
        container = new BaseView(getContext());

        // Sized 2000×6000 scaled units, which holds the three 1080-high pages that layoutPages
        // stacks.
        addView(container, (ScreenScaler.scaleSize(2000)), (ScreenScaler.scaleSize(6000)));
    }

    /**
     * Accepts a switch only when more than delayMs has passed since the last accepted one, and
     * then stamps the time; a rejected call leaves the stamp alone. Example with 1000 ms: accepted
     * at 5000, a key at 5600 is rejected, one at 6001 is accepted. Callers check page bounds only
     * after this, so a key at the first or last item still restarts the wait.
     */
    private boolean isTooSoon() {
        if (System.currentTimeMillis() - lastSwitchTime > delayMs) {
            lastSwitchTime = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    private boolean scrollPrevious() {
        if (!isTooSoon()) {
            if (pageIndex <= 0) return false;
            pageIndex--;
            if (animated) {
                lastScrollY = 0;
                if (scrollListener != null) {
                    scrollListener.onScrollStart();
                }
                if (playerView != null) {
                    playerView.setVisibility(View.INVISIBLE);
                }
                refreshView();
                scrolling = true;
                // Moves +1080 over 500 ms; computeScroll adds each step's delta to every page.
                scroller.startScroll(0, 0, 0, ScreenScaler.scaleSize(1080), 500);
            } else {
                // Without animation the pages jump a full screen at once, and checkPosition then
                // recycles them.
                for (View view : pages) {
                    view.setY(view.getY() + ScreenScaler.scaleSize(1080));
                }
                refreshView();
                checkPosition();
            }
            return true;
        }
        return false;
    }

    /**
     * Inflates the same layout three times, one per recycled page, each with a black background.
     */
    public void addPages(int layoutId) {
        topView = TvHelper.inflateView(getContext(), layoutId, null);
        middleView = TvHelper.inflateView(getContext(), layoutId, null);
        bottomView = TvHelper.inflateView(getContext(), layoutId, null);

        topView.setBackgroundColor(Color.BLACK);
        middleView.setBackgroundColor(Color.BLACK);
        bottomView.setBackgroundColor(Color.BLACK);

        pages[0] = topView;
        pages[1] = middleView;
        pages[2] = bottomView;

        for (View page : pages) {
            container.addView(page, -1, -1);
        }
        layoutPages();
    }

    /**
     * Runs when a switch ends. A top page at -1580 or above (design units before scaling) means
     * the view moved forward: the top view wraps to the bottom and is loaded with pageIndex+1
     * unless this is the last item. A bottom page beyond 1500 means it moved back: the bottom view
     * wraps to the top with pageIndex-1. Example with five items: after the second forward switch,
     * at item 2, the pages sit near -2160, -1080, 0, so the top view loads item 3 and moves to
     * 1080. Rotation needs a player view; onScrollEnd is sent whenever a listener is set.
     */
    private void checkPosition() {
        if (playerView != null) {
            playerView.setVisibility(View.INVISIBLE);
            playerView.invalidate();
            scrollListener.onPageReset(playerView, pageIndex);
            if (pages[0] != null) {
                topView = pages[0];
                middleView = pages[1];
                bottomView = pages[2];
                ChannelPlayer.log("checkPisition: " + 1 + " " + pages[0].getY() + " -- " + pages[1].getY() + " -- " + pages[2].getY());
                ChannelPlayer.log("c: " + pageIndex);
                if (scrollListener != null) {
                    if (topView.getY() <= ScreenScaler.scaleSize(-1080 - 500)) {
                        if (pageIndex < pageCount - 1) {
                            scrollListener.loadPage(pages[0], pageIndex + 1);
                        }
                        pages[0] = middleView;
                        pages[1] = bottomView;
                        pages[2] = topView;
                    } else if (bottomView.getY() > ScreenScaler.scaleSize(1080 + 420)) {
                        if (pageIndex > 0) {
                            scrollListener.loadPage(pages[2], pageIndex - 1);
                        }
                        pages[0] = bottomView;
                        pages[1] = topView;
                        pages[2] = middleView;
                    }
                    ChannelPlayer.log("checkPisition: " + 2 + ": " + pages[0].getY() + " -- " + pages[1].getY() + " -- " + pages[2].getY());
                    // The animation stops up to 10 px short, so the pages are snapped to exact
                    // slots one screen above, on and below the viewport.
                    pages[0].setY(ScreenScaler.scaleSize(-1080));
                    pages[1].setY(ScreenScaler.scaleSize(0));
                    pages[2].setY(ScreenScaler.scaleSize(1080));
                    refreshView();
                }
            }
        }
        ChannelPlayer.log("checkPisition: " + 3 + ": " + pages[0].getY() + " -- " + pages[1].getY() + " -- " + pages[2].getY());
        if (scrollListener != null) {
            scrollListener.onScrollEnd();
        }
    }

    /**
     * Initial stack 0, 1080, 2160 (scaled): pages[0] is on screen and the other two are below it,
     * matching item 0 with nothing above.
     */
    private void layoutPages() {
        for (int i = 0; i < pages.length; i++) {
            pages[i].setY(ScreenScaler.scaleSize(1080) * i);
        }
        refreshView();
    }

    /**
     * Scroller Y already applied to the pages. It is reset to 0 before each animated switch so
     * that computeScroll moves pages by deltas.
     */
    int lastScrollY = 0;

    public boolean scrollNext() {
        if (!isTooSoon()) {
            if (pageIndex < pageCount - 1) {
                pageIndex++;
                if (!animated) {
                    for (View v : pages) {
                        v.setY(v.getY() - ScreenScaler.scaleSize(1080));
                        ChannelPlayer.log("checkY: " + v.getY());
                    }
                    checkPosition();
                    refreshView();
                } else {
                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                    if (playerView != null) {
                        playerView.setVisibility(View.INVISIBLE);
                    }
                    lastScrollY = 0;
                    scrolling = true;

                    // Moves -1080 over 500 ms, so the pages slide up toward the next item.
                    scroller.startScroll(0, 0, 0, ScreenScaler.scaleSize(-1080), 500);
                    refreshView();
                }
                return true;
            }
            return false;
        }
        return false;
    }

    private long lastSwitchTime = 0;

    public void onPlayerLoaded() {
        ChannelPlayer.logLine("playerLoaded: " + System.currentTimeMillis() / 1000);
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the item count and current item directly, without moving or reloading any page.
     */
    public void restoreState(int size, int index) {
        this.pageCount = size;
        this.pageIndex = index;
    }

    @Override
    public void computeScroll() {
        // Page movement needs a player view; without one the method returns before reading the
        // scroller.
        if (pages != null) {
            if (playerView == null) return;
            if (scroller.computeScrollOffset()) {
                int currY = scroller.getCurrY();
                ChannelPlayer.log("checkLogScroll: " + currY);
                int remain;
                // Once within 10 px of a full screen, the remaining offset is not applied.
                // checkPosition snaps the pages instead, and scrolling is cleared so later frames
                // from the same scroller change nothing.
                if ((remain = ScreenScaler.scaleSize(1080) - Math.abs(currY)) < 10 && scrolling) {
                    if (pageIndex < pageCount && pageIndex >= 0) {
                        scrolling = false;
                        checkPosition();
                        return;
                    }
                }
                if (scrolling) {
                    for (View view : pages) {
                        // Each page moves by the change since the last frame; for example, currY
                        // -300 then -540 moves the pages by -300 and then by -240.
                        view.setY(view.getY() + (currY - lastScrollY));
                    }
                    lastScrollY = currY;
                    refreshView();
                }
            }
        }
    }

    public View[] getChildViews() {
        return pages;
    }

    public View getPlayerView() {
        return playerView;
    }

    public void setDelay(long delay) {
        this.delayMs = delay;
    }

    public void setOnclickView(OnReelClickListener l) {
        clickListener = l;
    }

    public void setScrollListener(ReelScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        // Loads items 2, 1 and 0 into pages[2], pages[1] and pages[0], matching layoutPages, where
        // pages[0] is on screen. The pages must already exist from addPages.
        scrollListener.loadPage(pages[2], 2);
        scrollListener.loadPage(pages[1], 1);
        scrollListener.loadPage(pages[0], 0);
    }

    public void setViewPlayer(int layoutResId) {
        // Replaces any previous player in the container. The new one sits at Y 0, the on-screen
        // slot, and stays hidden until onPlayerLoaded.
        container.removeView(playerView);
        playerView = TvHelper.inflateView(getContext(), layoutResId, null);
        container.addView(playerView, ScreenScaler.scaleSize(1920), ScreenScaler.scaleSize(1080));
        playerView.setY(0);
        playerView.setVisibility(View.INVISIBLE);
    }

    public interface OnReelClickListener {
        void onItemClick(int index);
    }

    /**
     * loadPage fills a recycled page with the item at the given index; its boolean result is not
     * read in this class.
     */
    public interface ReelScrollListener {
        public void onPageReset(View playerView, int index);

        public boolean loadPage(View view, int index);

        public void onScrollStart();

        public void onScrollEnd();
    }

    @Override
    public boolean onKeyPressed(int keyCode) {
        // Down and Up switch items and Enter reports the current item. A key that is throttled,
        // out of range or has no click listener goes to the superclass handler.
        if (FocusableView.isDownKey(keyCode)) {
            if (scrollNext()) {
                return true;
            }
        } else if (FocusableView.isUpKey(keyCode)) {
            if (scrollPrevious()) {
                return true;
            }
        } else if (FocusableView.isEnterKey(keyCode)) {
            if (clickListener != null) {
                clickListener.onItemClick(pageIndex);
                return true;
            }
        }
        return super.onKeyPressed(keyCode);
    }

}
