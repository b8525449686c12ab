/*
 * Receives the source reply for one episode. A non-200 status hides loading and hands the error to
 * the shared handler, with a retry that replays the episode. A 200 stores a StartEpisodeRunnable
 * in ChannelPlayer.pendingPlay, which then runs at once or after an interstitial ad.
 */
package app.player;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.channel.ChannelPlayer;
import app.channel.InterstitialAdManager;

class PlaybackController$SourceAdCallback implements ResponseCallback {
   final PlaybackController playback;
   final String sourceId;
   final JsonObject episode;

   PlaybackController$SourceAdCallback(PlaybackController playback, String sourceId, JsonObject episode) {
      this.playback = playback;
      this.sourceId = sourceId;
      this.episode = episode;
   }

   public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject response) {
      if(statusCode != 200) {
         ChannelPlayer.hideLoading();
         ChannelPlayer.handleSourceErrorDefault(statusCode, this.sourceId, null, response, new PlaybackController$SourceAdCallback$RetryCallRunnable(this));
      } else {
         // Loading is not hidden on this path. Example: ads 1 with adType 2 runs playback at once,
         // while ads 1 with no adType shows the ad first.
         ChannelPlayer.pendingPlay = new PlaybackController$SourceAdCallback$StartEpisodeRunnable(this, response);
         // Without loaded ads, the runnable is only stored in pendingPlay. A missing adType
         // counts as 1.
         if(ChannelPlayer.adsLoaded) {
            // show an interstitial ad before playback when the response asks for one
            if(response.getIntOr("ads", 0) == 1 && response.getIntOr("adType", 1) == 1) {
               InterstitialAdManager.getInstance().showAds(ChannelPlayer.pendingPlay);
               return;
            }

            ChannelPlayer.pendingPlay.run();
         }

      }
   }
}
