/*
 * Second half of the seek-bar debounce: SeekBarListener posts one of these 200 ms after each user
 * change. It seeks only when its progress is still the latest, no ad is playing and playType is
 * not 1. It then resumes or stays paused according to the play button's tag.
 */
package app.player;

import app.channel.ChannelPlayer;

class PlaybackController$SeekBarListener$SeekRunnable implements Runnable {
   final float progress;
   final PlaybackController$SeekBarListener seekBarListener;

   PlaybackController$SeekBarListener$SeekRunnable(PlaybackController$SeekBarListener seekBarListener, float progress) {
      this.seekBarListener = seekBarListener;
      this.progress = progress;
   }

   public void run() {
      if(this.seekBarListener.playback.player == null || !this.seekBarListener.playback.player.isPlayingAd()) {
         // only seek once the progress has stopped changing
         if(this.seekBarListener.playback.player != null && this.seekBarListener.playback.playType != 1 && this.progress == this.seekBarListener.lastProgress) {
            long duration;
            if(this.seekBarListener.playback.player == null) {
               duration = 0L;
            } else {
               duration = this.seekBarListener.playback.player.getDuration();
            }

            // Progress is a fraction of the duration, so 0.25 of 120000 ms gives 30000. The event
            // is recorded in whole seconds using the unclamped target.
            long position = (long)(this.progress * duration);
            VodEventController.recordSeek(this.seekBarListener.playback.vodId, this.seekBarListener.playback.episodeNumber, this.seekBarListener.playback.channelId, (int)(this.seekBarListener.playback.player.getCurrentPosition() / 1000L), (int)(position / 1000L));
            ChannelPlayer.log("PlayerEventListener StateChange : seekto " + position);
            // Keeps the target off the very end: 1.0 of 60000 ms is clamped to 58000.
            if(position >= duration) {
               position = duration - 2000L;
            }

            this.seekBarListener.playback.player.seekTo(position);
            boolean playWhenReady;
            // Tag 0 resumes playback; any other tag leaves it paused, as SeekBarListener left it.
            if(((Integer)this.seekBarListener.playback.playButton.getTag()).intValue() == 0) {
               playWhenReady = true;
            } else {
               playWhenReady = false;
            }

            this.seekBarListener.playback.player.setPlayWhenReady(playWhenReady);
         }

      }
   }
}
