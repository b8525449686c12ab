/*
 * Shows a dismissible banner popup that slides in from the right edge, built from a JSON banner
 * object passed to setData. bindBanner reads that banner, logs a show_banner analytics event, and
 * picks the large layout when an image is given or the small one otherwise. It also builds a
 * countdown timer and, when the banner has a target, a click action. showPopup animates both
 * layouts in and starts the timer. The timer, the close buttons, the back key and the action
 * buttons all end in dismissBanner or hidePopup, and hidePopup cancels the timer.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.AnalyticsTracker;
import app.channel.ChannelPlayer;
import app.focus.FocusListener;
import app.focus.FocusableView;
import app.launcher.ButtonDrawables;
import app.player.AppVersion;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;

public class BannerPopup2 extends PopupView {

    /**
     * Banner data from setData; bindBanner reads it, and it is passed to PopupManager whenever the
     * popup state is updated.
     */
    private JsonObject banner = null;
    /**
     * 1 selects the small text-only layout and 2 the large image layout; bindBanner sets it from
     * whether the image field is non-empty.
     */
    private int layoutType = 1;
    /**
     * Built only for a banner with a target; buttons one and three do nothing while it is null.
     */
    private Runnable clickAction = null;
    /**
     * Created in bindBanner, started in showPopup, and cancelled by hidePopup or by any key press.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Countdown length in milliseconds; the default of 20000 is 20 seconds unless the banner
     * supplies a positive showTime.
     */
    private long showDuration = 20000L;

    @Override
    public void initViews() {
        // Clears the popup's own background so that only the inflated banner layouts are drawn.
        setBackground(null);
        // Debug builds show a fixed placeholder drawable where the banner image goes.
        if (AppVersion.isDebug) {
            ((BaseImageView)findViewById(ViewIds.placeholderView)).setImageResource(DrawableIds.bannerPlaceholder);
        }
        ((TVBaseButton)content.findViewById(ViewIds.buttonOne)).linkRight((TVBaseButton) content.findViewById(ViewIds.buttonTwo), true);
        ((TVBaseButton)content.findViewById(ViewIds.buttonThree)).linkRight((TVBaseButton) content.findViewById(ViewIds.buttonFour), true);
        // Buttons one and three are the ones bindBanner focuses first, so they start with the
        // focused gradient look; the linkRight calls above pair each with its neighbour for left
        // and right navigation.
        content.findViewById(ViewIds.buttonOne).setBackground(ButtonDrawables.tinyGradient());
        content.findViewById(ViewIds.buttonThree).setBackground(ButtonDrawables.tinyGradient());
        // Listeners are attached once here, but they read clickAction and banner only at click
        // time, so they act on whatever setData binds later.
        bindButtons();
    }

    public BannerPopup2(Context context) {
        super(context);
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(ScreenScaler.activity, LayoutIds.bannerLayout, null);
    }

    @Override
    public void hidePopup() {
        // Cancelling here stops a pending onFinish from calling dismissBanner after the popup is
        // already hidden.
        if (countDownTimer != null) countDownTimer.cancel();
        super.hidePopup();
    }

    @Override
    public boolean handleKey(int i) {
        // Any key press stops the countdown, which only showPopup starts again, and on the handler
        // resets both close labels to the plain time label without the seconds suffix.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            ChannelPlayer.getHandler().post(new Runnable() {
                public void run() {
                    ((BaseTextView) content.findViewById(ViewIds.labelTwo)).setText(TvHelper.getStringRes(StringIds.timeLabel));
                    ((BaseTextView) content.findViewById(ViewIds.labelFour)).setText(TvHelper.getStringRes(StringIds.timeLabel));
                }
            });
        }
        // Back records state 2 for this banner and hides at once, without the slide-out animation
        // that dismissBanner plays.
        if (FocusableView.isBackKey(i)) {
            PopupManager.getInstance().updatePopupState(banner, 2);
            hidePopup();
            return true;
        } else if (PlayerActivity.getMediaType() != 3 && PlayerActivity.getMediaType() != 1 && !FocusableView.isBackKey(i) && !FocusableView.isNavigationKey(i)) {
            super.handleKey(i);
            return true;
        } else {
            // Navigation keys, and any non-back key during media types 3 or 1, return the parent's
            // own result.
            return super.handleKey(i);
        }
    }

    @Override
    public void showPopup() {
        // start both layouts off screen and slide them in from the right
        final View smallLayout = content.findViewById(ViewIds.smallLayout);
        smallLayout.setX(ScreenScaler.screenWidth);
        final View largeLayout = content.findViewById(ViewIds.largeLayout);
        largeLayout.setX(ScreenScaler.screenWidth);

        ChannelPlayer.log("checkX: ss: " + smallLayout.getX() + " -- " + largeLayout.getX());
        // Each slide takes 300 ms and stops 680 scaled units in from the right edge; the large
        // layout below stops 766 units in, so it sits further left.
        TvHelper.slideInX(smallLayout, 300, ScreenScaler.screenWidth - ScreenScaler.scaleSize(680));
        TvHelper.slideInX(largeLayout, 300, ScreenScaler.screenWidth - ScreenScaler.scaleSize(766));

        // Logs the positions again after one second, by which time the 300 ms slides have
        // finished.
        ChannelPlayer.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelPlayer.log("checkX: ss: " + smallLayout.getX() + " -- " + largeLayout.getX());
            }
        }, 1000);

        super.showPopup();
        // State 3 is recorded for the banner each time the popup is shown.
        PopupManager.getInstance().updatePopupState(banner, 3);
        // The timer exists only once setData has bound a non-null banner; otherwise the banner
        // stays up until closed by a key or a button.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Stores the banner and rebinds every view; call it before showPopup so that the layout, the
     * timer and the click action are ready.
     */
    public void setData(JsonObject banner2) {
        banner = banner2;
        bindBanner();
    }

    public void dismissBanner() {
        // Slides both layouts back to the right screen edge over 200 ms.
        TvHelper.slideInX(content.findViewById(ViewIds.smallLayout), 200, ScreenScaler.screenWidth);
        TvHelper.slideInX(content.findViewById(ViewIds.largeLayout), 200, ScreenScaler.screenWidth);
        // Hiding waits 300 ms so that the 200 ms slide-out finishes first; hidePopup then also
        // cancels the timer.
        ChannelPlayer.getHandler().postDelayed(new Runnable() {
            public void run() {
                hidePopup();
            }
        }, 300);
    }

    /**
     * Does nothing when banner is null, which leaves the previous views, timer and click action in
     * place.
     */
    private void bindBanner() {
        if (banner != null) {
            if (banner.has("showTime") && banner.getInt("showTime") > 0) {
                // showTime is in seconds: 15 becomes 15000 ms. A zero, negative or absent value
                // keeps the current duration.
                showDuration = ((long) banner.getInt("showTime")) * 1000;
            }
            Bundle bundle = new Bundle();
            bundle.putString("banner_id", banner.getString("id"));
            // The title is sent as the banner name, falling back to the id when there is no title;
            // the id itself is read with getString, so a banner is expected to carry one.
            bundle.putString("banner_name", banner.optString("title", banner.getString("id")));
            bundle.putString("platform", TvHelper.getPlatform());
            bundle.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
            AnalyticsTracker.getInstance().logEventWithParams("show_banner", bundle);
            ((BaseTextView) content.findViewById(ViewIds.labelTwo)).setFont(4);
            ((BaseTextView) content.findViewById(ViewIds.labelFour)).setFont(4);
            // counts down on the close buttons and dismisses the banner when done
            countDownTimer = new CountDownTimer(showDuration, 1000) {
                public void onFinish() {
                    // When the countdown runs out the banner slides away as a close button would,
                    // but no popup state is recorded.
                    dismissBanner();
                }

                public void onTick(long j) {
                    TextView labelTwo = (BaseTextView) content.findViewById(ViewIds.labelTwo);
                    String label = TvHelper.getStringRes(StringIds.timeLabel);
                    // Integer division truncates, so 14999 ms remaining is shown as 14s.
                    long j2 = j / 1000;
                    labelTwo.setText(label + " (" + j2 + "s)");
                    ((BaseTextView) content.findViewById(ViewIds.labelFour)).setText(TvHelper.getStringRes(StringIds.timeLabel) + " (" + j2 + "s)");
                }
            };

            // banners with an image use the large layout
            if (banner.has("image") && banner.getString("image").length() > 0) {
                // Any non-empty image string selects the large layout, even before the image has
                // loaded.
                layoutType = 2;
            } else {
                layoutType = 1;
            }

            // 8 is View.GONE and 0 is View.VISIBLE: this part is removed while running inside
            // PlayerActivity and shown otherwise.
            content.findViewById(ViewIds.hideInPlayer).setVisibility(ScreenScaler.activity instanceof PlayerActivity ? 8 : 0);

            if (layoutType == 2) {
                // Only one layout is visible at a time, though showPopup and dismissBanner slide
                // both of them.
                content.findViewById(ViewIds.largeLayout).setVisibility(0);
                content.findViewById(ViewIds.smallLayout).setVisibility(8);
                ((BaseImageView) content.findViewById(ViewIds.bannerImage)).setImageCallback(new BaseImageView.ImageCallback() {
                    // Swaps the placeholder out once the image is set, and back in if the image is
                    // cleared.
                    public void onImageSet(BaseImageView baseImageView) {
                        content.findViewById(ViewIds.bannerImage).setVisibility(0);
                        content.findViewById(ViewIds.placeholderView).setVisibility(8);
                    }

                    public void onImageCleared(BaseImageView baseImageView) {
                        content.findViewById(ViewIds.bannerImage).setVisibility(8);
                        content.findViewById(ViewIds.placeholderView).setVisibility(0);
                    }
                });

                // Loads the banner image with corners rounded to 18 scaled units.
                TvHelper.loadImageRoundRadius(ScreenScaler.activity, (ImageView) content.findViewById(ViewIds.bannerImage), ScreenScaler.scaleSize(18), banner.getString("image"));
                ((BaseTextView) content.findViewById(ViewIds.titleLarge)).setFont(5);
                ((BaseTextView) content.findViewById(ViewIds.subtitleLarge)).setFont(4);
                ((BaseTextView) content.findViewById(ViewIds.titleLarge)).setText(banner.optString("title", "Thông báo"));
                ((BaseTextView) content.findViewById(ViewIds.subtitleLarge)).setText(banner.optString("subtitle", ""));
                ((BaseTextView) content.findViewById(ViewIds.labelThree)).setFont(4);
                // Without buttonLabel the label keeps whatever text the layout or an earlier bind
                // gave it.
                if (banner.has("buttonLabel")) {
                    ((BaseTextView) content.findViewById(ViewIds.labelThree)).setText(banner.getString("buttonLabel"));
                }
                ((TVBaseButton) content.findViewById(ViewIds.buttonOne)).focus();
                ((TVBaseButton) content.findViewById(ViewIds.buttonTwo)).unfocus();
            } else {
                content.findViewById(ViewIds.largeLayout).setVisibility(8);
                content.findViewById(ViewIds.smallLayout).setVisibility(0);
                ((BaseTextView) content.findViewById(ViewIds.titleSmall)).setFont(5);
                ((BaseTextView) content.findViewById(ViewIds.subtitleSmall)).setFont(4);
                ((BaseTextView) content.findViewById(ViewIds.titleSmall)).setText(banner.optString("title", "Thông báo"));
                ((BaseTextView) content.findViewById(ViewIds.subtitleSmall)).setText(banner.optString("subtitle", ""));
                ((BaseTextView) content.findViewById(ViewIds.labelOne)).setFont(4);
                if (banner.has("buttonLabel")) {
                    ((BaseTextView) content.findViewById(ViewIds.labelOne)).setText(banner.getString("buttonLabel"));
                }
                ((TVBaseButton) content.findViewById(ViewIds.buttonThree)).focus();
                ((TVBaseButton) content.findViewById(ViewIds.buttonFour)).unfocus();
            }

            // The click action records state 2, logs click_banner with the same parameters as
            // show_banner, then hands the target object to Navigator.
            if (banner.has("target")) {
                clickAction = new Runnable() {
                    public void run() {
                        PopupManager.getInstance().updatePopupState(banner, 2);
                        Bundle bundle = new Bundle();
                        bundle.putString("banner_id", banner.getString("id"));
                        bundle.putString("banner_name", banner.optString("title", banner.getString("id")));
                        bundle.putString("platform", TvHelper.getPlatform());
                        bundle.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
                        AnalyticsTracker.getInstance().logEventWithParams("click_banner", bundle);
                        Navigator.handleTarget(banner.getObject("target"));
                    }
                };
            }
        }
    }

    private void bindButtons() {
        ((TVBaseButton) content.findViewById(ViewIds.buttonOne)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickAction != null) {
                    // The action waits the same 300 ms that dismissBanner waits before hiding, so
                    // navigation happens as the slide-out ends; it is posted before the hide.
                    ChannelPlayer.getHandler().postDelayed(clickAction, 300);
                    dismissBanner();
                }
            }
        });

        ((TVBaseButton) content.findViewById(ViewIds.buttonTwo)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close buttons record state 2, as the back key does, but slide out before
                // hiding.
                PopupManager.getInstance().updatePopupState(banner, 2);
                dismissBanner();
            }
        });

        ((TVBaseButton) content.findViewById(ViewIds.buttonThree)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same behaviour as button one, for the small layout.
                if (clickAction != null) {
                    ChannelPlayer.getHandler().postDelayed(clickAction, 300);
                    dismissBanner();
                }
            }
        });

        ((TVBaseButton) content.findViewById(ViewIds.buttonFour)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close button of the small layout; behaves like button two.
                PopupManager.getInstance().updatePopupState(banner, 2);
                dismissBanner();
            }
        });

        ((TVBaseButton) content.findViewById(ViewIds.buttonOne)).setFocusViewListener(new FocusListener() {
            // All four buttons share this styling: gradient background and white text when
            // focused, the unfocused drawable and black text when not.
            public void onFocusLost() {
                content.findViewById(ViewIds.buttonOne).setBackgroundResource(DrawableIds.bgUnfocused);
                ((BaseTextView) content.findViewById(ViewIds.labelOne)).setTextColor(Color.BLACK);
            }

            public void onFocusGained() {
                content.findViewById(ViewIds.buttonOne).setBackground(ButtonDrawables.tinyGradient());
                ((BaseTextView) content.findViewById(ViewIds.labelOne)).setTextColor(Color.WHITE);
            }
        });

        ((TVBaseButton) content.findViewById(ViewIds.buttonThree)).setFocusViewListener(new FocusListener() {
            public void onFocusLost() {
                content.findViewById(ViewIds.buttonThree).setBackgroundResource(DrawableIds.bgUnfocused);
                ((BaseTextView) content.findViewById(ViewIds.labelThree)).setTextColor(Color.BLACK);
            }

            public void onFocusGained() {
                content.findViewById(ViewIds.buttonThree).setBackground(ButtonDrawables.tinyGradient());
                ((BaseTextView) content.findViewById(ViewIds.labelThree)).setTextColor(Color.WHITE);
            }
        });

        ((TVBaseButton) content.findViewById(ViewIds.buttonTwo)).setFocusViewListener(new FocusListener() {
            public void onFocusLost() {
                content.findViewById(ViewIds.buttonTwo).setBackgroundResource(DrawableIds.bgUnfocused);
                ((BaseTextView) content.findViewById(ViewIds.labelTwo)).setTextColor(Color.BLACK);
            }

            public void onFocusGained() {
                content.findViewById(ViewIds.buttonTwo).setBackground(ButtonDrawables.tinyGradient());
                ((BaseTextView) content.findViewById(ViewIds.labelTwo)).setTextColor(Color.WHITE);
            }
        });

        ((TVBaseButton) content.findViewById(ViewIds.buttonFour)).setFocusViewListener(new FocusListener() {
            public void onFocusLost() {
                content.findViewById(ViewIds.buttonFour).setBackgroundResource(DrawableIds.bgUnfocused);
                ((BaseTextView) content.findViewById(ViewIds.labelFour)).setTextColor(Color.BLACK);
            }

            public void onFocusGained() {
                content.findViewById(ViewIds.buttonFour).setBackground(ButtonDrawables.tinyGradient());
                ((BaseTextView) content.findViewById(ViewIds.labelFour)).setTextColor(Color.WHITE);
            }
        });
    }
}
