/*
 * Applies a debounced seek from PlayerSeekListener when playType is not 1. It converts the bar
 * fraction to milliseconds of the player's duration, records the seek event and seeks, then
 * restores play state from the play button tag.
 */
package app.player;

import app.channel.ChannelPlayer;

class SeekApplyRunnable implements Runnable {
    final PlayerSeekListener listener;
    final float targetFraction;

    SeekApplyRunnable(PlayerSeekListener l, float f) {
        this.listener = l;
        this.targetFraction = f;
    }

    @Override
    public void run() {
        // Skipped entirely if the player is gone or an ad started during the 200 ms delay.
        if (listener.controller.player == null || listener.controller.player.isPlayingAd()) {
            return;
        }
        // Only the most recent progress-bar position is applied
        if (listener.controller.playType != 1 && targetFraction == listener.pendingFraction) {
            long duration = listener.controller.player == null ? 0L : listener.controller.player.getDuration();
            // For example, a fraction of 0.5 on a 600,000 ms stream gives 300,000 ms.
            long targetMs = (long) (targetFraction * duration);
            // The recorded positions are whole seconds, and the target is logged before the end
            // clamp below.
            VodEventController.recordSeek(listener.controller.vodId, listener.controller.episodeNumber,
                    listener.controller.channelId, (int) (listener.controller.player.getCurrentPosition() / 1000L), (int) (targetMs / 1000L));

            ChannelPlayer.log("PlayerEventListener StateChange : seekto " + targetMs);

            // Keep the seek target just before the end of the stream
            if (targetMs >= duration) {
                // For example, a fraction of 1.0 on 600,000 ms gives 600,000, which moves to
                // 598,000.
                targetMs = duration - 2000L;
            }

            listener.controller.player.seekTo(targetMs);
            listener.controller.player.setPlayWhenReady(((Integer) listener.controller.playButton.getTag()).intValue() == 0);
        }
    }
}
