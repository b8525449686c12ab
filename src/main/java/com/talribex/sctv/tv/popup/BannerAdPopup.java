/*
 * Shows a banner popup described by a JSON object. When position is 2 it fills a side layout with
 * a title, image and label buttons and shows it at once. Any other position plays video through
 * ExoPlayer: either an HLS stream, or a VAST ad loaded by the IMA extension over a bundled local
 * clip. setData stores the JSON and runs showBanner, which lays out the views and calls
 * initPlayer. The first ready state then shows the popup and starts the countdown and skip timer,
 * while playback end, a player error, ALL_ADS_COMPLETED or a 10-second timeout call hidePopup. The
 * canSkip flag is shared with SkipTimer and SkipKeyListener and decides whether Back and Select
 * may close the popup.
 */
package com.talribex.sctv.tv.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.AnalyticsTracker;
import app.channel.ChannelPlayer;
import app.channel.PlaylistFingerprint;
import app.focus.FocusListener;
import app.focus.FocusableView;
import app.launcher.ButtonDrawables;
import app.player.StatsReporter;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.talribex.sctv.tv.HomeActivity;
import com.talribex.sctv.tv.PlaybackEventLogger;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.altevel.drm.SigmaDataSourceFactory;
import com.altevel.drm.SigmaHelper;
import com.altevel.player.HlsMediaSource;
import com.altevel.player.playlist.DefaultHlsPlaylistParserFactory;
import com.altevel.player.playlist.HlsPlaylistParser;

import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

public class BannerAdPopup extends PopupView implements View.OnClickListener {
    /**
     * Holds the same ImaAdsLoader instance as mAdsLoader. It is package-visible so SkipKeyListener
     * can call stopAd, and hidePopup clears it together with mAdsLoader.
     */
    ImaAdsLoader mAdsManager;
    /**
     * Built at most once per popup in createAdMediaSource; a non-null value means the existing
     * loader is reused and only the player is attached again.
     */
    private AdsLoader mAdsLoader;
    /**
     * Created in initPlayer and handed to ExtractorMediaSource along with mEventLogger, so it must
     * exist before buildMediaSource makes a non-HLS source.
     */
    private Handler handler;
    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private ImaSdkSettings mSdkSettings;
    /**
     * Package-visible so SkipTimer can reach the IMA ad display container.
     */
    ImaSdkFactory mSdkFactory;
    /**
     * Both the HLS and the extractor sources read this factory, so initPlayer assigns it before
     * any media source is built.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private PlaybackEventLogger mEventLogger;
    /**
     * The banner JSON. It is null until setData, and the click handlers and hasValidTarget read it
     * later.
     */
    private JsonObject data = null;
    /**
     * Only the value 2 selects the side layout; every other value selects the video layout.
     */
    private int position = 0;
    private PlayerView playerView;
    /**
     * These three views are looked up only in the video branch of showBanner, so they stay null
     * for a side-layout banner.
     */
    TVBaseButton actionButton;
    TVBaseButton skipButton;
    BaseTextView countdownText;
    /**
     * While this is false, handleKey swallows Back. It goes false during a non-VAST skip delay and
     * for every VAST ad, and becomes true when skipTimer finishes or when SkipTimer finishes on
     * the last ad of a pod.
     */
    boolean canSkip = true;
    /**
     * The drawable for unfocused or still-locked buttons: the large variant in the framed layout
     * (showType 2), the normal one otherwise.
     */
    private int buttonBackground = DrawableIds.buttonBgNormal;
    /**
     * Skip delay in seconds, read from the "skipTime" key; it stays 0 when the key is absent.
     */
    int skipTime = 0;
    /**
     * hidePopup sets this to true and initPlayer resets it to false. The ready handler checks it
     * after calling show or hide, so a popup that was just hidden does not start its countdown.
     */
    private boolean closed = false;
    /**
     * Posted as a 10-second timeout in initPlayer. It is removed on the first ready state and in
     * hidePopup.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePopup();
        }
    };
    /**
     * Shows the remaining play time and reposts itself once a second through postCountdown. It
     * stops when countdownText or player is null, or when hidePopup removes it.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if(countdownText != null && player != null) {
                // Remaining milliseconds, for example 95,000 total minus 20,000 played gives
                // 75,000.
                long duration = player.getDuration() - player.getCurrentPosition();
                ChannelPlayer.log("getDuration " + duration);
                // 75,000 ms becomes 75 s, which gives hours 0, minutes 1, seconds 15 and the text
                // "01:15".
                duration = duration/1000;
                long hours = duration / 3600;
                long minutes = (duration - hours*3600)/60;
                long seconds = (duration - hours*3600 - minutes*60);
                String durationText = "";
                if(hours != 0) {
                    durationText = hours + "";
                }
                else {
                    durationText = String.format("%02d", minutes) + ":" +String.format("%02d", seconds);
                }
                countdownText.setText(durationText);
                postCountdown();
            }
        }
    };
    /**
     * Exists only for non-VAST banners with skipTime above 0. It is created in showBanner but
     * started only on the first ready state.
     */
    private CountDownTimer skipTimer;
    /**
     * SkipTimer for the current VAST ad. It is cancelled before a replacement starts and in
     * hidePopup.
     */
    private CountDownTimer mAdCountDown;

    public BannerAdPopup(Context c) {
        super(c);
    }

    @Override
    public BaseView createContent() {
        // Inflates the popup layout through ScreenScaler.activity, not through the constructor's
        // context.
        return (BaseView) TvHelper.inflateView(ScreenScaler.activity, LayoutIds.popupLayout, null);
    }

    @Override
    public void initViews() {
        // Black with alpha 0xb2, which is 178 out of 255, roughly 70 percent opaque.
        setBackgroundColor(0xb2000000);
    }

    @Override
    public void showPopup() {
        // Shows only while the current activity is a HomeActivity. Otherwise it goes straight to
        // hidePopup, which releases playback and requeues the banner.
        if(ScreenScaler.activity instanceof HomeActivity) {
            super.showPopup();
        }
        else {
            hidePopup();
        }
    }
    /**
     * Stops and releases the player, detaches and releases the ads loader, cancels both countdown
     * timers, and removes the timeout and countdown runnables. After that it moves this banner's
     * data to the end of PopupManager's order.
     */
    @Override
    public void hidePopup() {
        ChannelPlayer.log("checkHidePopup: " + data);
        closed = true;
        if(player != null) {
            player.setPlayWhenReady(false);
            player.release();
        }
        if(mAdsLoader != null) {
            mAdsLoader.setPlayer(null);
            mAdsLoader.release();
            mAdsLoader = null;
            mAdsManager = null;
        }
        if (this.skipTimer != null) {
            this.skipTimer.cancel();
        }
        if(this.mAdCountDown != null) {
            mAdCountDown.cancel();
        }
        if(hideRunnable != null) {
            ChannelPlayer.getHandler().removeCallbacks(hideRunnable);
        }
        ChannelPlayer.getHandler().removeCallbacks(countdownRunnable);
        PopupManager.getInstance().movePopupToEnd(data);
        // If a popup is showing, the base class hides it. If the popup never appeared (for example
        // it timed out before ready), PopupManager is asked to check again after 2000 ms.
        if(PopupView.isShowing()) {
            super.hidePopup();
        }
        else {
            PopupManager.getInstance().postCheck(2000L);
        }
    }
    /**
     * Does nothing; initPlayer registers it on clickArea.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * showBanner reads content and calls data.hasKey right away, so content must already exist and
     * data must not be null.
     */
    public void setData(final JsonObject data) {
        this.data = data;
        showBanner();
    }
    private void showBanner() {
        ChannelPlayer.log("CheckShowBanner " + data);
        // A stats event of type 2 is recorded only when the banner carries reportInfo.
        if(data.hasKey("reportInfo")) {
            StatsReporter.getInstance().recordEvent(2, data.getObject("reportInfo"));
        }
        // The analytics banner_name falls back to the id when there is no title.
        Bundle parameters = new Bundle();
        parameters.putString("banner_id", data.getString("id"));
        parameters.putString("banner_name", data.getStringOrDefault("title", data.getString("id")));
        parameters.putString("platform", TvHelper.getPlatform());
        parameters.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
        AnalyticsTracker.getInstance().logEventWithParams("show_banner", parameters);
        position = data.getInt("position");
        // The side layout has no player; the popup is shown directly at the end of this branch.
        if (position == 2) {
            content.findViewById(ViewIds.defaultLayout).setVisibility(View.GONE);
            content.findViewById(ViewIds.sideLayout).setVisibility(View.VISIBLE);
            int showType = data.getInt("showType");
            // showType 2 fills title, subtitle and image; showType 1 shows the image layout only;
            // any other value fills neither.
            if (showType == 2) {
                content.findViewById(ViewIds.titleLayout).setVisibility(View.VISIBLE);
                setHtmlText((TextView) content.findViewById(ViewIds.titleText), data.getString("title"));

                // An empty subtitle hides its view, but its text is still set below.
                if(data.getString("subtitle").length() > 0) {
                    content.findViewById(ViewIds.subtitleText).setVisibility(View.VISIBLE);
                }
                else {
                    content.findViewById(ViewIds.subtitleText).setVisibility(View.GONE);
                }
                setHtmlText((TextView) content.findViewById(ViewIds.subtitleText), data.getString("subtitle"));

                TvHelper.loadImageSimple(getContext(), (ImageView) content.findViewById(ViewIds.imageView), data.getString("image"));
            } else if(showType == 1) {
                content.findViewById(ViewIds.imageLayout).setVisibility(View.VISIBLE);
                TvHelper.loadImageSimple(getContext(), (ImageView) content.findViewById(ViewIds.sideImageView), data.getString("image"));
            }
            // The label buttons are wired only when the JSON has a buttonLabel key.
            if(data.hasKey("buttonLabel")) {
                setLabelButton(data.getString("buttonLabel"));
            }

            showPopup();
        }
        else {
            content.findViewById(ViewIds.defaultLayout).setVisibility(View.VISIBLE);
            content.findViewById(ViewIds.sideLayout).setVisibility(View.GONE);
            int showType = data.getInt("showType");
            String adsType = data.getString("adsType");
            String url = data.getStringOrDefault("url", "");
            playerView = (PlayerView) content.findViewById(ViewIds.playerView);
            actionButton = (TVBaseButton) content.findViewById(ViewIds.actionButton);
            skipButton = (TVBaseButton) content.findViewById(ViewIds.skipButton);
            countdownText = (BaseTextView) content.findViewById(ViewIds.countdownText);
            BaseView.ViewLayoutParams sParams = (BaseView.ViewLayoutParams) playerView.getLayoutParams();
            BaseView.ViewLayoutParams actionParams = (BaseView.ViewLayoutParams) actionButton.getLayoutParams();
            BaseView.ViewLayoutParams skipParams = (BaseView.ViewLayoutParams) skipButton.getLayoutParams();
            BaseView.ViewLayoutParams countdownParams = (BaseView.ViewLayoutParams) countdownText.getLayoutParams();
            countdownText.setBackgroundResource(DrawableIds.countdownBg);
            countdownText.setTextColor(Color.BLACK);
            countdownText.setFont(0);
            // Sizes are in a 1920x1080 design space scaled by ScreenScaler. showType 2 is a framed
            // 1200x675 video; anything else fills the whole 1920x1080 screen.
            if (showType == 2) {
                buttonBackground = DrawableIds.buttonBgLarge;
                sParams.width = ScreenScaler.scaleSize(1200);
                sParams.height = ScreenScaler.scaleSize(675);
                sParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                sParams.topMargin = ScreenScaler.scaleSize(185);
                playerView.setLayoutParams(sParams);
                countdownParams.width = ScreenScaler.scaleSize(130);
                countdownParams.height = ScreenScaler.scaleSize(50);
                countdownParams.topMargin = ScreenScaler.scaleSize(207);
                countdownParams.leftMargin = ScreenScaler.scaleSize(380);
                countdownText.setLayoutParams(countdownParams);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(28));
                // The action button is used only with a non-empty label and a target that passes
                // hasValidTarget. In that case skip sits to its left (630 against 976); otherwise
                // skip is centred and action is made invisible.
                if (data.hasKey("buttonLabel") && data.getString("buttonLabel").length() > 0 && hasValidTarget()) {
                    actionParams.topMargin = ScreenScaler.scaleSize(916);
                    actionParams.leftMargin = ScreenScaler.scaleSize(976);
                    actionButton.setLayoutParams(actionParams);

                    skipParams.topMargin = ScreenScaler.scaleSize(916);
                    skipParams.leftMargin = ScreenScaler.scaleSize(630);
                    skipButton.setLayoutParams(skipParams);
                    ((BaseTextView) content.findViewById(ViewIds.buttonLabelText)).setText(data.getString("buttonLabel"));

                } else {
                    skipParams.topMargin = ScreenScaler.scaleSize(916);
                    skipParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    skipButton.setLayoutParams(skipParams);
                    actionButton.setVisibility(View.INVISIBLE);
                }
            } else {
                buttonBackground = DrawableIds.buttonBgNormal;
                sParams.width = ScreenScaler.scaleSize(1920);
                sParams.height = ScreenScaler.scaleSize(1080);
                sParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                playerView.setLayoutParams(sParams);
                countdownParams.width = ScreenScaler.scaleSize(154);
                countdownParams.height = ScreenScaler.scaleSize(60);
                countdownParams.topMargin = ScreenScaler.scaleSize(28);
                countdownParams.leftMargin = ScreenScaler.scaleSize(24);
                countdownText.setLayoutParams(countdownParams);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(36));

                // In full screen, skip at 1241 sits left of action at 1563. Without an action
                // button, skip takes the 1563 slot.
                if (data.hasKey("buttonLabel") && data.getString("buttonLabel").length() > 0 && hasValidTarget()) {
                    actionParams.topMargin = ScreenScaler.scaleSize(953);
                    actionParams.leftMargin = ScreenScaler.scaleSize(1563);
                    actionButton.setLayoutParams(actionParams);

                    skipParams.topMargin = ScreenScaler.scaleSize(953);
                    skipParams.leftMargin = ScreenScaler.scaleSize(1241);
                    skipButton.setLayoutParams(skipParams);
                    ((BaseTextView) content.findViewById(ViewIds.buttonLabelText)).setText(data.getString("buttonLabel"));
                } else {
                    skipParams.topMargin = ScreenScaler.scaleSize(953);
                    skipParams.leftMargin = ScreenScaler.scaleSize(1563);
                    skipButton.setLayoutParams(skipParams);
                    actionButton.setVisibility(View.INVISIBLE);
                }
            }
            // Attached to the skip button only in skipTimer.onFinish, so skip cannot close the
            // popup during the delay.
            View.OnClickListener hideListener = new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    ChannelPlayer.log("onclick: hide");
                    hidePopup();
                }
            };
            View.OnClickListener target = new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    ChannelPlayer.log("onclick: onClickTarget");
                    if (data.hasKey("target")) {
                        handleBannerClick(data.getObject("target"));
                    }
                }
            };
            actionButton.setOnClick(target);
            // getIntOrDefault falls back to 0 when the value cannot be read.
            if (data.hasKey("skipTime")) {
                skipTime = data.getIntOrDefault("skipTime", 0);
            }
            // Non-VAST banners skip through the popup's own buttons. VAST banners skip through
            // skipContainer, driven by onAdEvent and SkipTimer.
            if (!adsType.equals("vast")) {
                // With a delay the skip button is locked. For example, skipTime 5 gives a 5000 ms
                // timer that ticks every 1000 ms.
                if (skipTime > 0) {
                    canSkip = false;
                    skipButton.setBackgroundResource(buttonBackground);
                    skipTimer = new CountDownTimer(1000L * skipTime, 1000L) {
                        // The label shows the skip text plus (remaining + 1000) / 1000 seconds;
                        // for example, 4,300 ms left gives 5,300 / 1000 = 5.
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onTick(long millisUntilFinished) {
                            ((BaseTextView) BannerAdPopup.this.content.findViewById(ViewIds.skipLabelText)).setText(TvHelper.getStringRes(StringIds.skipLabel) + "(" + (int) ((millisUntilFinished + 1000L) / 1000L) + ")");
                        }

                        // Unlocks skip. With no action button, skip takes focus with the
                        // highlight; otherwise it keeps the plain background because action holds
                        // focus. The button then closes the popup on click, and setupFocus links
                        // the two buttons now that canSkip is true.
                        @Override
                        public void onFinish() {
                            ((BaseTextView) BannerAdPopup.this.content.findViewById(ViewIds.skipLabelText)).setText(TvHelper.getStringRes(StringIds.skipLabel));
                            canSkip = true;
                            if (BannerAdPopup.this.actionButton.getVisibility() != View.VISIBLE) {
                                BannerAdPopup.this.skipButton.setBackground(ButtonDrawables.largeGradient());
                                ChannelPlayer.log("btNegative: focus 0");
                                unfocus();
                                BannerAdPopup.this.skipButton.focus();
                            } else {
                                BannerAdPopup.this.skipButton.setBackgroundResource(buttonBackground);
                            }
                            BannerAdPopup.this.skipButton.setOnClick(hideListener);
                            setupFocus();
                        }
                    };
                    // While skip is locked, focus starts on the action button if it is shown.
                    if (actionButton.getVisibility() == View.VISIBLE) {
                        actionButton.focus();
                    }
                } else {
                    canSkip = true;
                    // The focus change is posted to the handler instead of run inline, so it
                    // happens in a later handler pass.
                    ChannelPlayer.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            BannerAdPopup.this.actionButton.unfocus();
                            BannerAdPopup.this.skipButton.unfocus();
                            if (BannerAdPopup.this.actionButton.getVisibility() != View.VISIBLE) {
                                BannerAdPopup.this.skipButton.focus();
                                ChannelPlayer.log("btNegative: focus 1");
                            } else {
                                actionButton.focus();
                            }
                        }
                    });
                    // canSkip is already true here, so setupFocus links action to skip at once.
                    setupFocus();
                }
                // A focused skip button shows the gradient only when skipping is allowed; while
                // locked it keeps buttonBackground.
                skipButton.setFocusViewListener(new FocusListener() {
                    @Override
                    public void onFocus() {
                        ChannelPlayer.log("btNegative: focus");
                        if (canSkip) {
                            BannerAdPopup.this.skipButton.setBackground(ButtonDrawables.largeGradient());
                        } else {
                            BannerAdPopup.this.skipButton.setBackgroundResource(buttonBackground);
                        }
                    }

                    @Override
                    public void onUnfocus() {
                        ChannelPlayer.log("btNegative: unFocus");
                        BannerAdPopup.this.skipButton.setBackgroundResource(buttonBackground);
                    }
                });
                actionButton.setFocusViewListener(new FocusListener() {
                    @Override
                    public void onFocus() {
                        BannerAdPopup.this.actionButton.setBackground(ButtonDrawables.largeGradient());
                    }

                    @Override
                    public void onUnfocus() {
                        BannerAdPopup.this.actionButton.setBackgroundResource(buttonBackground);
                    }
                });
            } else {
                // VAST ads start locked; canSkip changes only in SkipTimer.onFinish.
                canSkip = false;
            }
            initPlayer(url, adsType, skipTime);
        }
    }
    /**
     * Links left and right moves from the action button to skip only while action is visible and
     * canSkip is true. Before that, focus has no path to the locked skip button.
     */
    private void setupFocus() {
        if((skipButton != null)) {
            if (actionButton != null && actionButton.getVisibility() == View.VISIBLE && canSkip) {
                actionButton.linkFocusLeft(skipButton, true);
                actionButton.linkRight(skipButton, true);
            }
        }
    }
    /**
     * A visible skipContainer (the VAST skip area) gets each key first. After that, Back is
     * consumed while skipping is locked, and everything else goes to the base popup.
     */
    @Override
    public boolean handleKey(int code) {
        if (content.findViewById(ViewIds.skipContainer).getVisibility() == View.VISIBLE &&
                ((BaseView) content.findViewById(ViewIds.skipContainer)).handleKey(code)) {
            return true;
        }
        if (FocusableView.isBackKey(code) && !canSkip) {
            return true;
        }
        return super.handleKey(code);
    }
    /**
     * On STARTED it works out the skip delay for the ad and starts a SkipTimer; on
     * ALL_ADS_COMPLETED it hides the popup. Other event types are ignored.
     */
    private void onAdEvent(final int timeSkip, final AdEvent event) {
        if (event != null){
            ChannelPlayer.log("checkAdEvent: " + event);
            switch (event.getType())
            {
                case STARTED:
                    if (event.getAd() != null) {
                        if ((this.mSdkFactory.createAdDisplayContainer() != null) && (this.mSdkFactory.createAdDisplayContainer().getAdContainer() != null))
                        {
                            this.mSdkFactory.createAdDisplayContainer().getAdContainer().clearFocus();
                        }
                        final Ad ad = event.getAd();
                        // The delay is the smaller of the configured seconds and the ad's own skip
                        // offset, in ms. For example, timeSkip 5 with offset 3 gives 3000, while a
                        // non-positive offset falls back to 5000.
                        double skipTime = (double)(timeSkip * 1000);
                        skipTime = Math.min(skipTime, ad.getSkipTimeOffset()*1000);
                        if (skipTime <= 0.0D)
                        {
                            skipTime = timeSkip * 1000;
                        }
                        ChannelPlayer.log("checktimeskip: " + skipTime);
                        // A delay that reaches the ad's length is dropped. For example, 20000 ms
                        // against a 15 s ad becomes 0, and the skip area is hidden.
                        if (skipTime >= ad.getDuration()*1000)
                        {
                            skipTime = 0.0D;
                        }
                        if (this.mAdCountDown != null) {
                            this.mAdCountDown.cancel();
                        }
                        ChannelPlayer.log("checktimeskip: " + skipTime);
                        if (skipTime > 0.0D)
                        {
                            ChannelPlayer.log("checktimeskip: " + skipTime);
                            ((BaseView)content.findViewById(ViewIds.skipContainer)).setVisibility(View.VISIBLE);
                            content.findViewById(ViewIds.countdownLabel).setBackgroundColor(0xff000000);
                            ((BaseView)content.findViewById(ViewIds.skipContainer)).setOnKeyDownListener(null);
                            this.mAdCountDown = new SkipTimer(this, (long) skipTime, 1000L, ad);
                            this.mAdCountDown.start();
                        }
                        else
                        {
                            ((BaseView)content.findViewById(ViewIds.skipContainer)).setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case ALL_ADS_COMPLETED:
                    ChannelPlayer.log("adevent: ALL_ADS_COMPLETED");
                    hidePopup();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds an ExoPlayer with adaptive track selection and autoplay, and hides the on-screen
     * controller. A state listener shows or hides the popup. The media source is prepared
     * according to adsType, and a 10-second timeout is posted.
     */
    private void initPlayer(String uri, final String adsType, final int skipTime) {
        // Resets the flag that hidePopup set, so a new playback can show its countdown.
        closed = false;
        content.findViewById(ViewIds.clickArea).setOnClickListener(this);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getContext(), null, 0);
        player = ExoPlayerFactory.newSimpleInstance(getContext(), renderersFactory, trackSelector, loadControl, null);
        playerView.setPlayer((SimpleExoPlayer) player);
        player.setPlayWhenReady(true);
        playerView.setUseController(false);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object o, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // playbackState 3 is Player.STATE_READY and 4 is Player.STATE_ENDED.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                ChannelPlayer.log("EventListener: onPlayerStateChanged " + playWhenReady + " -- " + playbackState);
                if (playbackState == 3) {
                    // Acts only while no popup is showing and playback is set to run, so later
                    // ready states after buffering do nothing here.
                    if (!PopupView.isShowing() && playWhenReady) {
                        ChannelPlayer.getHandler().removeCallbacks(hideRunnable);
                        // For VAST the popup is shown only while an ad is playing; reaching the
                        // local content clip hides it.
                        if(adsType.equals("vast")) {
                            if(player.isPlayingAd()) {
                                showPopup();
                            }
                            else {
                                hidePopup();
                            }
                        }
                        else {
                            showPopup();
                        }
                        // One of the calls above may have run hidePopup, which sets closed.
                        if (closed) {
                            return;
                        }
                        ChannelPlayer.getHandler().post(countdownRunnable);
                        // skipTimer is started only for non-ad playback; for VAST it is null
                        // anyway.
                        if(skipTimer != null && !player.isPlayingAd()) {
                            skipTimer.start();
                        }
                    }
                } else if (playbackState == 4) {
                    hidePopup();
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                ChannelPlayer.addLogLine("EventListener onPlayerError: " + error.getMessage());
                hidePopup();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        SigmaHelper.instance();
        // Assigned before either source is built, because buildMediaSource and the HLS factory
        // below read it.
        mediaDataSourceFactory = createDataSourceFactory(true);
        handler = new Handler();
        mEventLogger = new PlaybackEventLogger(trackSelector);
        // For VAST the bundled asset is the content and the ads come from AdsMediaSource. If
        // building fails, the popup hides; the popup's own buttons are hidden because skipping
        // goes through skipContainer.
        if(adsType.equals("vast")) {
            // VAST ads are played over a bundled local clip
            MediaSource normalSource = buildMediaSource(Uri.parse("file:///android_asset/2phut_1.mp4"));
            MediaSource urlSource = createAdMediaSource(normalSource, uri, skipTime);
            if(urlSource != null) {
                ((SimpleExoPlayer) player).prepare(urlSource);
            }
            else {
                hidePopup();
            }
            skipButton.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            skipButton.unfocus();
            actionButton.unfocus();
        }
        else {
            //sigma source
            HlsMediaSource sigmaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                    .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(new HlsPlaylistParser.ParserDelegate() {
                        // This parser delegate adds no custom tags and no segments.
                        @Override
                        public void processLine(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                        }

                        @Override
                        public void onEndParser(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                        }

                        @Override
                        public boolean isCustomTag(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                            return false;
                        }

                        @Override
                        public HlsPlaylistParser.SegmentInfo newSegment(long startOffset, HlsPlaylistParser.PlaylistInfo playlist) {
                            return null;
                        }

                        @Override
                        public void onBeginParse(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                        }

                        @Override
                        public boolean hasNewSegment(HlsPlaylistParser.PlaylistInfo playlist) {
                            return false;
                        }
                    }))
                    .createMediaSource(Uri.parse(uri));
            sigmaSource.setContext(getContext().getApplicationContext());
            ((SimpleExoPlayer) player).prepare(sigmaSource);
        }
        // Give up if playback has not started within 10 seconds
        if (!closed) {
            // The first ready state removes this callback, and hidePopup removes it too.
            ChannelPlayer.getHandler().postDelayed(hideRunnable, 10000L);
        }

    }

    /**
     * Creates the ImaAdsLoader once, with 6-second VAST and media load timeouts, and routes each
     * ad event to onAdEvent with skipTime. It then wraps the content source in an AdsMediaSource.
     * Any exception gives null, and initPlayer hides the popup in that case.
     */
    private MediaSource createAdMediaSource(MediaSource source, String url, final int skipTime) {
        try {
            ChannelPlayer.log("CheckAdEvent: if");
            if (this.mAdsLoader == null) {
                this.mSdkFactory = ImaSdkFactory.getInstance();
                this.mSdkSettings = this.mSdkFactory.createImaSdkSettings();
                ImaAdsLoader.Builder builder = new ImaAdsLoader.Builder(ScreenScaler.activity);
                builder.setImaSdkSettings(this.mSdkSettings);
                builder.setVastLoadTimeoutMs(6000);
                builder.setMediaLoadTimeoutMs(6000);
                // IMA's own skip button does not take focus automatically; skipping goes through
                // skipContainer instead.
                builder.setFocusSkipButtonWhenAvailable(false);
                builder.setAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(final AdEvent event) {
                        BannerAdPopup.this.onAdEvent(skipTime, event);
                    }
                });
                ImaAdsLoader adsLoader = builder.buildForAdTag(Uri.parse(url));
                this.mAdsLoader = adsLoader;
                this.mAdsManager = adsLoader;
            }
            this.mAdsLoader.setPlayer(this.player);
            AdsMediaSource.MediaSourceFactory mediaSourceFactory = new AdsMediaSource.MediaSourceFactory() {
                @Override
                public MediaSource createMediaSource(Uri uri) {
                    return buildMediaSource(uri);
                }
                @Override
                public int[] getSupportedTypes() {
                    // These are C.TYPE_DASH, TYPE_SS, TYPE_HLS and TYPE_OTHER, all of which
                    // buildMediaSource accepts.
                    return new int[]{0, 1, 2, 3};
                }
            };
            return new AdsMediaSource(source, mediaSourceFactory, this.mAdsLoader, playerView);
        } catch (Exception e) {
            ChannelPlayer.log("sssss: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removing before posting leaves at most one pending countdownRunnable.
     */
    private void postCountdown() {
        ChannelPlayer.getHandler().removeCallbacks(countdownRunnable);
        ChannelPlayer.getHandler().postDelayed(countdownRunnable, 1000);
    }
    /**
     * Plays a URL as a non-VAST source with no skip delay.
     */
    private void setupPlayer(String url) {
        initPlayer(url, "", 0);
    }

    /**
     * Each call creates a fresh DefaultBandwidthMeter.
     */
    private DataSource.Factory createDataSourceFactory(boolean mayBeVideo) {
        return createSigmaFactory(new DefaultBandwidthMeter());
    }
    /**
     * Util.inferContentType chooses the source type from the URI. HLS gets an HlsMediaSource whose
     * parser delegate reports to PlaylistFingerprint; everything else gets an
     * ExtractorMediaSource, which needs handler and mEventLogger already set.
     */
    public MediaSource buildMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_HLS:
                HlsMediaSource sigmaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(new HlsPlaylistParser.ParserDelegate() {
                            @SuppressLint("LongLogTag")
                            @Override
                            public void processLine(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                                String trackPosition = String.valueOf(playlist.mediaSequence);
                                line = line + "\n ----";
                            }

                            @SuppressLint("LongLogTag")
                            @Override
                            public void onEndParser(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                                String trackPosition = String.valueOf(playlist.mediaSequence);
                            }

                            @SuppressLint("LongLogTag")
                            @Override
                            public boolean isCustomTag(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                                // PlaylistFingerprint decides which playlist lines count as custom
                                // tags.
                                return PlaylistFingerprint.getInstance().handleSigmaLine(line, playlist);
                            }

                            @SuppressLint("LongLogTag")
                            @Override
                            public HlsPlaylistParser.SegmentInfo newSegment(long startOffset, HlsPlaylistParser.PlaylistInfo playlist) {
                                return null;
                            }

                            @SuppressLint("LongLogTag")
                            @Override
                            public void onBeginParse(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                                // Each parse start passes the playlist's media sequence and
                                // encryption key URI to PlaylistFingerprint.
                                PlaylistFingerprint.getInstance().onBeginParse(playlist.mediaSequence, playlist.encryptionKeyUri);
                            }

                            @SuppressLint("LongLogTag")
                            @Override
                            public boolean hasNewSegment(HlsPlaylistParser.PlaylistInfo playlist) {
                                return false;
                            }
                        }))
                        .createMediaSource(uri);
                sigmaSource.setContext(ScreenScaler.activity.getApplicationContext());
                return sigmaSource;
            default:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        handler, mEventLogger);
        }
    }

    /**
     * Wraps the plain HTTP factory inside a SigmaDataSourceFactory, sharing the same bandwidth
     * meter.
     */
    public DataSource.Factory createSigmaFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new SigmaDataSourceFactory(getContext(), bandwidthMeter,
                createDefaultDataSourceFactory(bandwidthMeter));
    }
    public HttpDataSource.Factory createDefaultDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the app context and the userAgent string resource.
        String userAgent = Util.getUserAgent(getContext(), TvHelper.getStringRes(StringIds.userAgent));
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }
    public void setHtmlText(TextView tv, String html) {
        // API 24 and later use compact HTML mode; older releases use the single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv.setText(Html.fromHtml(html));
        }
    }
    /**
     * Returns true only when data.target.target exists and is neither -1 nor 12. For example, 12
     * gives false and 5 gives true.
     */
    private boolean hasValidTarget() {
        if(data != null && data.hasKey("target")){
            JsonObject target = data.getObject("target");
            if(target.hasKey("target")){
                int targetValue = target.getInt("target");
                if(targetValue != -1 && targetValue != 12){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Logs a click_banner analytics event when data is set, then passes the target and this popup
     * to PopupBannerView.handleTarget.
     */
    private void handleBannerClick(JsonObject target) {
        if(data != null) {
            ChannelPlayer.log("click_banner: " + target);
            Bundle parameters = new Bundle();
            parameters.putString("banner_id", data.getString("id"));
            parameters.putString("banner_name", data.getStringOrDefault("title", data.getString("id")));
            parameters.putString("platform", TvHelper.getPlatform());
            parameters.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
            AnalyticsTracker.getInstance().logEventWithParams("click_banner", parameters);
        }
        PopupBannerView.handleTarget(target, this);
    }
    /**
     * Wires the side layout's label buttons: action follows the banner target and close hides the
     * popup. Focusing swaps gradient and shadow backgrounds. Moving left from action reaches
     * close, and action receives focus at the end.
     */
    public void setLabelButton(String text) {
        content.unfocus();
        ((TVBaseButton) content.findViewById(ViewIds.labelActionButton)).linkFocusLeft((TVBaseButton) content.findViewById(ViewIds.labelCloseButton), true);
        ((BaseTextView) content.findViewById(ViewIds.labelText)).setText(text);
        ((BaseTextView) content.findViewById(ViewIds.labelText)).setFont(4);
        ((BaseTextView) content.findViewById(ViewIds.labelSubText)).setFont(4);
        ((TVBaseButton) content.findViewById(ViewIds.labelActionButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.hasKey("target")) {
                    handleBannerClick(data.getObject("target"));
                }
            }
        });
        // Both label buttons start with the same background before any focus listener fires.
        content.findViewById(ViewIds.labelActionButton).setBackgroundResource(DrawableIds.labelButtonBg);
        content.findViewById(ViewIds.labelCloseButton).setBackgroundResource(DrawableIds.labelButtonBg);
        ((TVBaseButton) content.findViewById(ViewIds.labelCloseButton)).setOnClick(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        hidePopup();
                    }
                }
        );
        ((TVBaseButton) content.findViewById(ViewIds.labelActionButton)).setFocusViewListener(new FocusListener() {
            // The focused label action button gets the gradient; the unfocused one gets the
            // shadow.
            @Override
            public void onFocus() {
                ((TVBaseButton) content.findViewById(ViewIds.labelActionButton)).setBackground(ButtonDrawables.largeGradient());
            }

            @Override
            public void onUnfocus() {
                ((TVBaseButton) content.findViewById(ViewIds.labelActionButton)).setBackground(ButtonDrawables.largeShadow());
            }
        });
        ((TVBaseButton) content.findViewById(ViewIds.labelCloseButton)).setFocusViewListener(new FocusListener() {

            // The close button uses the same gradient and shadow swap as the action button.
            @Override
            public void onFocus() {
                content.findViewById(ViewIds.labelCloseButton).setBackground(ButtonDrawables.largeGradient());
            }

            @Override
            public void onUnfocus() {
                content.findViewById(ViewIds.labelCloseButton).setBackground(ButtonDrawables.largeShadow());
            }
        });
        ((TVBaseButton) content.findViewById(ViewIds.labelCloseButton)).unfocus();
        ((TVBaseButton) content.findViewById(ViewIds.labelActionButton)).focus();
    }
}
