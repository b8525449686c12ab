/*
 * Turns a successful source reply for a chosen episode into a player launch. It takes the first
 * URL of the first source mode and checks any DRM type with DrmSupport.isSupportCached. It copies
 * intro and outro marks, DRM data, flags and the controller's title, related data and episode list
 * into an Intent, starts the player activity, then posts DestroyPlayActivityRunnable. It runs from
 * ChannelPlayer.pendingPlay, either directly from SourceAdCallback or after an interstitial ad.
 */
package app.player;

import android.content.Intent;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.channel.ChannelPlayer;
import app.channel.DrmSupport;
import app.api.TvHelper;
import app.res.StringIds;

class PlaybackController$SourceAdCallback$StartEpisodeRunnable implements Runnable {
   final JsonObject response;
   final PlaybackController$SourceAdCallback adCallback;

   PlaybackController$SourceAdCallback$StartEpisodeRunnable(PlaybackController$SourceAdCallback adCallback, JsonObject response) {
      this.adCallback = adCallback;
      this.response = response;
   }

   public void run() {
      // A reply without data launches nothing and shows nothing.
      JsonObject data = this.response.getObject("data");
      if(data != null) {
         data.getString("channelId");
         JsonObject sourceModes = data.getObject("sourceModes");
         String url = "";
         String drmInfo = "";
         // Only the first source mode and its first source are read. If either list is missing or
         // empty, url stays empty and the launch below is skipped without a message.
         if(sourceModes != null && sourceModes.length() > 0) {
            JsonObject sources = sourceModes.get(0).getObject("sources");
            if(sources != null && sources.length() > 0) {
               url = sources.get(0).getString("url");
               JsonObject drm = sourceModes.get(0).getObject("drmInfo");
               if(drm != null) {
                  // An unsupported DRM type shows a toast and returns here, so no activity starts.
                  if(!DrmSupport.isSupportCached(drm.getString("drmType"))) {
                     ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                     return;
                  }

                  // The expiry is an absolute time in milliseconds. expire is taken as seconds and
                  // defaults to 86400 when absent, so expire 3600 gives now plus 3,600,000.
                  drm.put("drmExpire", System.currentTimeMillis() + drm.getIntOr("expire", 86400) * 1000);
                  drmInfo = drm.toString();
               }
            }
         }

         int episodeNumber = this.adCallback.episode.getInt("episodeNumber");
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

            if(data.has("intro")) {
               JsonObject introAgain = data.getObject("intro");
               if(introAgain.has("from") && introAgain.has("to")) {
                  intent.putExtra("introFrom", introAgain.getInt("from"));
                  intent.putExtra("introTo", introAgain.getInt("to"));
               }
            }

            if(data.has("outro")) {
               intent.putExtra("outro", data.getInt("outro"));
            }

            if(data.has("sourceExtra")) {
               intent.putExtra("sourceExtra", data.getObject("sourceExtra").toString());
            }

            JsonObject baseDrm = data.getObject("baseDrmInfo");
            if(baseDrm != null) {
               intent.putExtra("baseDrm", baseDrm.toString());
            }

            if(this.response.has("sourceVersion")) {
               intent.putExtra("sourceVersion", this.response.getString("sourceVersion"));
            }

            boolean akamaiAnalytic;
            // Numeric flags become booleans: only the value 1 counts as true, and a missing key
            // counts as 0.
            if(data.getIntOr("akamaiAnalytic", 0) == 1) {
               akamaiAnalytic = true;
            } else {
               akamaiAnalytic = false;
            }

            intent.putExtra("akamaiAnalytic", akamaiAnalytic);
            if(drmInfo != null && drmInfo.length() > 0) {
               intent.putExtra("drmInfo", drmInfo);
            }

            intent.putExtra("assetId", data.getStringOr("assetId", ""));
            boolean dravoZaP2P;
            if(data.getIntOr("streamRootP2P", 0) == 1) {
               dravoZaP2P = true;
            } else {
               dravoZaP2P = false;
            }

            intent.putExtra("streamRootP2P", dravoZaP2P);
            boolean p2p;
            if(data.getIntOr("p2p", 0) == 1) {
               p2p = true;
            } else {
               p2p = false;
            }

            intent.putExtra("p2p", p2p);
            // sourceId comes from the callback and id from the controller's vodId, not from the
            // reply's channelId as in StartPlaybackRunnable.
            intent.putExtra("sourceId", this.adCallback.sourceId);
            intent.putExtra("type", 2);
            intent.putExtra("id", this.adCallback.playback.vodId);
            intent.putExtra("episodeNumber", episodeNumber);
            // Fixed at 0, so this path never resumes a saved position.
            intent.putExtra("continueSecond", 0);
            intent.putExtra("parentId", data.getStringOr("parentId", ""));
            String relate;
            // A null relateData or episodes becomes an empty string, so both extras are always
            // present.
            if(this.adCallback.playback.relateData != null) {
               relate = this.adCallback.playback.relateData.toString();
            } else {
               relate = "";
            }

            intent.putExtra("relate", relate);
            String chapter;
            if(this.adCallback.playback.episodes != null) {
               chapter = this.adCallback.playback.episodes.toString();
            } else {
               chapter = "";
            }

            intent.putExtra("chapter", chapter);
            intent.putExtra("name", this.adCallback.playback.title);
            intent.putExtra("episodeName", this.adCallback.episode.getString("title"));
            intent.putExtra("endToken", System.currentTimeMillis() + 1215752192L);
            intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
            intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
            ScreenScaler.activity.startActivity(intent);
            // Posted rather than run inline, so the destroy happens after this runnable returns.
            ChannelPlayer.getHandler().post(new PlaybackController$SourceAdCallback$StartEpisodeRunnable$DestroyPlayActivityRunnable(this));
         }
      }

   }
}
