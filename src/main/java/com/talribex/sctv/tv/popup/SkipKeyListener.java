/*
 * Handles Select on the VAST skip container once SkipTimer has finished. It first hides the
 * container; then, if canSkip is true it closes the popup, otherwise it asks the IMA loader to
 * stop the current ad. Any other key returns false, so handling passes on.
 */
package com.talribex.sctv.tv.popup;

import android.view.View;

import app.res.ViewIds;

import com.talribex.sctv.view.BaseView;

import app.channel.ChannelPlayer;
import app.focus.FocusableView;

class SkipKeyListener implements FocusableView.OnKeyDownListener
{
    /**
     * Provides access to the popup whose flags and views are read.
     */
    final SkipTimer timer;
    SkipKeyListener(SkipTimer skipTimer) {
        timer = skipTimer;
    }
    @Override
    public boolean onKeyDown(int code)
    {
        if (FocusableView.isSelectKey(code))
        {
            ChannelPlayer.log("checkSkip: " + timer.popup.canSkip);
            ((BaseView)timer.popup.content.findViewById(ViewIds.skipContainer)).setVisibility(View.INVISIBLE);
            if (timer.popup.canSkip) {
                timer.popup.hidePopup();
            } else {
                // canSkip is still false when the finished ad was not the last of its pod.
                timer.popup.mAdsManager.stopAd();
            }
            return true;
        }
        return false;
    }
}
