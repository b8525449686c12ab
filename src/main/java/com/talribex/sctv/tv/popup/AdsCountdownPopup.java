/*
 * Shows an ad countdown over a player screen and lets the select key close it once a skip hint is
 * visible. showPopup either shows the skip hint at once or starts a one-second timer that rewrites
 * the countdown label. In mode 0 the timer ends by swapping the countdown for the skip hint.
 * handleKey reads that hint's visibility to decide whether select closes the popup and calls the
 * listener. The flag read by isShowingAds is set only when a countdown starts, and the hidePopup
 * override clears it.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;

import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.VodPlayerActivity;
import com.talribex.sctv.view.BaseView;

import app.focus.FocusableView;

public class AdsCountdownPopup extends com.talribex.sctv.tv.PopupView {
    /**
     * Countdown length in whole seconds; zero or less skips the countdown and shows the skip hint
     * straight away.
     */
    private int seconds;
    /**
     * Display mode: 0 shows a bare number in a narrow label and ends with the skip hint; any other
     * value shows the number after a text prefix in a wider label.
     */
    private int mode;
    private AdsControllerListener adsListener = null;
    private boolean showPopupControllerAds = false;

    public AdsCountdownPopup(Context context, int seconds, int mode) {
        super(context);

        this.seconds = seconds;
        this.mode = mode;
    }

    /**
     * Returning false keeps the popup up until hidePopup is called, for example by the select key
     * in handleKey.
     */
    @Override
    public boolean shouldAutoHide() {
        return false;
    }

    @Override
    public BaseView createContent() {
        BaseView cont = (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupAdsCountdown, null);

        return cont;
    }

    @Override
    public void hidePopup() {
        showPopupControllerAds = false;
        super.hidePopup();
    }

    @Override
    public void initViews() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public boolean isShowingAds(){
        return showPopupControllerAds;
    }

    public void setAdsControllerListener(AdsControllerListener listener){
        adsListener = listener;
    }

    public void setShowPopupControllerAds(boolean value){
        showPopupControllerAds = value;
    }

    @Override
    public void showPopup() {
        ChannelPlayer.log("checkKeyDownAds: show 1 "+seconds);
        // the countdown only runs on top of a player screen
        if(seconds <= 0 || (!(ScreenScaler.activity instanceof PlayerActivity) && !(ScreenScaler.activity instanceof VodPlayerActivity))){
            findViewById(ViewIds.countdownText).setVisibility(View.GONE);
            findViewById(ViewIds.skipHint).setVisibility(View.VISIBLE);
            // This path returns before super.showPopup() and before the flag is set, so only the
            // two views' visibility changes here.
            return;
        }

        ChannelPlayer.log("checkKeyDownAds: show 2");
        // Set before the popup shows, so isShowingAds reports true for the whole countdown.
        showPopupControllerAds = true;

        BaseView.ViewLayoutParams params = (BaseView.ViewLayoutParams) findViewById(ViewIds.countdownText).getLayoutParams();
        // The label width follows its text: 150 scaled units fit the bare number, and 430 fit the
        // prefixed text.
        if(mode == 0){
            params.width = ScreenScaler.scaleSize(150);
            ((TextView)findViewById(ViewIds.countdownText)).setText(""+seconds);
        }else{
            params.width = ScreenScaler.scaleSize(430);
            ((TextView)findViewById(ViewIds.countdownText)).setText("Quảng cáo sẽ ẩn sau: "+seconds);
        }
        ((TextView)findViewById(ViewIds.countdownText)).setLayoutParams(params);

        findViewById(ViewIds.countdownText).setVisibility(View.VISIBLE);
        super.showPopup();
        // Ticks every 1000 ms for seconds*1000 ms; the long literal makes the multiplication run
        // in long arithmetic.
        new CountDownTimer(seconds * 1000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated; the label shows one more so it counts down from
                // the full value, e.g. 4999 ms left gives 4 and shows 5.
                int secondss = (int) (millisUntilFinished / 1000);
                if(secondss >= 0){
                    if(mode == 0){
                        ((TextView)findViewById(ViewIds.countdownText)).setText(""+(secondss + 1));
                    }else{
                        ((TextView)findViewById(ViewIds.countdownText)).setText("Quảng cáo sẽ ẩn sau "+(secondss + 1));
                    }
                }else{
                    if(mode == 0){
                        findViewById(ViewIds.countdownText).setVisibility(View.GONE);
                        findViewById(ViewIds.skipHint).setVisibility(View.VISIBLE);
                    }
                }
            }

            // Only mode 0 swaps the countdown for the skip hint here; for other modes nothing in
            // this timer makes the hint visible, and handleKey closes the popup only when it is.
            @Override
            public void onFinish() {
                if(mode == 0){
                    findViewById(ViewIds.countdownText).setVisibility(View.GONE);
                    findViewById(ViewIds.skipHint).setVisibility(View.VISIBLE);
                }
            }

        }.start();
    }

    @Override
    public boolean handleKey(int keyCode) {
        ChannelPlayer.log("checkKeyDownAds: "+keyCode);
        // Select is consumed even while the skip hint is hidden, so no other handler receives it;
        // other keys return false for the caller to handle.
        if(FocusableView.isSelectKey(keyCode)){
            ChannelPlayer.log("checkKeyDownAds: "+keyCode+" --  1");
            // Closing depends on the skip hint, which either the early path of showPopup or the
            // mode-0 timer makes visible.
            if(findViewById(ViewIds.skipHint).getVisibility() == View.VISIBLE){
                ChannelPlayer.log("checkKeyDownAds: "+keyCode+" --  2");
                showPopupControllerAds = false;
                hidePopup();
                if(adsListener != null){
                    adsListener.onAdsHidden();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Callback for a select-key close only; other hidePopup calls do not call it.
     */
    public abstract static class AdsControllerListener {
        public abstract void onAdsHidden();
    }
}
