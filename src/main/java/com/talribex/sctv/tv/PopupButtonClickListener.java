/*
 * Handles a click on a confirm popup's button. An action other than 1 opens the url with an
 * ACTION_VIEW intent started from ScreenScaler.activity. Action 1 instead posts a
 * ShowPopupRunnable on ChannelPlayer's handler to run 1000 ms later, and that runnable builds an
 * AppUpdatePopup from this listener's home, url and requestCode. In both cases the popup is hidden
 * at once.
 */
package com.talribex.sctv.tv;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.api.ScreenScaler;
import app.channel.ChannelPlayer;

import com.talribex.sctv.tv.popup.ConfirmPopup2;

class PopupButtonClickListener implements View.OnClickListener {
    PopupButtonClickListener(HomeActivity home, int action, String url, int requestCode, ConfirmPopup2 p) {
        this.home = home;
        this.action = action;
        this.url = url;
        this.requestCode = requestCode;
        this.popup = p;
    }

    final HomeActivity home;
    final int action;
    final String url;
    final int requestCode;
    final ConfirmPopup2 popup;

    @Override
    public void onClick(View v) {
        if (action != 1) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ScreenScaler.activity.startActivity(i);
        } else {
            ChannelPlayer.getHandler().postDelayed(new ShowPopupRunnable(this), 1000);
        }

        popup.hidePopup();
    }
}
