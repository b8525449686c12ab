/*
 * Retry action for a failed source request: calls loadEpisodeUrl again with the same source id.
 */
package app.player;

class PlaybackController$SourceResponseCallback$RetrySourceRunnable implements Runnable {
   final PlaybackController$SourceResponseCallback callback;

   PlaybackController$SourceResponseCallback$RetrySourceRunnable(PlaybackController$SourceResponseCallback callback) {
      this.callback = callback;
   }

   public void run() {
      this.callback.playback.loadEpisodeUrl(this.callback.sourceId);
   }
}
