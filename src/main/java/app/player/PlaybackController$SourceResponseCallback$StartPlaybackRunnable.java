/*
 * Launches the player activity from a source reply that SourceResponseCallback stores in
 * ChannelPlayer.pendingPlay. It reads the first URL of the first source mode and rejects DRM types
 * that DrmSupport does not support. It fills an Intent with intro and outro marks, DRM data,
 * flags, the reply's channelId and the resume second from sourceIndex. Episode number, name and
 * list are added only when the controller has an episode series. After startActivity it destroys
 * all play activities directly, without posting.
 */
package app.player;

import android.content.Intent;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.channel.DrmSupport;
import app.res.StringIds;

import com.talribex.application.TVApplication;

class PlaybackController$SourceResponseCallback$StartPlaybackRunnable implements Runnable {
   final JsonObject response;
   final PlaybackController$SourceResponseCallback callback;

   PlaybackController$SourceResponseCallback$StartPlaybackRunnable(PlaybackController$SourceResponseCallback callback, JsonObject response) {
      this.callback = callback;
      this.response = response;
   }

   public void run() {
      JsonObject data = this.response.getObject("data");
      // Nothing happens, not even a toast, when data is missing.
      if(data != null) {
         String channelId = data.getString("channelId");
         JsonObject sourceModes = data.getObject("sourceModes");
         String url = "";
         String drmInfo = "";
         // Only the first source mode and its first source count; an empty list leaves url empty
         // and skips the launch.
         if(sourceModes != null && sourceModes.length() > 0) {
            JsonObject sources = sourceModes.get(0).getObject("sources");
            if(sources != null && sources.length() > 0) {
               url = sources.get(0).getString("url");
               JsonObject drm = sourceModes.get(0).getObject("drmInfo");
               if(drm != null) {
                  if(!DrmSupport.isSupportCached(drm.getString("drmType"))) {
                     ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                     return;
                  }

                  // expire is read in seconds with 86400 as the default, so expire 600 sets
                  // drmExpire to now plus 600,000 ms.
                  drm.put("drmExpire", System.currentTimeMillis() + drm.getIntOr("expire", 86400) * 1000);
                  drmInfo = drm.toString();
               }
            }
         }

         // sourceIndex holds the recentDuration that EpisodeInfoCallback stored, so playback
         // resumes there. It is 0 when that callback's search fell back to the first episode.
         int continueSecond = this.callback.playback.sourceIndex;
         if(url.length() > 0) {
            Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
            intent.putExtra("url", url);
            if(data.has("intro")) {
               JsonObject intro = data.getObject("intro");
               if(intro.has("from") && intro.has("to")) {
                  intent.putExtra("introFrom", intro.getInt("from"));
                  intent.putExtra("introTo", intro.getInt("to"));
               }
            }

            if(data.has("outro")) {
               intent.putExtra("outro", data.getInt("outro"));
            }

            JsonObject baseDrm = data.getObject("baseDrmInfo");
            if(baseDrm != null) {
               intent.putExtra("baseDrm", baseDrm.toString());
            }

            if(this.response.has("sourceVersion")) {
               intent.putExtra("sourceVersion", this.response.getString("sourceVersion"));
            }

            if(data.has("sourceExtra")) {
               intent.putExtra("sourceExtra", data.getObject("sourceExtra").toString());
            }

            // Each flag is true only when its value is 1; missing keys count as 0.
            intent.putExtra("akamaiAnalytic", data.getIntOr("akamaiAnalytic", 0) == 1);
            intent.putExtra("assetId", data.getStringOr("assetId", ""));
            intent.putExtra("streamRootP2P", data.getIntOr("streamRootP2P", 0) == 1);
            intent.putExtra("muxId", data.getStringOr("muxId", ""));
            intent.putExtra("p2p", data.getIntOr("p2p", 0) == 1);
            if(drmInfo != null && drmInfo.length() > 0) {
               intent.putExtra("drmInfo", drmInfo);
            }

            intent.putExtra("sourceId", this.callback.sourceId);
            intent.putExtra("parentId", data.getStringOr("parentId", ""));
            intent.putExtra("type", 2);
            // id is the reply's channelId here, unlike the episode runnable, which sends vodId.
            intent.putExtra("id", channelId);
            // Without an episode series, episodeNumber, episodeName and chapter are left out of
            // the Intent.
            if(this.callback.playback.hasEpisodeSeries) {
               intent.putExtra("episodeNumber", this.callback.playback.episodeNumberValue);
               intent.putExtra("episodeName", this.callback.playback.extraTitle);
               JsonObject episodes = this.callback.playback.episodesData;
               String chapter;
               if(episodes != null) {
                  chapter = episodes.toString();
               } else {
                  chapter = "";
               }

               intent.putExtra("chapter", chapter);
            }

            intent.putExtra("continueSecond", continueSecond);
            JsonObject relate = this.callback.playback.episodeDetail;
            String relateText;
            if(relate != null) {
               relateText = relate.toString();
            } else {
               relateText = "";
            }

            intent.putExtra("relate", relateText);
            intent.putExtra("name", this.callback.playback.fetchedTitle);
            intent.putExtra("endToken", System.currentTimeMillis() + 1215752192L);
            intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
            intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
            // destroyAllPlayActivity runs right after this call in the same pass, unlike the
            // episode path, which posts it to the handler.
            ScreenScaler.activity.startActivity(intent);
            ((TVApplication)ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
         }
      }

   }
}
