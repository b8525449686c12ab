/*
 * Shows one rotating notification badge, either a line of text or an icon image, taken from items
 * in a cycle. The static hideRunnable is posted on ChannelPlayer's handler and reaches the
 * attached view through the static instance. Each run calls showNext, which reschedules itself 20
 * seconds later, skips item types other than 1 and 2, shows the chosen item, and widens the frame
 * to fit it. Two copies of the frame swap on focus. The OK key reports the shown item and opens
 * its target.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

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
import app.player.StatsReporter;
import app.focus.FocusableView;

public class NotificationView extends BaseView {

    /**
     * Set when a view is attached and cleared when that same view is detached. The static runnable
     * can only reach a view through this field.
     */
    private static NotificationView instance;

    /**
     * A single static runnable lets scheduleCheck remove the pending post before adding a new one,
     * so at most one check is queued at a time.
     */
    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (instance != null) instance.showNext();
        }
    };

    private BaseView focusBackground;
    private BaseView normalBackground;
    private IconImage iconImage;
    private BaseTextView titleText;

    /**
     * Starts at -1 so the first showNext moves to index 0.
     */
    private int currentIndex = -1;
    private Vector<JsonObject> items = new Vector<>();
    private JsonObject currentItem;
    private JsonObject shownItem;
    /**
     * Counts items skipped in a row during one search. It stops the search after every item has
     * been tried once.
     */
    private int failedCount = 0;
    private String pendingText = "";

    private OnClickListener showListener = null;
    private OnClickListener hideListener = null;

    public NotificationView(Context context) {
        super(context);
        initViews(null);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    private boolean isDisplayableType(int type) {
        return type == 1 || type == 2;
    }

    private void adjustWidth() {
        // Delayed 100 ms so the text has been laid out and getWidth returns its measured width.
        focusBackground.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewLayoutParams params;
                if (iconImage.getVisibility() == VISIBLE){
                    params = (ViewLayoutParams) iconImage.getLayoutParams();
                    ViewLayoutParams bgParams = (ViewLayoutParams) focusBackground.getLayoutParams();
                    // Icon case: the frame is the icon's layout width plus 40 scaled px, enough
                    // for the 10 px margin on each side plus padding.
                    bgParams.width = params.width + ScreenScaler.scaleSize(40);
                    focusBackground.setLayoutParams(bgParams);
                    normalBackground.setLayoutParams(bgParams);
                }
                else if (titleText.getVisibility() == VISIBLE){
                    params = (ViewLayoutParams) titleText.getLayoutParams();
                    ViewLayoutParams bgParams = (ViewLayoutParams) focusBackground.getLayoutParams();
                    // Text case: the frame is the measured text width plus 80 scaled px, matching
                    // the 40 px margins on both sides. For example, 300 px of text gives 300 +
                    // scaleSize(80).
                    bgParams.width = titleText.getWidth() + ScreenScaler.scaleSize(40 * 2);
                    focusBackground.setLayoutParams(bgParams);
                    normalBackground.setLayoutParams(bgParams);
                }
            }
        }, 100);
    }

    private void showNext() {
        // Rescheduling comes first, so the 20-second cycle continues even when this call returns
        // early.
        scheduleCheck(20);
        // While focused, the current item stays on screen so the user's target does not change
        // under them.
        if (this.isViewFocused()) return;

        if(!(ScreenScaler.activity instanceof HomeActivity)) {
            ChannelPlayer.log("check instanceof home: false");
            return;
        }

        if (items.size() == 0) return;
        int type;

        currentIndex++;
        // Wraps the index. With 3 items, index 2 moves to 3 and is reset to 0.
        if (currentIndex >= items.size()) currentIndex = 0;

        type = items.get(currentIndex).getInt("type");
        // For types [1, 5, 5] starting at index 0, the search skips index 1 (count 1) and index 2
        // (count 2), then shows index 0 and resets the count. If every type is undisplayable, the
        // count reaches items.size(), is reset, and nothing changes. The recursion depth is
        // bounded by the item count.
        if (!isDisplayableType(type)) {
            failedCount++;
            if (failedCount < items.size()) {
                showNext();
            } else {
                failedCount = 0;
            }
            // return sau khi có kết quả hoặc đã thử hết
            return;
        }

        failedCount = 0;
        currentItem = items.get(currentIndex);

        ChannelPlayer.log("checkTargetData: " + currentItem + " -- " + items.size());

        // display type
        if (type == 2) {
            // For an image item, the view is shown and shownItem is updated only in onImageSet.
            // Until the image loads, the OK key still acts on the previous item.
            TvHelper.loadImageSimple(
                    getContext(),
                    iconImage,
                    currentItem.getString("content")
            );
            iconImage.setImageCallback(
                    new BaseImageView.ImageCallback() {
                        @Override
                        public void onImageSet(BaseImageView imageView) {
                            setVisibility(VISIBLE);
                            if (showListener != null) showListener.onClick(NotificationView.this);

                            iconImage.setVisibility(VISIBLE);
                            titleText.setVisibility(INVISIBLE);
                            shownItem = currentItem;
                            adjustWidth();
                        }

                        @Override
                        public void onImageCleared(BaseImageView imageView) {}
                    }
            );
        } else if (type == 1) {
            // A text item is shown at once. Any leftover image is cleared first so it cannot
            // appear behind the text.
            TvHelper.clearImage(iconImage);
            setVisibility(VISIBLE);
            if (showListener != null) showListener.onClick(NotificationView.this);

            titleText.setText(currentItem.getString("text"));
            titleText.setVisibility(VISIBLE);

            iconImage.setVisibility(INVISIBLE);
            shownItem = currentItem;
            adjustWidth();
        }
    }

    private static void scheduleCheck(int seconds) {
        ChannelPlayer.getHandler().removeCallbacks(hideRunnable);
        // Converts seconds to the milliseconds that postDelayed expects. 20 becomes 20000.
        ChannelPlayer.getHandler().postDelayed(hideRunnable, seconds * 1000);
    }

    private void initViews(AttributeSet attrs) {
        setClickEnable(true);
        clickEnabled = true;

        // Two copies of the same frame layout. onFocusGained and onFocusLost swap which one is
        // visible.
        addView(
                focusBackground = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.notificationFrame, null),
                ScreenScaler.scaleSize(129),
                ScreenScaler.scaleSize(129)
        );
        // Starts unfocused, so only the normal copy is visible.
        focusBackground.setVisibility(INVISIBLE);

        addView(
                normalBackground = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.notificationFrame, null),
                ScreenScaler.scaleSize(129),
                ScreenScaler.scaleSize(129)
        );
        // Only the normal copy gets the normal drawables. The focused copy keeps whatever the
        // inflated layout defines.
        normalBackground.findViewById(ViewIds.frameLeft).setBackgroundResource(DrawableIds.frameLeftNormal);
        normalBackground.findViewById(ViewIds.frameRight).setBackgroundResource(DrawableIds.frameRightNormal);
        normalBackground.findViewById(ViewIds.frameMiddle).setBackgroundResource(DrawableIds.frameMiddleNormal);
        normalBackground.setVisibility(VISIBLE);

        this.addView(
                iconImage = new IconImage(this.getContext()),
                ScreenScaler.scaleSize(50),
                ScreenScaler.scaleSize(102)
        );
        ViewLayoutParams iconParams = (ViewLayoutParams) iconImage.getLayoutParams();
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        iconParams.leftMargin = ScreenScaler.scaleSize(10);
        iconParams.rightMargin = ScreenScaler.scaleSize(10);
        iconImage.setLayoutParams(iconParams);

        // add title text
        titleText = new BaseTextView(this.getContext());
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(35));
        titleText.setGravity(Gravity.CENTER_VERTICAL);

        // Caps the badge at 600 scaled px. Longer text is cut with an ellipsis unless focused.
        titleText.setMaxWidth(ScreenScaler.scaleSize(600));
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // Focusability and setSelected(true) in onFocusGained let the MARQUEE ellipsize scroll
        // long titles. Unfocused titles are cut with an ellipsis.
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);
        titleText.setFreezesText(true);

        titleText.setFont(10);
        this.addView(titleText, ViewLayoutParams.WRAP_CONTENT, ScreenScaler.scaleSize(102));
        titleText.setSingleLine(true);

        ViewLayoutParams titleParams = (ViewLayoutParams) titleText.getLayoutParams();
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleParams.leftMargin = ScreenScaler.scaleSize(40);
        titleParams.rightMargin = ScreenScaler.scaleSize(40);
        titleText.setLayoutParams(titleParams);

        // The badge stays hidden until showNext finds a displayable item.
        setVisibility(GONE);
        if (hideListener != null) hideListener.onClick(NotificationView.this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The most recently attached view becomes the target of the scheduled checks.
        instance = this;
        scheduleCheck(20);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the shared state only if no newer view has replaced this one, so detaching an old
        // view does not stop a newer one's cycle.
        if (instance == this) {
            instance = null;
            ChannelPlayer.getHandler().removeCallbacks(hideRunnable);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();
        this.normalBackground.setVisibility(VISIBLE);
        // Restores the normal frame and stops the marquee set in onFocusGained.
        this.focusBackground.setVisibility(INVISIBLE);

        titleText.setSelected(false);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

    }

    @Override
    public boolean onFocusGained() {
        this.normalBackground.setVisibility(INVISIBLE);
        this.focusBackground.setVisibility(VISIBLE);

        titleText.setSelected(true);
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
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
        // Only the OK key while focused acts on the item. Every key still reaches super.handleKey,
        // whatever happens here.
        if (this.isViewFocused()) {
            if (FocusableView.isOkKey(keyCode)) {
                if (shownItem != null) {
                    // The click is recorded before the target is opened. It is recorded even for
                    // items that have no target.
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
