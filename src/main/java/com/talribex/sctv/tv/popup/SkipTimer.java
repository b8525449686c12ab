/*
 * Counts down the skip delay for one VAST ad, showing the remaining seconds on countdownLabel.
 * When it finishes it restores the label and sets canSkip only for the last ad of a pod. It then
 * moves focus to skipContainer and installs a SkipKeyListener, so Select can act.
 */
package com.talribex.sctv.tv.popup;

import android.os.CountDownTimer;

import app.res.DrawableIds;
import app.res.ViewIds;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import app.api.TvHelper;
import app.res.StringIds;

class SkipTimer extends CountDownTimer {
    final BannerAdPopup popup;
    final Ad ad;

    /**
     * time is the delay in ms and count the tick interval; onAdEvent passes 1000.
     */
    SkipTimer(BannerAdPopup adPopup, long time, long count, Ad adq) {
        super(time, count);
        popup = adPopup;
        ad = adq;
    }
    @Override
    public void onFinish()
    {
        ((BaseTextView)popup.content.findViewById(ViewIds.countdownLabel)).setText(TvHelper.getStringRes(StringIds.skipLabel));
        // At ad position 2 of 2 the popup becomes closable; at 1 of 2 canSkip stays false, and
        // Select only stops the ad.
        if ((ad.getAdPodInfo() != null) && (ad.getAdPodInfo().getAdPosition() == ad.getAdPodInfo().getTotalAds())) {
            popup.canSkip = true;
        }
        if ((popup.mSdkFactory.createAdDisplayContainer() != null) && (popup.mSdkFactory.createAdDisplayContainer().getAdContainer() != null)) {
            popup.mSdkFactory.createAdDisplayContainer().getAdContainer().clearFocus();
        }
        // Content is unfocused before skipContainer is made focusable and focused. handleKey sends
        // keys to the container while it is visible.
        popup.content.unfocus();
        ((BaseView)popup.content.findViewById(ViewIds.skipContainer)).setCanFocus(true);
        ((BaseView)popup.content.findViewById(ViewIds.skipContainer)).focus();
        popup.content.findViewById(ViewIds.countdownLabel).setBackgroundResource(DrawableIds.skipDoneBg);
        ((BaseView)popup.content.findViewById(ViewIds.skipContainer)).setOnKeyDownListener(new SkipKeyListener(this));
    }

    /**
     * A tick with 2,400 ms left shows the skip text followed by (3400 / 1000) = 3.
     */
    @Override
    public void onTick(long paramAnonymousLong)
    {
        ((BaseTextView)popup.content.findViewById(ViewIds.countdownLabel)).setText(TvHelper.getStringRes(StringIds.skipLabel) + "(" + (int)((1000L + paramAnonymousLong)/1000L) + ")");
    }
}
