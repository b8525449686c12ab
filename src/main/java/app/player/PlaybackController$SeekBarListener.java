/*
 * Handles user changes on the progress bar: it pauses playback, records the latest progress and
 * posts a SeekRunnable 200 ms later, which seeks only if that progress is still the latest.
 */
package app.player;

import app.channel.ChannelPlayer;

import com.talribex.tv.custom.view.TVProgressBar;

class PlaybackController$SeekBarListener implements TVProgressBar.OnProgressBarListener {
   boolean wasPlaying;
   float lastProgress;
   final PlaybackController playback;

   PlaybackController$SeekBarListener(PlaybackController playback) {
      this.playback = playback;
      this.lastProgress = -1.0F;
   }

   public void onProgressChanged(TVProgressBar bar, float progress, boolean fromUser) {
      if(fromUser) {
         if(!this.playback.player.isPlayingAd()) {
            this.wasPlaying = this.playback.player.getPlayWhenReady();
            this.playback.player.setPlayWhenReady(false);
            // Each newer change overwrites this, so runnables that were already posted do nothing.
            this.lastProgress = progress;
            ChannelPlayer.getHandler().postDelayed(new PlaybackController$SeekBarListener$SeekRunnable(this, progress), 200L);
         }
      }
   }
}
