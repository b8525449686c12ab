/*
 * Presents a message with confirm and cancel buttons. When given a positive count, it also shows a
 * per-second countdown on the confirm label and confirms by itself when the count runs out.
 * countdownTask, posted on ChannelPlayer's handler, drives the countdown. Cancel removes the task
 * and runs a quick login, then either resumes the countdown when there is no access token or
 * reports cancel and hides. The hidePopup override removes any pending tick and then calls the
 * hide listener. Button listeners are read only when they fire, so they can be set after
 * construction.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import app.api.TvHelper;
import app.channel.ChannelPlayer;

import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;

public class ConfirmPopup extends com.talribex.sctv.tv.PopupView {
    /**
     * Id kept for callers; this class only stores and returns it, and it is -1 until set.
     */
    private int sessionId = -1;
    private String message = "";
    /**
     * Count still to show on the confirm label; updateCountdown decrements it on each tick.
     */
    private int countdownSeconds = 0;
    private View.OnClickListener confirmListener = null;
    private View.OnClickListener cancelListener = null;
    private View.OnClickListener hideListener = null;

    public ConfirmPopup(Context context, String message, int countdownSeconds) {
        super(context);
        this.message = message;
        this.countdownSeconds = countdownSeconds;

        ((TextView)findViewById(ViewIds.messageText)).setText(message);
        // Back press is turned off, leaving the buttons and the countdown to close the popup.
        setCanBackPress(false);
        ((TVBaseButton)findViewById(ViewIds.confirmButton)).linkRight((TVBaseButton) findViewById(ViewIds.cancelButton), true);

        ((TVBaseButton)findViewById(ViewIds.confirmButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(confirmListener != null){
                    confirmListener.onClick(findViewById(ViewIds.confirmButton));
                }
                hidePopup();
            }
        });
        ((TVBaseButton)findViewById(ViewIds.cancelButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tick is removed before the login call, so the countdown stays paused while
                // the login runs.
                ChannelPlayer.getHandler().removeCallbacks(countdownTask);
                ChannelPlayer.quickLogin(new Runnable() {
                    @Override
                    public void run() {
                        // without a token the countdown resumes
                        if(TvHelper.getAccessToken() == null || TvHelper.getAccessToken().length() <= 0){
                            // Resumes from the already decremented count; e.g. if the label last
                            // read (3), the next call shows (2).
                            if(countdownSeconds > 0){
                                updateCountdown();
                            }
                        }else{
                            // With a token, cancel is reported and the popup closes, which also
                            // calls the hide listener.
                            if(cancelListener != null){
                                cancelListener.onClick(findViewById(ViewIds.cancelButton));
                            }
                            hidePopup();
                        }
                    }
                });
            }
        });

        // The first tick runs synchronously inside the constructor, before any listener can be
        // set; with a count of 1 it reaches zero here and hides with no confirm listener to call.
        if(this.countdownSeconds > 0){
            updateCountdown();
        }
    }

    @Override
    public BaseView createContent() {
        BaseView cont = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupConfirm, null);

        return cont;
    }

    @Override
    public void hidePopup() {
        super.hidePopup();
        // Removing the tick on every hide stops a queued updateCountdown from confirming a popup
        // that is already closed.
        ChannelPlayer.getHandler().removeCallbacks(countdownTask);
        if(hideListener != null){
            // The popup itself is passed as the clicked view.
            hideListener.onClick(this);
        }
    }

    @Override
    public void initViews() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setButtonListeners(View.OnClickListener cancelClick, View.OnClickListener confirmClick){
        this.cancelListener = cancelClick;
        this.confirmListener = confirmClick;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setOnHide(View.OnClickListener hideListener) {
        this.hideListener = hideListener;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Shows the current count and then decrements it; e.g. starting at 3, the label reads (3),
     * (2), (1) a second apart, and confirmation fires in the same call that shows (1).
     */
    private void updateCountdown() {
        ((TVBaseButton)findViewById(ViewIds.confirmButton)).setText(TvHelper.getStringRes(StringIds.confirmButtonLabel)+" ("+countdownSeconds+")");
        countdownSeconds--;
        if(countdownSeconds == 0){
            if(confirmListener != null){
                confirmListener.onClick(findViewById(ViewIds.confirmButton));
            }
            hidePopup();
        }else{
            // Each tick posts the next one a second later; removeCallbacks on countdownTask stops
            // the chain.
            ChannelPlayer.getHandler().postDelayed(countdownTask, 1000);
        }
    }

    /**
     * Instance initializers run right after super(context), so this task already exists when the
     * constructor body posts it.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
        }
    };
}
