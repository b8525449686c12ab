/*
 * Applies a debounced progress-bar position for playType 1, turning the fraction into a second
 * count measured back from the end of totalDurationSeconds and seeking to it.
 */
package app.player;

import app.channel.ChannelPlayer;

class ProgressCheckRunnable implements Runnable {
    final ProgressCheckListener listener;
    final float fraction;

    ProgressCheckRunnable(ProgressCheckListener l, float f) {
        this.listener = l;
        this.fraction = f;
    }

    @Override
    public void run() {
        if (listener.controller.playType == 1 && fraction == listener.pendingFraction) {
            // For example, a total of 3600 s and a fraction of 0.25 give 3600 - 900 = 2700
            // seconds.
            int checkSeconds = listener.controller.totalDurationSeconds - (int) (fraction * listener.controller.totalDurationSeconds);

            ChannelPlayer.log("checkProgress: " + checkSeconds);

            // Playback resumes only if the play button's tag is 0.
            listener.controller.player.setPlayWhenReady(((Integer) listener.controller.playButton.getTag()).intValue() == 0);
            listener.controller.seekToSecond(checkSeconds);
        }
    }
}
