/*
 * Destroys all play activities through the application object. StartEpisodeRunnable posts it to
 * the handler right after startActivity, so it runs in a later message instead of inside that
 * call.
 */
package app.player;

import com.talribex.application.TVApplication;

import app.api.ScreenScaler;

class PlaybackController$SourceAdCallback$StartEpisodeRunnable$DestroyPlayActivityRunnable implements Runnable {
   final PlaybackController$SourceAdCallback$StartEpisodeRunnable startEpisode;

   PlaybackController$SourceAdCallback$StartEpisodeRunnable$DestroyPlayActivityRunnable(PlaybackController$SourceAdCallback$StartEpisodeRunnable startEpisode) {
      this.startEpisode = startEpisode;
   }

   public void run() {
      ((TVApplication)ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
   }
}
