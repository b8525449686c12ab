/*
 * A card-style notification that shows an icon image and an optional title for the current item.
 * onNoticeReceived loads the item list from a payload, ignores a payload identical to the previous
 * one, and starts the cycle at index 0. From then on, the static checkRunnable calls showNext
 * every 20 seconds to advance to the next item. The icon loads through a Picasso callback, with a
 * placeholder if loading fails. Focus swaps the card background, and the OK key reports the shown
 * item and opens its target.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import com.talribex.sctv.tv.HomeActivity;
import com.talribex.sctv.tv.popup.PopupBannerView;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.player.AppVersion;
import app.player.StatsReporter;
import app.focus.FocusableView;
import com.squareup.picasso.Callback;

public class NotificationViewNew extends BaseView {

    private static NotificationViewNew instance;

    /**
     * Posted on ChannelPlayer's handler. It reaches the view through the static instance, which
     * onNoticeReceived sets.
     */
    private static Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (instance != null) instance.showNext();
        }
    };

    private int currentIndex = -1;
    private int displayDurationMs = 20*1000;
    private Vector<JsonObject> items = new Vector<>();
    private JsonObject currentItem;
    private JsonObject shownItem;
    private int skipCount = 0;
    /**
     * Holds the last payload as a string so a repeated identical payload does not restart the
     * rotation.
     */
    private String lastNoticeJson = "";
    private BaseView rootView;
    private BaseImageView mainImage, placeholderImage;
    private BaseTextView titleView;
    private BaseView backgroundView;

    private OnClickListener showListener = null;
    private OnClickListener hideListener = null;

    public NotificationViewNew(Context context) {
        super(context);
        initViews(null);
    }

    public NotificationViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private void showNext() {
        scheduleCheck(20);
        // The cycle is rescheduled before any early return, and a focused card keeps its current
        // item.
        if (this.isViewFocused()) return;

        if(!(ScreenScaler.activity instanceof HomeActivity)) {
            ChannelPlayer.log("check instanceof home: false");
            return;
        }

        if (items.size() == 0) return;

        currentIndex++;
        // Every item is shown. Unlike the older badge, there is no type filter.
        if (currentIndex >= items.size()) currentIndex = 0;

        currentItem = items.get(currentIndex);

        ChannelPlayer.log("checkTargetData: " + currentItem + " -- " + items.size());

        // Rounds the icon's corners with a scaled 31 px radius. The outline is computed from the
        // view's current size each time it is needed.
        mainImage.setClipToOutline(true);
        mainImage.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ScreenScaler.scaleSize(31));
            }
        });

        // The placeholder stays hidden while the image loads and is shown only from onError.
        placeholderImage.setVisibility(INVISIBLE);
        TvHelper.loadImageListener(
                getContext(),
                mainImage,
                currentItem.getString("iconImage"),
                new Callback() {
                    @Override
                    public void onSuccess() {
                        mainImage.setVisibility(VISIBLE);
                        placeholderImage.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        mainImage.setVisibility(INVISIBLE);
                        placeholderImage.setVisibility(VISIBLE);
                    }
                }
        );

        titleView.setFont(12);
        // A missing or empty title uses the "" default, and the title view collapses to GONE.
        if (currentItem.getString("title", "").length() > 0) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(currentItem.getString("title", ""));
        }
        else {
            titleView.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
        if (showListener != null) showListener.onClick(NotificationViewNew.this);
        // shownItem is set right away, so the OK key acts on the new item even before its image
        // arrives.
        shownItem = currentItem;
    }

    private static void scheduleCheck(int seconds) {
        ChannelPlayer.getHandler().removeCallbacks(checkRunnable);
        ChannelPlayer.getHandler().postDelayed(checkRunnable, seconds * 1000);
    }

    private void initViews(AttributeSet attrs) {
        setClickEnable(true);
        clickEnabled = true;

        addView(
                rootView = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.notificationCard, null)
        );

        mainImage = (BaseImageView) rootView.findViewById(ViewIds.notificationIcon);
        placeholderImage = (BaseImageView) rootView.findViewById(ViewIds.notificationPlaceholder);
        // The debug build uses a different placeholder drawable.
        if (AppVersion.isDebug) placeholderImage.setImageResource(DrawableIds.notificationPlaceholderDebug);
        else placeholderImage.setImageResource(DrawableIds.notificationPlaceholder);

        titleView = (BaseTextView) rootView.findViewById(ViewIds.notificationTitle);
        backgroundView = (BaseView) rootView.findViewById(ViewIds.notificationBackground);
    }

    @Override
    public void onFocusLost() {
        // Restores the unfocused background. onFocusGained sets the focused one.
        backgroundView.setBackgroundResource(DrawableIds.notificationBackgroundNormal);
        super.onFocusLost();

    }

    public void reset() {
    }

    /**
     * With status 200, an identical payload is ignored, and an empty or missing items list clears
     * the rotation. Otherwise the items are replaced and currentIndex resets to -1, so showNext
     * shows the first one. Any other status clears the items and forgets the last payload, so the
     * next 200 response is processed even if it matches. In both hide paths, a focused card stays
     * visible so focus is not pulled away.
     */
    public void onNoticeReceived(JsonObject data, int status) {
        // handle data
        ChannelPlayer.log("CheckNotice: " + data + " -- " + status);
        // Registering here makes this view the target of checkRunnable even without an attach
        // callback.
        instance = this;
        if (status == 200) {
            if (lastNoticeJson.equals(data.toString())){
                return;
            }
            lastNoticeJson = data.toString();
            JsonObject arr = data.getObject("items");
            if (arr == null || arr.length() == 0) {
                items.clear();
                if (!this.isViewFocused()){
                    setVisibility(GONE);
                    if (hideListener != null) hideListener.onClick(NotificationViewNew.this);
                }
                return;
            }
            items.clear();
            skipCount = 0;
            for (int i = 0; i < arr.length(); i++) {
                items.add(arr.getObject(i));
            }
            currentIndex = -1;
            if (items.size() > 0) {
                showNext();
            }
        }
        else {
            items.clear();
            lastNoticeJson = "";
            if (!this.isViewFocused()){
                setVisibility(GONE);
                if (hideListener != null) hideListener.onClick(NotificationViewNew.this);
            }
        }
    }

    @Override
    public boolean onFocusGained() {
        // Focused drawable; onFocusLost restores the normal one.
        this.backgroundView.setBackgroundResource(DrawableIds.notificationBackgroundFocused);
        return super.onFocusGained();
    }

    public void setOnHide(OnClickListener listener) {
        hideListener = listener;
    }

    public void setOnShow(OnClickListener listener) {
        showListener = listener;
    }

    @Override
    public boolean handleKey(int keyCode) {
        // Only the OK key while focused acts on the item. Every key still reaches super.handleKey.
        if (this.isViewFocused()) {
            if (FocusableView.isOkKey(keyCode)) {
                if (shownItem != null) {
                    StatsReporter.getInstance().recordEvent(1, shownItem.getObject("reportInfo"));
                    if (shownItem.has("target")) {
                        // handle target
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                PopupBannerView.handleTarget(shownItem.getObject("target"));
                            }
                        };
                        r.run();
                    }
                }
            }
        }
        return super.handleKey(keyCode);
    }
}
