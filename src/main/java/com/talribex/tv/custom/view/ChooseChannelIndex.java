/*
 * Collects digits typed on the remote into a channel number of up to three digits and tunes to it
 * after a pause. onTextDown activates the dimmed overlay, appends each digit and reschedules
 * submitTask on ChannelPlayer's handler. OK submits at once, Back cancels, and submitTask always
 * ends in reset, so the overlay clears whether or not a number was played.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import bc.StringIds;

import app.channel.ChannelPlayer;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;

import app.focus.FocusableView;

public class ChooseChannelIndex extends BaseView {
    private BaseTextView display;
    private String input = "";
    private Vector<String> digits = new Vector<>();
    private boolean active = false;

    /**
     * An empty input only resets. On response, 404 shows the channel-not-found toast, other
     * non-200 codes show the returned error data, and 200 shows nothing.
     */
    private Runnable submitTask = new Runnable() {
        @Override
        public void run() {
            if (input.length() > 0) {
                PlayerActivity.setFrom("numberOnRemote");
                ChannelPlayer.playChannelByIndex(Integer.parseInt(input), new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject data) {
                        ChannelPlayer.log("");
                        if (code == 404) {
                            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.channelNotFound));
                        } else if (code != 200) {
                            ChannelPlayer.showError(data);
                        }
                    }
                });
            }
            reset();
        }
    };

    public void scheduleSubmit(int delay) {
        // Removing first makes each new digit restart the countdown instead of queuing a second
        // submit.
        ChannelPlayer.getHandler().removeCallbacks(submitTask);
        ChannelPlayer.getHandler().postDelayed(submitTask, delay);
    }

    public void reset() {
        active = false;
        setBackgroundColor(Color.TRANSPARENT);
        display.setText("");
        input = "";
    }

    public boolean handleChannelKey(int keyCode) {
        ChannelPlayer.log("choose_channel_index " + keyCode + " -- " + active);

        // OK and Back are only taken while digits are being entered; otherwise the key goes to
        // BaseView.handleKey.
        if (active) {
            if (FocusableView.isOkKey(keyCode)) {
                scheduleSubmit(0);
                return true;
            } else if (FocusableView.isBackKey(keyCode)) {
                reset();
                return true;
            }
        }
        return super.handleKey(keyCode);
    }

    public void activate() {
        if (active) return;
        active = true;

        // 0x99000000 is black at partial alpha, dimming what lies behind the number.
        setBackgroundColor(0x99000000);
        display.setText("");
        input = "";
    }

    @Override
    public boolean onTextDown(String keyCode) {
        ChannelPlayer.log("onTextDown: " + keyCode);
        for (int i = 0; i < digits.size(); i++) {
            if (keyCode.equals(digits.get(i))) {
                if (!active) {
                    activate();
                }
                // A fourth digit is ignored but still consumed. The wait is 2 s while fewer than
                // three digits are typed and 1 s once full: typing 1, 2, 5 submits "125" 1 s after
                // the 5, while typing only 7 submits "7" after 2 s.
                if (input.length() < 3) {
                    input += keyCode;
                    display.setText(input);
                    scheduleSubmit(input.length() < 3 ? 2000 : 1000);
                }
                return true;
            }
        }
        return super.onTextDown(keyCode);
    }

    private void applyScaledPadding() {
        setCanFocus(true);
        // The digit table holds "0" to "9"; onTextDown matches the key text against it.
        for (int i = 0; i < 10; i++) digits.add("" + i);

        addView(display = new BaseTextView(getContext()), -1, -1);
        display.setGravity(Gravity.CENTER);
        display.setTextSize(0, ScreenScaler.scaleSize(100));
        display.setTextColor(Color.WHITE);
    }

    public ChooseChannelIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    public ChooseChannelIndex(Context context) {
        super(context);
        applyScaledPadding();
    }
}
