/*
 * Debounces user drags on the progress bar when playType is not 1. Each user change pauses the
 * player, records the fraction and schedules a SeekApplyRunnable 200 ms later, which seeks only if
 * no newer fraction has arrived by then. Changes made while an ad is playing are ignored.
 */
package app.player;

import com.talribex.tv.custom.view.TVProgressBar;

import app.channel.ChannelPlayer;

class PlayerSeekListener implements TVProgressBar.OnProgressBarListener {
    final PlaybackController controller;
    boolean wasPlaying;
    float pendingFraction;

    PlayerSeekListener(PlaybackController c) {
        this.controller = c;
        this.pendingFraction = -1.0F;
    }

    @Override
    public void onProgressChanged(TVProgressBar bar, float fraction, boolean fromUser) {
        if (fromUser) {
            if (controller.player.isPlayingAd()) {
                return;
            }
            wasPlaying = controller.player.getPlayWhenReady();
            controller.player.setPlayWhenReady(false);
            pendingFraction = fraction;
            ChannelPlayer.getHandler().postDelayed(new SeekApplyRunnable(this, fraction), 200L);
        }
    }
}
