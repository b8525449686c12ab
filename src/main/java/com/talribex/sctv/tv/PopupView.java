/*
 * A base for full-screen popups with a dark background, which subclasses fill through
 * createContent and initViews. Showing a popup attaches it to the current ScreenScaler activity.
 * It also tells a player activity that a popup is up, unless the popup is an AdsCountdownPopup.
 * Hiding runs the same steps in reverse. It then calls the close listener and, when shouldAutoHide
 * allows, asks PopupManager to run a check after 2000 ms. The static sShowing flag is shared by
 * every instance. While a popup is showing, it consumes every key and touch.
 */
package com.talribex.sctv.tv;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.talribex.sctv.activity.BaseActivity;
import com.talribex.sctv.tv.popup.AdsCountdownPopup;
import com.talribex.sctv.tv.popup.PopupManager;
import com.talribex.sctv.view.BaseView;

import app.channel.ChannelPlayer;
import app.api.ActionCallback;
import app.api.ScreenScaler;

public abstract class PopupView extends BaseView {

    public BaseView content;
    private BaseActivity activity = null;
    private Context context;

    protected boolean canBackPress = true;
    private View.OnClickListener onCloseListener = null;
    private View.OnClickListener onShowListener = null;
    private ActionCallback callBack = null;
    /**
     * Shared across all popups; isShowing reads it only when ScreenScaler.activity is null,
     * otherwise the activity answers.
     */
    private static boolean sShowing = false;

    /**
     * lastKeyCode and lastKeyTime drive the 200 ms repeat filter in handleKey, and showTime drives
     * its 500 ms start-up filter.
     */
    private int lastKeyCode = -1;
    private long lastKeyTime = 0;
    private long showTime;
    public PopupView(Context context) {
        super(context);
        this.context = context;
        // Runs inside the superclass constructor chain, so a subclass's createContent and
        // initViews run before that subclass's own field initializers.
        applyScaledPadding();
        initViews();
    }

    private void applyScaledPadding() {
        content = createContent();
        addView(content, -1, -1);
        ((RelativeLayout.LayoutParams) content.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        setBackgroundColor(0xff1A1A1A);
    }

    public abstract void initViews();
    public abstract BaseView createContent();

    public static boolean isShowing() {
        return ScreenScaler.activity != null ? ScreenScaler.activity.isShowingPopup() : sShowing;
    }

    private void attachToActivity(BaseActivity act, boolean isShow) {
        // Cancels any check still pending from an earlier hide, so it cannot act while this popup
        // is being shown.
        PopupManager.getInstance().cancelCallbacks();
        act.addPopup(this);
        activity = act;
        onPopupShown();
        // A popup that focused none of its views itself gets the focus on its first one.
        focusFirstTarget();
    }

    public boolean shouldAutoHide() {
        return true;
    }

    public void hidePopup() {
        if (context instanceof PlayerActivity) {
            ((PlayerActivity) context).onHidePopup();
        }
        if (context instanceof VodPlayerActivity) {
            ((VodPlayerActivity) context).onHidePopup();
        }
        if (this == PopupKeyActivity._onTopPopup) {
            PopupKeyActivity.removePopupOnTop();
        }
        if (activity != null) {
            activity.removePopup(this);
        }
        activity = null;
        onPopupHidden();
        sShowing = false;
        ChannelPlayer.log("_isShowing " + isShowing());

        if (onCloseListener != null) {
            onCloseListener.onClick(this);
        }

        if (shouldAutoHide()) {
            PopupManager.getInstance().postCheck(2000);
        }
    }

    /**
     * Runs exactly the same steps, in the same order, as hidePopup.
     */
    public void dismissPopup() {
        if (context instanceof PlayerActivity) {
            ((PlayerActivity) context).onHidePopup();
        }
        if (context instanceof VodPlayerActivity) {
            ((VodPlayerActivity) context).onHidePopup();
        }
        if (this == PopupKeyActivity._onTopPopup) {
            PopupKeyActivity.removePopupOnTop();
        }
        if (activity != null) {
            activity.removePopup(this);
        }
        activity = null;
        onPopupHidden();
        sShowing = false;
        ChannelPlayer.log("_isShowing " + isShowing());

        if (onCloseListener != null) {
            onCloseListener.onClick(this);
        }

        if (shouldAutoHide()) {
            PopupManager.getInstance().postCheck(2000);
        }
    }

    public void showPopup() {
        if (context instanceof PlayerActivity && !(this instanceof AdsCountdownPopup)) {
            ((PlayerActivity) context).onShowPopup();
        }
        if (context instanceof VodPlayerActivity && !(this instanceof AdsCountdownPopup)) {
            ((VodPlayerActivity) context).onShowPopup();
        }
        // A repeated call while this popup is already attached to the current activity does
        // nothing, so showTime is not reset.
        if (!sShowing || activity != ScreenScaler.activity) {
            attachToActivity(ScreenScaler.activity, true);
            sShowing = true;
            ChannelPlayer.log("_isShowing " + isShowing());

            if (onShowListener != null) {
                onShowListener.onClick(this);
            }
            showTime = System.currentTimeMillis();
        }
    }

    /**
     * Skips attachToActivity, so nothing cancels PopupManager callbacks, no focus is moved and
     * nothing guards against a repeat. It throws ClassCastException if the current activity is not
     * a PopupKeyActivity.
     */
    public void showPopupOnTop() {
        ((PopupKeyActivity) ScreenScaler.activity).addPopupOnTop(this);

        activity = ScreenScaler.activity;
        onPopupShown();

        sShowing = true;
        ChannelPlayer.log("_isShowing " + isShowing());

        if (onShowListener != null) {
            onShowListener.onClick(this);
        }
        showTime = System.currentTimeMillis();
    }

    /**
     * Behaves like showPopup, except that it notifies the player activity for every popup type.
     */
    public void showChannelList() {
        if (context instanceof PlayerActivity) {
            ((PlayerActivity) context).onShowPopup();
        }
        if (context instanceof VodPlayerActivity) {
            ((VodPlayerActivity) context).onShowPopup();
        }
        if (!sShowing || activity != ScreenScaler.activity) {
            ChannelPlayer.log("showPopup channel list 1");
            attachToActivity(ScreenScaler.activity, true);
            sShowing = true;
            ChannelPlayer.log("_isShowing " + isShowing());

            if (onShowListener != null) {
                onShowListener.onClick(this);
            }
            showTime = System.currentTimeMillis();
        }
    }

    // Hooks run when the popup is added to / removed from an activity.
    public void onPopupShown() { }
    public void onPopupHidden() { }

    // Second popup API (show/close) used by several screens.
    public void show() { showPopup(); }
    public void close() { hidePopup(); }

    // Sigma (voice/input) events routed by PopupKeyActivity; a popup returns true when it used one.
    public boolean handleSigmaEvent(int eventId, String text) { return onInputResult(eventId, text); }
    /**
     * The default returns false, so a subclass must override this before handleSigmaEvent reports
     * an event as used.
     */
    public boolean onInputResult(int reqCode, String content) { return false; }

    public BaseActivity getActivity() {
        return activity;
    }

    public ActionCallback getCallBack() {
        return callBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Always reports the touch as handled, so views under the popup never receive it.
        return true;
    }

    public void setCallBack(ActionCallback callBack) {
        this.callBack = callBack;
    }

    public void setCanBackPress(boolean canBackPress) {
        this.canBackPress = canBackPress;
    }

    public void setOnClose(OnClickListener onClose) {
        onCloseListener = onClose;
    }

    public void setOnShow(OnClickListener onShow) {
        onShowListener = onShow;
    }

    /**
     * Example with showTime=1000: a key at 1300 falls within 500 ms and is swallowed and recorded.
     * The same key at 1450 is under 200 ms after it and is swallowed again. A different key at
     * 1600 passes both filters. Every key is consumed while showing, and false comes back only
     * when no popup is showing.
     */
    @Override
    public boolean handleKey(int keyCode) {
        ChannelPlayer.log("checkIsShowing: " + isShowing());
        if (isShowing()) {
            // Swallow repeated keys and keys arriving right after the popup was shown
            if (keyCode == lastKeyCode && System.currentTimeMillis() - lastKeyTime < 200) {
                // Moving lastKeyTime forward restarts the 200 ms window, so a held key that
                // repeats faster than that stays swallowed.
                lastKeyTime = System.currentTimeMillis();
                return true;
            } else if (System.currentTimeMillis() - showTime < 500) {
                lastKeyCode = keyCode;
                lastKeyTime = System.currentTimeMillis();
                ChannelPlayer.log("_veryFirstKey " + lastKeyCode);
                return true;
            } else if (app.focus.FocusableView.isBackKey(keyCode)) {
                // The back key is consumed even when canBackPress is false; in that case the popup
                // simply stays open.
                if (canBackPress) {
                    if (callBack != null) {
                        callBack.onBackPressed();
                    }
                    hidePopup();
                }
                return true;
            } else {
                super.handleKey(keyCode);
                return true;
            }
        }
        return false;
    }

}
