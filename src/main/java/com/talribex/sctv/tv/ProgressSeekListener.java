/*
 * Debounces user seeks on the VOD progress bar. Each user change pauses playback, records the
 * value in pendingSeek and posts a SeekRunnable 200 ms later. That runnable applies the seek only
 * if no newer change has replaced pendingSeek.
 */
package com.talribex.sctv.tv;

import app.channel.ChannelPlayer;

import com.talribex.tv.custom.view.TVProgressBar;

class ProgressSeekListener implements TVProgressBar.OnProgressBarListener {
    final VodPlayerActivity activity;
    /**
     * Starts at -1 so that no SeekRunnable matches before the first user change. SeekRunnable
     * treats the value as a fraction of the duration.
     */
    float pendingSeek;
    boolean wasPlaying;

    ProgressSeekListener(VodPlayerActivity activity) {
        this.activity = activity;
        this.pendingSeek = -1;
    }

    @Override
    public void onProgressChanged(TVProgressBar seekBar, float progress, boolean fromUser) {
        if (fromUser) {
            // Changes made while an ad plays are dropped without pausing or scheduling anything.
            if (activity.player.isPlayingAd()) {
                return;
            }
            wasPlaying = activity.player.getPlayWhenReady();
            activity.player.setPlayWhenReady(false);
            pendingSeek = progress;
            ChannelPlayer.getHandler().postDelayed(new SeekRunnable(this, progress), 200);
        }
    }
}
