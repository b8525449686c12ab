/*
 * Applies one delayed seek posted by ProgressSeekListener. It converts the stored fraction into a
 * millisecond position and sets the play state from the play button's tag.
 */
package com.talribex.sctv.tv;

import app.channel.ChannelPlayer;

class SeekRunnable implements Runnable {
    final ProgressSeekListener listener;
    final float target;

    SeekRunnable(ProgressSeekListener listener, float target) {
        this.listener = listener;
        this.target = target;
    }

    @Override
    public void run() {
        if (listener.activity.player != null && !listener.activity.player.isPlayingAd()) {
            // Only the latest requested position is applied.
            if (target == listener.pendingSeek) {
                long duration = listener.activity.player == null ? 0 : listener.activity.player.getDuration();
                // Example: a target of 0.25 with a duration of 600000 ms gives seekTo 150000.
                long seekTo = (long) (target * duration);
                ChannelPlayer.log("PlayerEventListener StateChange : seekto " + seekTo + " -- " + duration + " -- " + target);
                // A target of 1.0 would land exactly on the end, so the position is pulled back
                // 2000 ms, giving 598000 for a 600000 ms duration.
                if (seekTo >= duration) {
                    seekTo = duration - 2000L;
                }
                listener.activity.player.seekTo(seekTo);
                // Playback resumes only when btPlay's tag is 0.
                listener.activity.player.setPlayWhenReady(((int) listener.activity.btPlay.getTag()) == 0);
            }
        }
    }
}
