/*
 * Shows a banner over the player that slides in from the right edge of the screen, stays for a set
 * time, and slides back out. setData stores the banner JSON and calls showBanner. showBanner logs
 * a show event, reads the timing fields (seconds turned into milliseconds), sizes the image from
 * the given size or from the loaded bitmap, and then calls showPopup. showPopup turns the skip
 * delay into an absolute time and schedules hideRunnable. hidePopup cancels that timer, writes the
 * next allowed show time into the banner JSON and hands the banner to the popup queue. handleKey
 * consumes keys while the banner is visible: Back closes it once the skip time has passed, and OK
 * opens the target.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import res.LayoutIds;
import res.ViewIds;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.AnalyticsTracker;
import app.channel.ChannelPlayer;
import app.player.StatsReporter;

import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseView;
import app.focus.FocusableView;

public class InStreamBannerPopup extends PopupView {
    private BaseImageView imageView;
    private String bannerId, imageUrl;
    /**
     * After showBanner this holds a delay in milliseconds, and showPopup then replaces it with an
     * absolute wall-clock time. Each showPopup call adds the current time to whatever value the
     * field holds at that moment.
     */
    private long skipTime;
    /**
     * This is the display duration in milliseconds, taken from "showTime" in seconds with a
     * default of 5, so 5000 ms.
     */
    private int showTime2;
    private JsonObject target;
    private boolean hasTarget;
    private JsonObject bannerData = null;
    private int width = 0, height = 0;

    /**
     * This value is added to the hide time to give showTimeAt. A missing "replayTime" yields -1 *
     * 1000 = -1000 ms, so showTimeAt then lands one second before the hide.
     */
    private int replayTime = -1;

    private long lastTime = 0, fromTimeline = 0, toTimeline = 0;

    /**
     * This is true only between showPopup and hidePopup, and handleKey consumes keys only while it
     * is set.
     */
    private boolean isVisible = false;

    public InStreamBannerPopup(Context con) {
        super(con);
    }

    private void bindImageView() {
        // content is the view built by createContent, and initViews binds it here.
        imageView = (BaseImageView) content.findViewById(ViewIds.bannerImage);
    }

    private void showBanner() {
        // When no data has been set, the method does nothing: no event is logged and the popup is
        // not shown.
        if (bannerData != null) {
            ChannelPlayer.log("PopupInStreamBanner: " + bannerData);
            Bundle params = new Bundle();
            params.putString("banner_id", bannerData.getString("id"));
            // The name falls back to the id when the JSON has no "title".
            params.putString("banner_name", bannerData.optString("title", bannerData.getString("id")));
            params.putString("platform", TvHelper.getPlatform());
            params.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
            AnalyticsTracker.getInstance().logEventWithParams("show_banner", params);

            bannerId = bannerData.getString("id");
            imageUrl = bannerData.getString("image");
            if (bannerData.has("size")) {
                // If width or height is missing, it takes the scaleSize(0) fallback. Any zero
                // dimension sends control to the bitmap-measuring branch below.
                width = bannerData.getObject("size").optInt("width", ScreenScaler.scaleSize(0));
                height = bannerData.getObject("size").optInt("height", ScreenScaler.scaleSize(0));
            }
            // Values arrive in seconds; for example, skipTime 3 becomes 3000 ms.
            skipTime = bannerData.getLong("skipTime") * 1000L;
            showTime2 = bannerData.optInt("showTime", 5) * 1000;

            fromTimeline = bannerData.getLong("fromTimeline") * 1000L;
            toTimeline = bannerData.getLong("toTimeline") * 1000L;
            replayTime = bannerData.optInt("replayTime", -1) * 1000;

            if (bannerData.has("target")) {
                target = bannerData.getObject("target");
            } else {
                hasTarget = false;
            }
            imageView.setImageCallback(new BaseImageView.ImageCallback() {
                @Override
                public void onImageCleared(BaseImageView img) {
                    ChannelPlayer.log("onImageRemove");
                }

                @Override
                public void onImageLoaded(BaseImageView img) {
                    ChannelPlayer.log("onImageSet");

                }
            });
            // A given size is applied as-is, while the other branch scales the bitmap's pixel size
            // through scaleSize.
            if (width != 0 && height != 0) {
                ChannelPlayer.log("checkSize: 1 " + ScreenScaler.scaleSize(width));
                BaseView.ViewLayoutParams params2 = (BaseView.ViewLayoutParams) imageView.getLayoutParams();
                params2.width = width;
                params2.height = height;
                imageView.setLayoutParams(params2);
                // The image is parked just past the right edge so the slide starts off-screen.
                // Sliding to screenWidth - width lines its right edge up with the screen edge; for
                // example, 1920 - 400 gives x = 1520.
                imageView.setX(ScreenScaler.screenWidth);
                TvHelper.loadImageSimple(ScreenScaler.activity, imageView, imageUrl);

                TvHelper.slideInX(imageView, 300, ScreenScaler.screenWidth - width);
                showPopup();
            } else {
                // Size not given: measure the bitmap first, then slide it in
                TvHelper.loadBitmap(imageUrl, new TvHelper.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap b) {
                        // A null bitmap means showPopup never runs, so no hide timer is scheduled.
                        if (b != null) {
                            ChannelPlayer.log("checkSize: 2 " + ScreenScaler.scaleSize(b.getWidth()));
                            int w = ScreenScaler.scaleSize(b.getWidth());
                            int h = ScreenScaler.scaleSize(b.getHeight());
                            BaseView.ViewLayoutParams params1 = (BaseView.ViewLayoutParams) imageView.getLayoutParams();
                            params1.width = w;
                            params1.height = h;
                            imageView.setLayoutParams(params1);
                            imageView.setX(ScreenScaler.screenWidth);
                            TvHelper.loadImageSimple(ScreenScaler.activity, imageView, imageUrl);
                            TvHelper.slideInX(imageView, 300, ScreenScaler.screenWidth - w);
                            showPopup();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // hidePopup also cancels a pending hide, records showTimeAt and notifies
                        // the queue, all before the bitmap has arrived.
                        hidePopup();
                    }
                });
            }

            // Event code 2 is recorded as soon as showBanner runs, whichever sizing branch is
            // taken. An OK press on the target records code 1.
            StatsReporter.getInstance().recordEvent(2, bannerData.getObject("reportInfo"));
            imageView.setVisibility(VISIBLE);
        }

    }

    @Override
    public BaseView createContent() {
        BaseView view = (BaseView) TvHelper.inflateView(ScreenScaler.activity, LayoutIds.popupInStreamBanner, null);
        return view;
    }

    @Override
    public void hidePopup() {
        ChannelPlayer.log("checkShowBanner: hide ");
        // Removing the pending runnable stops a scheduled hide from firing again after a manual
        // hide.
        ChannelPlayer.getHandler().removeCallbacks(hideRunnable);
        isVisible = false;
        long cur = System.currentTimeMillis();
        // If hidden at time T with replayTime 60000, showTimeAt becomes T + 60000. The queue
        // receives this updated object.
        bannerData.put("showTimeAt", cur + replayTime);
        ChannelPlayer.log("checkShowBanner: hide " + (cur + replayTime) + " -- " + replayTime);
        // The image slides back to x = screenWidth, fully past the right edge.
        TvHelper.slideInX(imageView, 300, ScreenScaler.screenWidth);
        app.player.PopupQueue.getInstance().onBannerHidden(bannerData);
        super.hidePopup();
    }

    @Override
    public void initViews() {
        setBackground(null);
        bindImageView();
    }

    @Override
    public void showPopup() {
        ChannelPlayer.log("checkShowBanner: show " + imageView.getWidth());
        isVisible = true;
        // skipTime becomes the moment from which the banner may be skipped
        skipTime = System.currentTimeMillis() + skipTime;
        // With showTime 5, hideRunnable fires after 5000 ms unless a hide happens first.
        ChannelPlayer.getHandler().postDelayed(hideRunnable, showTime2);
        super.showPopup();
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePopup();
        }
    };

    public void setData(JsonObject data) {
        bannerData = data;
        showBanner();
    }

    @Override
    public boolean handleKey(int i) {
        ChannelPlayer.log("bannerInstreams: " + i + " -- " + target + " -- " + isVisible);
        if (isVisible) {
            if (FocusableView.isUpKey(i) || FocusableView.isDownKey(i)) {
                // consumed without action while the banner is shown
            } else {
                // Keys other than Up and Down reach this test. If it fails, for example Left with
                // a media type other than 1 or 3, the key is consumed by the return true below. If
                // it passes for Left with media type 1, the method returns false and the key goes
                // on.
                if (PlayerActivity.getMediaType() == 3 || PlayerActivity.getMediaType() == 1 ||
                        FocusableView.isBackKey(i) || FocusableView.isOkKey(i)) {
                    if (FocusableView.isBackKey(i)) {
                        // Back closes the banner only once the current time has reached skipTime.
                        // Earlier, it returns false and the Back key is not consumed.
                        if (System.currentTimeMillis() - skipTime >= 0) {
                            hidePopup();
                            return true;
                        }
                        return false;
                    }
                    if (FocusableView.isOkKey(i)) {
                        // OK with no target returns false, so the key passes on.
                        if (target != null) {
                            ChannelPlayer.log("call target " + target);
                            // The order is: open the target, record click code 1, hide, then log
                            // the analytics click.
                            Navigator.openTarget(target);
                            StatsReporter.getInstance().recordEvent(1, bannerData.getObject("reportInfo"));
                            hidePopup();
                            if (bannerData != null) {
                                Bundle params = new Bundle();
                                params.putString("banner_id", bannerData.getString("id"));
                                params.putString("banner_name", bannerData.optString("title", bannerData.getString("id")));
                                params.putString("platform", TvHelper.getPlatform());
                                params.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
                                AnalyticsTracker.getInstance().logEventWithParams("click_banner", params);
                            }
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            }
            return true;
        }
        // While hidden, no key is ever consumed.
        return false;
    }

}
