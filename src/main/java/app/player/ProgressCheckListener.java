/*
 * Progress-bar listener for playType 1. Each user change pauses playback, records the fraction and
 * schedules a ProgressCheckRunnable 100 ms later.
 */
package app.player;

import com.talribex.tv.custom.view.TVProgressBar;

import app.channel.ChannelPlayer;

class ProgressCheckListener implements TVProgressBar.OnProgressBarListener {
    final PlaybackController controller;
    boolean wasPlaying;
    float pendingFraction;

    ProgressCheckListener(PlaybackController c) {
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

            // Replace any check still waiting so only the latest one runs
            if (controller.pendingRunnable != null) {
                ChannelPlayer.getHandler().removeCallbacks(controller.pendingRunnable);
            }

            // Kept on the controller so the next user change can remove this runnable if it has
            // not run yet.
            controller.pendingRunnable = new ProgressCheckRunnable(this, fraction);
            ChannelPlayer.getHandler().postDelayed(controller.pendingRunnable, 100L);
        }
    }
}
