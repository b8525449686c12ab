/*
 * Shows a transparent waiting overlay that closes itself once the network is connected, checking
 * every 5 seconds. A static field keeps one waiting popup at a time: showing a new one hides the
 * previous one, and hiding clears the field, which also ends the polling loop.
 */
package com.talribex.sctv.tv.popup;

import android.content.Context;

import res.LayoutIds;

import app.api.TvHelper;
import app.channel.ChannelPlayer;
import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;

public class WaitPopup extends PopupView {

    private static WaitPopup current = null;

    public WaitPopup(Context context) {
        super(context);
    }

    /**
     * Stops when no popup is current; otherwise it hides now if connected, or checks again 5000 ms
     * later.
     */
    private void waitUntilReady() {
        if (current == null) {
            return;
        }
        if (ChannelPlayer.isNetworkConnected()) {
            hidePopup();
        } else {
            ChannelPlayer.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitUntilReady();
                }
            }, 5000);
        }
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.popup_wait, null);
    }

    @Override
    public void hidePopup() {
        super.hidePopup();

        if (current == this) {
            current = null;
        }
    }

    @Override
    public void initViews() {
        setBackgroundColor(0x00000000);
    }

    @Override
    public void showPopup() {
        super.showPopup();

        if (current != null && current != this) {
            current.hidePopup();
            current = null;
        }
        current = this;
        waitUntilReady();

    }
}
