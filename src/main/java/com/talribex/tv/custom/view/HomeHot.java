/*
 * Shows a horizontal carousel of spotlight cards built from a JSON array. setData makes one
 * SpotlightItemView per entry, repeating entries until there are at least five, then moveTo
 * selects a card and starts pageScroller, whose X counts thousandths of a card. On each
 * computeScroll frame, updatePositions turns that X into scales and positions for the five cards
 * around the selection and hides the rest. scaleScroller separately grows or shrinks the selected
 * card's inner views on focus gain and loss. A handler reposts nextRunnable so the carousel
 * advances on a timer until detach, and keys, flings and confirm scroll or open the current card.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.AnalyticsTracker;
import app.channel.ChannelPlayer;
import app.player.StatsReporter;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.focus.FocusableView;

public class HomeHot extends BaseView {

    /**
     * Applied last to every card's own scale in updatePositions, and already folded into itemWidth
     * and imageHeight, so layout divides by it to recover the undecayed width.
     */
    private static float scaleDecay = 0.949f;

    /**
     * Scale of the neighbour cards and the lower bound of the selected card's inner scale;
     * updatePositions also uses 1 - sideScale (0.051) as the shrink step.
     */
    private static float sideScale = 0.949f;
    /**
     * Milliseconds between automatic advances (5000), doubled to 10000 by scrollNext and
     * scrollPrev when auto roll is off.
     */
    private static int rotateDelay = 5 * 1000;
    /**
     * Ease-out quintic curve 1 + (t - 1)^5: t = 0 gives 0, t = 0.5 gives 0.96875 and t = 1 gives
     * 1, so most of a slide happens early.
     */
    private static final Interpolator easeOutQuint = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            float t2 = t - 1.0f;
            return (t2 * t2 * t2 * t2 * t2) + 1.0f;
        }
    };
    /**
     * Card slot width after scaleDecay, truncated to int; it drives the horizontal spacing between
     * cards and the requested image size.
     */
    private static int itemWidth = (int) (ScreenScaler.scaleSize(914) * scaleDecay);
    private static int imageHeight = (int) (ScreenScaler.scaleSize(457) * scaleDecay);
    private static int cardWidth = ScreenScaler.scaleSize(904);
    private static int cardHeight = ScreenScaler.scaleSize(452);

    private Scroller pageScroller, scaleScroller;
    /**
     * Read once when the view is built, so a later change to TvHelper.lowMemory does not affect
     * this instance.
     */
    private boolean hasEnoughMemory = !TvHelper.lowMemory;
    /**
     * -1 means no card is selected yet; the focus, attach and click paths check it before indexing
     * items.
     */
    private int currentIndex = -1;
    private Vector<SpotlightItemView> items = new Vector<SpotlightItemView>();
    private Handler handler = new Handler();
    /**
     * scrollNext reposts this runnable before moving, so a single post keeps rotation going until
     * the callbacks are removed.
     */
    private Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            scrollNext();
        }
    };

    public HomeHot(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyScaledPadding();
    }

    public HomeHot(Context context)
    {
        super(context);

        applyScaledPadding();
    }

    /**
     * Shared constructor setup: makes the view focusable and clickable and creates both scrollers
     * with the ease-out curve, which every later scroll and focus change needs.
     */
    private void applyScaledPadding() {
        focusable = true;
        setClickEnable(true);

        pageScroller = new Scroller(getContext(), easeOutQuint);
        scaleScroller = new Scroller(getContext(), easeOutQuint);
    }

    /**
     * Auto roll (full scaling and overlay, 5 s steps) is on only on devices with enough memory.
     */
    private boolean enableAutoRoll() {
        return hasEnoughMemory;
    }

    /**
     * Bounds check covers an empty list and the -1 "no selection" state before delegating to the
     * card.
     */
    private void clickCurrentItem() {
        if (currentIndex >= 0 && currentIndex < items.size()) {
            items.get(currentIndex % items.size()).onSpotlightClick();
        }
    }

    /**
     * scaleScroller X runs between 0 and 1000 and maps to an inner scale from sideScale up to 1;
     * e.g. X = 500 gives 0.949 + 0.051 * 0.5 = 0.9745 for the selected card, while every other
     * card's inner views go back to 1.
     */
    private void updateScaleAnimation() {
        float scale = scaleScroller.getCurrX() / 1000.0f;

        for (int i = 0; i < items.size(); i++) {
            if (i == currentIndex) {
                items.get(i).setScale(sideScale + (1 - sideScale) * scale);
            } else {
                items.get(i).setScale(1);
            }
        }
    }

    /**
     * Converts pageScroller X into a fractional card index; the loop wraps values at or past the
     * end, e.g. with 6 items X = 6000 becomes index 0, the target of a wrap from the last card to
     * the first.
     */
    private void updatePositions() {
        float index = pageScroller.getCurrX() / 1000.0f;

        while (index >= items.size()) {
            index -= items.size();
        }

        // E.g. 6 items and index 5.5 give indexInt 5, prev 4, next 0, subPrev 3, subNext 1 and
        // residual 0.5; neighbours wrap around both ends.
        int indexInt = (int) index;
        int prevIndex = indexInt - 1 >= 0 ? indexInt - 1 : items.size() - 1;
        int nextIndex = indexInt + 1 < items.size() ? indexInt + 1 : 0;
        int subPrevIndex = prevIndex - 1 >= 0 ? prevIndex - 1 : items.size() - 1;
        int subNextIndex = nextIndex + 1 < items.size() ? nextIndex + 1 : 0;
        float residual = index - indexInt;

        float sideDecay = 1 - sideScale;

        // Only the current card and two on each side stay visible; hideItem also clears the image
        // of every other card.
        for (int i = 0; i < items.size(); i++) {
            if (i == prevIndex || i == nextIndex || i == indexInt || i == subPrevIndex || i == subNextIndex) {
                items.get(i).showItem();
            } else {
                items.get(i).hideItem();
            }
        }

        //item goc
        items.get(indexInt).setScaleX(((1 - residual * sideDecay) * 1));
        items.get(indexInt).setScaleY(((1 - residual * sideDecay) * 1));

        // item ben trai
        items.get(prevIndex).setScaleX(sideScale * 1);
        items.get(prevIndex).setScaleY(sideScale * 1);

        // item ben phai
        items.get(nextIndex).setScaleX((sideScale + 1 - items.get(indexInt).getScaleX()) * 1);
        items.get(nextIndex).setScaleY((sideScale + 1 - items.get(indexInt).getScaleY()) * 1);

        items.get(subPrevIndex).setScaleX(sideScale * 1);
        items.get(subPrevIndex).setScaleY(sideScale * 1);

        items.get(subNextIndex).setScaleX(sideScale * 1);
        items.get(subNextIndex).setScaleY(sideScale * 1);

        // Every card's scale is multiplied by scaleDecay only after the relative scales are set,
        // so the next-card formula above works on undecayed values.
        for (int i = 0; i < items.size(); i++) {

            items.get(i).setScaleX(items.get(i).getScaleX() * scaleDecay);
            items.get(i).setScaleY(items.get(i).getScaleY() * scaleDecay);
        }

        // Without auto roll, each visible card's inner views are set to sideScale² divided by the
        // card's own scale, so their combined scale stays fixed at about 0.9006 and the growth
        // effect is cancelled.
        if (!enableAutoRoll()) {
            items.get(indexInt).setScale(1 * sideScale * sideScale / items.get(indexInt).getScaleX());

            items.get(prevIndex).setScale(1 * sideScale * sideScale / items.get(prevIndex).getScaleX());

            items.get(nextIndex).setScale(1 * sideScale * sideScale / items.get(nextIndex).getScaleX());

            items.get(subPrevIndex).setScale(1 * sideScale * sideScale / items.get(subPrevIndex).getScaleX());

            items.get(subNextIndex).setScale(1 * sideScale * sideScale / items.get(subNextIndex).getScaleX());
        }

        // Centres the current card on the 1920-unit-wide design width and moves it left by the
        // scroll fraction; previous cards sit at fixed steps of itemWidth * sideScale further
        // left.
        int offset = (int) ((ScreenScaler.scaleSize(1920) - itemWidth) / 2 - (residual * itemWidth) * sideScale);
        layoutItem(indexInt, offset);
        layoutItem(prevIndex, (int) (offset - itemWidth * sideScale));
        layoutItem(subPrevIndex, (int) (offset - itemWidth * 2 * sideScale));
        // The next card's offset uses the current card's scale divided by scaleDecay, so it
        // follows the current card's shrinking width; this is why scales must be set before any
        // layoutItem call.
        offset = (int) (offset + itemWidth * items.get(indexInt).getScaleX() / scaleDecay);
        layoutItem(nextIndex, offset);
        layoutItem(subNextIndex, (int) (offset + itemWidth * items.get(nextIndex).getScaleX() / scaleDecay));
    }

    /**
     * Sets the card's X from its slot offset plus half of its scaled slot width, minus half of the
     * decayed card width, using the scaleX set just before.
     */
    private void layoutItem(int index, int offset) {
        float scale = items.get(index).getScaleX();

        items.get(index).setX(offset + (itemWidth / 2) * scale - (cardWidth * scaleDecay) / 2.0f);
    }

    @Override
    public void onFocusLost() {
        if (currentIndex >= 0) {
            items.get(currentIndex).hideOverlay();
        }

        // Animates the inner scale from 1000 back to 0 over 300 ms, which updateScaleAnimation
        // turns into a shrink to sideScale.
        scaleScroller.startScroll(1000, 0, -1000, 0, 300);
        refreshView();

        super.onFocusLost();
    }

    /**
     * Rescheduling comes first, so a manual step restarts the timer; with no items, moveTo(0)
     * returns at its bounds check but the timer still runs.
     */
    private void scrollNext() {
        handler.removeCallbacks(nextRunnable);
        handler.postDelayed(nextRunnable, enableAutoRoll() ? rotateDelay : rotateDelay * 2);

        int newIndex = currentIndex + 1;

        if (newIndex >= items.size()) {
            moveTo(0, true);
        } else {
            moveTo(newIndex, true);
        }
    }

    /**
     * Stepping back from card 0 wraps to the last card.
     */
    private void scrollPrev() {
        handler.removeCallbacks(nextRunnable);
        handler.postDelayed(nextRunnable, enableAutoRoll() ? rotateDelay : rotateDelay * 2);

        int newIndex = currentIndex - 1;

        if (newIndex < 0) {
            moveTo(items.size() - 1, true);
        } else {
            moveTo(newIndex, true);
        }
    }

    /**
     * Selects a card without animation; moveTo ignores the call when position already equals
     * currentIndex.
     */
    public void jumpTo(int position) {
        moveTo(position, false);
    }

    /**
     * Returns without change for out-of-range positions or the current index, so callers that must
     * force a reselect reset currentIndex first, as setData does.
     */
    public void moveTo(int position, boolean scrollEffect) {
        if (position < 0 || position >= items.size() || currentIndex == position) {
            return;
        }

        int oldIndex = currentIndex;

        currentIndex = position;

        // Draws the selected card above its overlapping neighbours.
        items.get(currentIndex).bringToFront();

        if (enableAutoRoll()) {
            items.get(currentIndex).showOverlay();
        } else {
            items.get(currentIndex).hideOverlay();
        }

        if (oldIndex >= 0 && oldIndex < items.size()) {
            items.get(oldIndex).hideOverlay();
        }

        for (int i = 0; i < items.size(); i++) {
            if (i == currentIndex) {
                items.get(i).showFrame();
            } else {
                items.get(i).hideFrame();
            }
        }

        // Stops any slide in progress so the new one starts from the given position rather than
        // mid-animation.
        pageScroller.abortAnimation();

        if (scrollEffect) {
            // Wraps are forced to a one-card step: going from the last card to 0 runs X from
            // (size-1)*1000 up to size*1000, which updatePositions wraps to card 0; other moves
            // slide by the index difference, e.g. 2 to 4 is +2000 over 500 ms.
            int from = (oldIndex) * 1000;
            int dx = (currentIndex - oldIndex) * 1000;

            if (currentIndex == 0 && oldIndex == items.size() - 1) {
                dx = 1000;
            } else if (currentIndex == items.size() - 1 && oldIndex == 0) {
                dx = -1000;
                from = items.size() * 1000 - 1;
            }

            pageScroller.startScroll(from, 0, dx, currentIndex - oldIndex, 500);

            refreshView();
        } else {
            // Without the effect, the scroller is set to the new card with zero duration and
            // positions are laid out at once instead of in computeScroll.
            pageScroller.startScroll(currentIndex * 1000, 0, 0, 1, 0);

            updatePositions();
        }
    }

    /**
     * Each frame advances whichever scrollers are still running and relays out; the two run
     * independently, so sliding and focus scaling can overlap.
     */
    @Override
    public void computeScroll() {
        if (!pageScroller.isFinished() && pageScroller.computeScrollOffset()) {
            updatePositions();
            refreshView();
        }

        if (!scaleScroller.isFinished() && scaleScroller.computeScrollOffset()) {
            updateScaleAnimation();
            refreshView();
        }

        super.computeScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restarts rotation on reattach only when data has been set; onDetachedFromWindow removes
        // the pending runnable, so the timer stops while detached.
        if (currentIndex >= 0) {
            handler.removeCallbacks(nextRunnable);
            handler.postDelayed(nextRunnable, rotateDelay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(nextRunnable);

        super.onDetachedFromWindow();
    }

    /**
     * Restarts the rotation timer and shows the overlay even when auto roll is off, then grows the
     * selected card's inner views from sideScale to 1 over 300 ms.
     */
    @Override
    public boolean onFocusGained() {
        if (currentIndex >= 0) {
            jumpTo(currentIndex);

            handler.removeCallbacks(nextRunnable);
            handler.postDelayed(nextRunnable, rotateDelay);

            items.get(currentIndex).showOverlay();
        }

        scaleScroller.startScroll(0, 0, 1000, 0, 300);
        refreshView();

        return super.onFocusGained();
    }

    /**
     * Only the order of the two x coordinates is used, not the velocity; without auto roll the
     * fling is not consumed and returns false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (enableAutoRoll()) {
            if (e1.getX() < e2.getX()) {
                scrollPrev();
            } else {
                scrollNext();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty data returns early and keeps the current cards; otherwise every old card is removed
     * from the view and the list before rebuilding.
     */
    public void setData(JsonObject data) {
        ChannelPlayer.log("setDataViewHot: " + data);
        if (data.length() == 0) return;

        // Resetting to -1 lets the moveTo(0, false) below run even when card 0 was already
        // selected.
        currentIndex = -1;

        for (int i = 0; i < items.size(); i++) {
            removeView(items.get(i));
        }

        items.clear();

        int itemCount = data.length();

        // Pads short lists to a multiple of the data length that is at least five, so all five
        // visible slots get distinct views: 1 entry gives 5, 2 give 6, 3 give 6 and 4 give 8.
        if (itemCount < 5) {
            itemCount = itemCount * (int) Math.ceil(5.0f / itemCount);
        }

        for (int i = 0; i < itemCount; i++) {
            SpotlightItemView itemView = new SpotlightItemView(getContext());

            addView(itemView, cardWidth, cardHeight);
            items.add(itemView);

            // Cards wrap over the data with i % length, start hidden and start at scaleDecay until
            // updatePositions lays them out.
            itemView.bindData(data.getItem(i % data.length()), i % data.length());
            itemView.hideItem();
            itemView.setScaleX(scaleDecay);
            itemView.setScaleY(scaleDecay);
        }

        moveTo(0, false);

        handler.removeCallbacks(nextRunnable);
        handler.postDelayed(nextRunnable, rotateDelay);
    }

    @Override
    protected void onConfirm(int focusArea, int position) {
        clickCurrentItem();
    }

    /**
     * Handled only while focused; left and right need more than one card, and select needs at
     * least one; anything else goes to the base class.
     */
    @Override
    public boolean onKeyDown(final int keyCode) {
        ChannelPlayer.log("onKeyDown check: hotview " + keyCode );
        if (focused) {
            ChannelPlayer.log("onKeyDown check: hotview _isFocused" + keyCode );
            if (items.size() > 1) {
                if (FocusableView.isRightKey(keyCode)) {
                    scrollNext();
                    return true;
                } else if (FocusableView.isLeftKey(keyCode)) {
                    scrollPrev();
                    return true;
                }
            }

            if (items.size() > 0 && FocusableView.isSelectKey(keyCode)) {
                clickCurrentItem();
                return true;
            }
        }

        return super.onKeyDown(keyCode);
    }




    /**
     * One carousel card inflated from the homeHotItem layout; the carousel drives its visibility,
     * overlay, frame and inner scale, while bindData fills labels and remaining time from its JSON
     * entry.
     */
    class SpotlightItemView extends BaseView {
        int[] colorIds = new int[]{DrawableIds.spotlightColor1, DrawableIds.spotlightColor2, DrawableIds.spotlightColor3, DrawableIds.spotlightColor4, DrawableIds.spotlightColor5, DrawableIds.spotlightColor6};
        int index = -1;
        boolean loaded = false;
        /**
         * Shows the placeholder when no image has arrived within 3 s of a bind or clear;
         * onImageSet cancels it and hides the placeholder.
         */
        final  Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                findViewById(ViewIds.imagePlaceholder).setVisibility(VISIBLE);
            }
        };
        private JsonObject data;
        boolean imageBound = false;
        boolean initialized = false;

        public SpotlightItemView(Context context) {
            super(context);
            applyScaledPadding();
        }

        private void applyScaledPadding() {

            TvHelper.inflateView(getContext(), LayoutIds.homeHotItem, this);
        }

        /**
         * The image callback and the first 3 s placeholder timer are set up only once per card,
         * but the image load is requested each time the card is shown, at itemWidth by
         * imageHeight.
         */
        private void bindImage() {
            BaseImageView imageView = (BaseImageView) findViewById(ViewIds.spotlightImage);

            if (!imageBound) {
                ChannelPlayer.getHandler().postDelayed(hideRunnable, 3000);

                imageView.setImageCallback(new BaseImageView.ImageCallback() {
                    @Override
                    public void onImageCleared(BaseImageView view) {
                        ChannelPlayer.getHandler().removeCallbacks(hideRunnable);
                        ChannelPlayer.getHandler().postDelayed(hideRunnable, 3000);
                    }

                    @Override
                    public void onImageSet(BaseImageView view) {
                        ChannelPlayer.getHandler().removeCallbacks(hideRunnable);
                        findViewById(ViewIds.imagePlaceholder).setVisibility(GONE);
                    }
                });
                imageBound = true;
            }

            if (data.has("image")) {
                TvHelper.loadImageResized(getContext(), imageView, data.getString("image"), itemWidth, imageHeight);
            }
        }

        /**
         * Labels are shown only when non-empty and otherwise made invisible; having any labels
         * object also hides the frame.
         */
        private void bindData(JsonObject data, int index) {
            this.data = data;

            if (this.data.has("labels")) {
                JsonObject labels = this.data.getObject("labels");
                JsonObject leftLabel = labels.getObject("left");
                JsonObject rightLabel = labels.getObject("right");

                if (leftLabel != null && leftLabel.length() > 0) {
                    ((LabelSpotlightView) findViewById(ViewIds.labelLeft)).setData(leftLabel, 1);
                } else {
                    findViewById(ViewIds.labelLeft).setVisibility(View.INVISIBLE);
                }

                if (rightLabel != null && rightLabel.length() > 0) {
                    ((LabelSpotlightView) findViewById(ViewIds.labelRight)).setData(rightLabel, 2);
                } else {
                    findViewById(ViewIds.labelRight).setVisibility(View.INVISIBLE);
                }

                findViewById(ViewIds.spotlightFrame).setVisibility(INVISIBLE);
            }

            if (this.data.has("target")) {
                JsonObject target = this.data.getObject("target");

                if (target.has("target")) {
                    if (this.data.has("remain")) {
                        int remainTime = this.data.getInt("remain");
                        int targetId = target.getInt("target");
                        // remain is in seconds and is split into hours and minutes: 3725 gives 1 h
                        // 2 min, 3600 gives 1 h only, and 45 gives 0 h 0 min with an empty text.
                        int remainHour = remainTime / 3600;
                        int remainMin = (remainTime - remainHour * 60 * 60) / 60;
                        String remainTimeText = "";

                        if (remainHour == 0) {
                            if (remainMin > 0) {
                                remainTimeText = TvHelper.getStringRes(StringIds.remainPrefix) + remainMin + TvHelper.getStringRes(StringIds.minuteUnit);
                            }
                        } else {
                            if (remainMin > 0) {
                                remainTimeText = TvHelper.getStringRes(StringIds.remainPrefix) + remainHour + TvHelper.getStringRes(StringIds.hourUnit) + remainMin + TvHelper.getStringRes(StringIds.minuteUnit);
                            } else {
                                remainTimeText = TvHelper.getStringRes(StringIds.remainPrefix) + remainHour + TvHelper.getStringRes(StringIds.hourUnit);
                            }
                        }

                        // The remaining-time box is shown only for these target values; any other
                        // target, or a missing remain value, hides it.
                        if (targetId == 3 || targetId == 1 || targetId == 6 || targetId == 13) {
                            findViewById(ViewIds.remainLayout).setVisibility(VISIBLE);

                            // Under 60 seconds, the box switches to the under-a-minute string and
                            // shows the icon; otherwise it shows the computed text and hides the
                            // icon.
                            if (remainTime >= 60) {

                                if (remainTimeText.length() > 0) {
                                    ((BaseTextView) findViewById(ViewIds.remainText)).setText(remainTimeText);

                                    ((BaseImageView) findViewById(ViewIds.remainIcon)).setVisibility(GONE);
                                } else {
                                    ((BaseTextView) findViewById(ViewIds.remainText)).setVisibility(GONE);
                                }
                            } else {
                                ((BaseTextView) findViewById(ViewIds.remainText)).setText(TvHelper.getStringRes(StringIds.remainUnderMinute));
                                ((BaseImageView) findViewById(ViewIds.remainIcon)).setVisibility(VISIBLE);
                                ((BaseImageView) findViewById(ViewIds.remainIcon)).setBackgroundResource(DrawableIds.remainIconBackground);
                            }

                            findViewById(ViewIds.remainLayout).setBackgroundResource(DrawableIds.remainLayoutBackground);
                        } else {
                            findViewById(ViewIds.remainLayout).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        findViewById(ViewIds.remainLayout).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Cancels the pending placeholder timer and drops the bitmap, so hidden cards do not keep
         * their images.
         */
        private void clearImage() {
            ChannelPlayer.getHandler().removeCallbacks(hideRunnable);
            ((ImageView) findViewById(ViewIds.spotlightImage)).setImageBitmap(null);
        }

        /**
         * Sends a Home_Click analytics event with clickType spotlight, then records a stats event
         * using the entry's reportInfo.
         */
        public void onSpotlightClick() {
            ChannelPlayer.log("onClickSpotLight " + data );

            Bundle params = new Bundle();
            params.putString("clickType", "spotlight");
            AnalyticsTracker.getInstance().logEventWithParams("Home_Click", params);

            StatsReporter.getInstance().recordEvent(1, data.getObject("reportInfo"));

            // run() executes at once on the calling thread rather than being posted.
            // openHotContent is reached even when data is null.
            new Runnable() {
                @Override
                public void run() {
                    if (data != null) {
                        Bundle params = new Bundle();

                        params.putString("spotlight_id", data.getString("id"));
                        params.putString("spotlight_name", data.optString("title", data.getString("id")));
                        params.putString("platform", TvHelper.getPlatform());
                        params.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));

                        AnalyticsTracker.getInstance().logEventWithParams("click_spotlight", params);
                    }
                    ChannelPlayer.openHotContent(data);
                }
            }.run();
        }

        /**
         * Used by updatePositions for cards outside the visible five.
         */
        public void hideItem() {
            setVisibility(GONE);
            clearImage();
        }

        public void hideOverlay() {
            findViewById(ViewIds.spotlightOverlay).setVisibility(INVISIBLE);
        }

        public void hideFrame() {
            findViewById(ViewIds.spotlightFrame).setVisibility(INVISIBLE);
        }

        /**
         * Scales only the four inner views, never the card itself, whose scale updatePositions
         * sets; updateScaleAnimation and the no-auto-roll path use this.
         */
        public void setScale(float value) {
            findViewById(ViewIds.spotlightImage).setScaleX(value);

            findViewById(ViewIds.spotlightImage).setScaleY(value);
            findViewById(ViewIds.spotlightOverlay).setScaleX(value);

            findViewById(ViewIds.spotlightOverlay).setScaleY(value);
            findViewById(ViewIds.imagePlaceholder).setScaleX(value);

            findViewById(ViewIds.imagePlaceholder).setScaleY(value);
            findViewById(ViewIds.spotlightFrame).setScaleX(value);

            findViewById(ViewIds.spotlightFrame).setScaleY(value);
        }

        /**
         * updatePositions calls this for each visible card on every layout pass; each call
         * requests the image and sends a show_spotlight event when data is set.
         */
        public void showItem() {
            setVisibility(VISIBLE);
            bindImage();

            if (this.data != null) {
                Bundle params = new Bundle();

                params.putString("spotlight_id", data.getString("id"));
                params.putString("spotlight_name", data.optString("title", data.getString("id")));
                params.putString("platform", TvHelper.getPlatform());
                params.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));

                AnalyticsTracker.getInstance().logEventWithParams("show_spotlight", params);
            }
        }

        public void showOverlay() {
            findViewById(ViewIds.spotlightOverlay).setVisibility(VISIBLE);
        }

        public void showFrame() {
            findViewById(ViewIds.spotlightFrame).setVisibility(VISIBLE);
        }
    }

}
