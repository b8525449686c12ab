/*
 * Requests the VOD extras for one content id; the reply goes to EpisodeInfoCallback, which picks
 * the episode and then requests its URL.
 */
package app.player;

import app.api.ScreenScaler;
import app.channel.ApiRequests;

class PlaybackController$LoadEpisodeTask implements Runnable {
   final PlaybackController playback;
   final String contentId;

   PlaybackController$LoadEpisodeTask(PlaybackController playback, String contentId) {
      this.playback = playback;
      this.contentId = contentId;
   }

   public void run() {
      ApiRequests.fetchVodExtras(ScreenScaler.activity, this.contentId, new PlaybackController$LoadEpisodeTask$EpisodeInfoCallback(this));
   }
}
