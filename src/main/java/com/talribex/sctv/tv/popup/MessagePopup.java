/*
 * Shows a transparent message popup whose box drops in from above and hides after a given delay,
 * on OK, or on any key. One Runnable on the player's handler performs every delayed or posted
 * hide, and hidePopup() cancels it, so no stale hide stays queued.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import res.LayoutIds;
import res.ViewIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.TVBaseButton;

public class MessagePopup extends PopupView {
    public MessagePopup(Context context, String message) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        TextView tvMessage = (TextView) findViewById(ViewIds.popupMessageText);
        tvMessage.setText(message);

        TVBaseButton btnOK = (TVBaseButton) findViewById(ViewIds.popupMessageOk);
        btnOK.setOnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing before posting leaves one pending hide, not a timed one plus this one.
                // The hide then runs on the handler's next turn, after this click returns.
                ChannelPlayer.getHandler().removeCallbacks(hideTask);
                ChannelPlayer.getHandler().post(hideTask);
            }
        });
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popupMessage , null);
    }

    @Override
    public void initViews() {

    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hidePopup();
        }
    };

    /**
     * delay is in milliseconds. The box starts 200 scaled pixels above its place and slides to y =
     * 0 over 300 ms.
     */
    public void showDelayed(int delay) {
        super.showPopup();
        findViewById(ViewIds.popupMessageBox).setY(ScreenScaler.scaleSize(-200));

        TvHelper.slideView(findViewById(ViewIds.popupMessageBox), 300, 0, 0);
        ChannelPlayer.getHandler().removeCallbacks(hideTask);
        ChannelPlayer.getHandler().postDelayed(hideTask, delay);
    }

    @Override
    public void hidePopup() {
        super.hidePopup();
        ChannelPlayer.getHandler().removeCallbacks(hideTask);
    }

    /**
     * Any key closes the popup first, and the base class still decides whether the key counts as
     * handled.
     */
    @Override
    public boolean handleKey(int keyCode) {
        hidePopup();
        return super.handleKey(keyCode);
    }
}
