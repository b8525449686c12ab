package app.player;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.channel.ChannelPlayer;
import app.channel.InterstitialAdManager;

class PlaybackController$SourceResponseCallback implements ResponseCallback {
   final PlaybackController playback;
   final String sourceId;

   PlaybackController$SourceResponseCallback(PlaybackController playback, String sourceId) {
      this.playback = playback;
      this.sourceId = sourceId;
   }

   /**
    * Loading is hidden before any branch. Non-200 goes to the shared error handler with a retry,
    * and 200 stores the start runnable in pendingPlay.
    */
   public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject response) {
      ChannelPlayer.hideLoading();
      ChannelPlayer.log("fRequestSourceBySourceIDNew: " + response);
      if(statusCode != 200) {
         ChannelPlayer.handleSourceErrorDefault(statusCode, this.sourceId, null, response, new PlaybackController$SourceResponseCallback$RetrySourceRunnable(this));
      } else {
         ChannelPlayer.pendingPlay = new PlaybackController$SourceResponseCallback$StartPlaybackRunnable(this, response);
         // When ads are not loaded, the runnable is only stored and nothing starts here.
         if(ChannelPlayer.adsLoaded) {
            // show an interstitial ad before playback when the response asks for one
            if(response.getIntOr("ads", 0) == 1 && response.getIntOr("adType", 1) == 1) {
               // A missing adType counts as 1, so ads = 1 alone is enough to show the ad.
               InterstitialAdManager.getInstance().showAds(ChannelPlayer.pendingPlay);
               return;
            }

            ChannelPlayer.pendingPlay.run();
         }

      }
   }
}
