/*
 * Shows one server-described image banner that slides in at the bottom-right corner, hides itself
 * after a timed delay, and then hands over to the next banner in its chain or to the popup queue.
 * The constructor reads the JSON into fields, converting seconds to milliseconds. attachTo()
 * starts the flow: showImage() opens the popup and loads the image, and the load callback calls
 * showBanner() to animate it in and restart the hide timer. hidePopup() is the single exit for the
 * timer, the back key and the enter key. On that exit it can enqueue a replay copy of the banner.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.focus.FocusableView;
import app.player.PopupQueue;
import app.player.StatsReporter;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseView;

public class BannerPopup extends PopupView {
    public BannerPopup(Context context, JsonObject info) {
        super(context);

        this.info = info;
        ChannelPlayer.log("PopupInStreamBanner: "+this.info);

        adId = info.getString("id");
        imageUrl = info.getString("imageUrl");

        width = info.getObject("size").getInt("width");
        height = info.getObject("size").getInt("height");

        skippable = (info.getInt("skippable") == 1);
        // Seconds from the JSON become milliseconds, so a skipTime of 5 becomes 5000. The same
        // holds for showTime and the two timeline bounds below.
        skipTime = info.getInt("skipTime") * 1000;
        showTime3 = info.getInt("showTime") * 1000;

        timeStart = info.getLong("fromTimeline") * 1000L;
        timeEnd = info.getLong("toTimeline") * 1000L;
        // When replayTime is absent, the -1 default becomes -1000 ms. The replayTime > 0 test in
        // hidePopup() then turns replay off.
        replayTime = info.optInt("replayTime", -1) * 1000;

        if (info.has("target")) {
            target = info.getObject("target");
        }

        ready = false;
    }

    /**
     * Cleared once this banner is hidden or skipped for having no image. A late image-load
     * callback checks it, so the banner never slides in after it has gone.
     */
    private boolean active = true;
    /**
     * Next banner in a chain. hidePopup(), or attachTo() with an empty URL, attaches it to the
     * same parent.
     */
    private BannerPopup next;
    public void setNext(BannerPopup next) {
        this.next = next;
    }

    private JsonObject info;
    private String adId;
    private String imageUrl;
    private int width = 0;
    private int height = 0;
    private JsonObject target = null;
    private long timeStart = 0;
    private long timeEnd = 0;
    private int replayTime = -1;
    /**
     * Wall-clock millisecond time at which a replay copy is due. hidePopup() sets it on the copy;
     * this class never reads it.
     */
    private long replayAt = 0;

    public long getReplayAt() {
        return replayAt;
    }

    public void setReplayAt(long second) {
        replayAt = second;
    }

    public long get_timeEnd() {
        return timeEnd;
    }

    public long get_timeStart() {
        return timeStart;
    }

    public void set_timeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void set_timeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    /**
     * When null, the PopupView's own showPopup() and hidePopup() are used. Otherwise the banner is
     * added to and removed from this group directly.
     */
    private ViewGroup parent = null;
    public void setParentView(ViewGroup parent) {
        this.parent = parent;
    }

    private BaseView container;
    private BaseImageView imageView;

    @Override
    public BaseView createContent() {
        container = new BaseView(getContext());
        return container;
    }

    @Override
    public void initViews() {
        setBackgroundColor(0);

        imageView = new BaseImageView(getContext());
        imageView.setVisibility(View.INVISIBLE);
    }

    private long shownAt = 0;

    @Override
    public void showPopup() {
        ChannelPlayer.log("Show banner");
        // Recorded so that a replay copy is due replayTime after this showing began.
        shownAt = System.currentTimeMillis();

        if (parent == null) {
            super.showPopup();
        }
        else {
            parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hidePopup();
        }
    };

    @Override
    public void hidePopup() {
        if (parent == null) {
            super.hidePopup();
        }
        else {
            parent.removeView(BannerPopup.this);
        }
        // Drops any pending auto-hide, so a hide by key press is not followed by a second
        // hidePopup() from the timer.
        ChannelPlayer.getHandler().removeCallbacks(hideTask);
        PopupQueue.getInstance().onBannerHidden(info);
        active = false;

        // The next banner goes into the same parent this one just left. That parent now has no
        // child from this banner, so the attachTo() child-count guard lets it through.
        if (next != null) next.attachTo(parent);

        if (replayTime > 0) {
            ChannelPlayer.log("check replayTime add wait "+System.currentTimeMillis()+" \n" +
                    " timeEnd "+timeEnd + "\n timeStart: "+timeStart);

            // queue a fresh copy of this banner, due replayTime after this one was shown
            final BannerPopup copy = new BannerPopup(getContext(), info);
            copy.setParentView(parent);
            // Example: shown at 1,000,000 ms with a replayTime of 30000 gives a replayAt of
            // 1,030,000.
            copy.replayAt = shownAt + replayTime;
            // With no timeline bounds the copy is always queued. Otherwise it is queued only when
            // its replayAt is not later than timeEnd.
            if (timeEnd <= 0 && timeStart <= 0) {
                PopupQueue.getInstance().enqueue(copy);
            }
            else {
                if (copy.replayAt <= timeEnd)
                    PopupQueue.getInstance().enqueue(copy);

            }


        }
        else if (next == null) {
            PopupQueue.getInstance().scheduleNext();
        }
    }

    /**
     * shown enables key handling. ready turns true 300 ms after the slide-in starts, and only then
     * does enter open the target.
     */
    private boolean shown = false;
    private boolean ready;
    private long shownTime = 0;

    private int skipTime;
    private boolean skippable;
    private int showTime3;

    public void attachTo(ViewGroup parent) {
        // A parent that already holds any child is left untouched, so one banner at a time
        // occupies a given parent.
        if (parent != null && parent.getChildCount() > 0) return;

        this.parent = parent;

        if (imageUrl.length() > 0) {
            showImage(imageUrl, width, height);
        }
        else {
            active = false;
            if (next != null) next.attachTo(this.parent);
        }
    }

    public void reattach() {
        attachTo(parent);
    }

    private void showImage(String url, int width, int height) {
        showPopup();

        ChannelPlayer.log("show banner image "+url);

        this.width = ScreenScaler.scaleSize(width);
        this.height = ScreenScaler.scaleSize(height);

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(imageView, this.width, this.height);

        imageView.setImageCallback(new BaseImageView.ImageCallback() {
            @Override
            public void onImageCleared(BaseImageView imageView) { ChannelPlayer.log("onImageRemove");
            }

            @Override
            public void onImageSet(BaseImageView imageView) {
                ChannelPlayer.log("onImageSet");
                if (active) showBanner();
            }
        });

        TvHelper.loadImage(getContext(), imageView, url);

        // Fallback hide in case the image never loads. showBanner() reposts it, so the full
        // showTime counts from the moment the banner becomes visible.
        ChannelPlayer.getHandler().postDelayed(hideTask, showTime3);
    }

    private void showBanner() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 300);

        shown = true;
        shownTime = System.currentTimeMillis();

        ChannelPlayer.getHandler().removeCallbacks(hideTask);
        ChannelPlayer.getHandler().postDelayed(hideTask, showTime3);

        // The image starts just past the right edge, with its bottom on the screen bottom. It then
        // slides left over 300 ms until its right edge meets the screen edge, using the scaled
        // width and height set in showImage().
        imageView.setX(ScreenScaler.screenWidth);
        imageView.setY(ScreenScaler.screenHeight - height);
        imageView.setVisibility(View.VISIBLE);

        TvHelper.slideInX(imageView, 300, ScreenScaler.screenWidth - width);

        PopupQueue.getInstance().onBannerShown(adId);
        StatsReporter.getInstance().recordEvent(2, info.getObject("reportInfo"));
    }

    /**
     * Returns true only when it hides the banner. A back key on a non-skippable banner, or before
     * skipTime has passed, is left unhandled. An enter key before the ready delay or with no
     * target is also left unhandled.
     */
    @Override
    public boolean handleKey(int keyCode) {
        if (shown) {
            if (FocusableView.isBackKey(keyCode)) {
                if (!skippable) return false;

                if (System.currentTimeMillis() - shownTime > skipTime) {
                    hidePopup();
                    return true;
                }
            }

            if (FocusableView.isEnterKey(keyCode)) {
                if (target != null && ready) {
                    ChannelPlayer.log("call target "+target.toString());
                    Navigator.openTarget(target);

                    StatsReporter.getInstance().recordEvent(1, info.getObject("reportInfo"));
                    hidePopup();

                    return true;
                }
            }
        }

        return false;
    }
}
