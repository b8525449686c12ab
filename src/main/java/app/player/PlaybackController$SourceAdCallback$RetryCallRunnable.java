/*
 * Retry action for the episode source request: sends the same episode back through playEpisodeData
 * on the PlaybackController.
 */
package app.player;

class PlaybackController$SourceAdCallback$RetryCallRunnable implements Runnable {
   final PlaybackController$SourceAdCallback adCallback;

   PlaybackController$SourceAdCallback$RetryCallRunnable(PlaybackController$SourceAdCallback adCallback) {
      this.adCallback = adCallback;
   }

   public void run() {
      this.adCallback.playback.playEpisodeData(this.adCallback.episode);
   }
}
