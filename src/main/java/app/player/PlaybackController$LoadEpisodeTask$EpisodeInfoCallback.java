/*
 * Reads the saved viewing state for a VOD title and picks the episode to play before asking for
 * its stream URL. LoadEpisodeTask starts the request, and this callback writes the reply into its
 * PlaybackController: totalDuration, the most recent episode number and the recent position. The
 * recent position lands in sourceIndex and later becomes continueSecond in StartPlaybackRunnable.
 * Every path ends in requestEpisodeUrl with the task's contentId, including a non-200 status, a
 * reply that is not ok and one without data. Those failure paths first fall back to the first
 * entry of episodesData.
 */
package app.player;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.channel.ChannelPlayer;

class PlaybackController$LoadEpisodeTask$EpisodeInfoCallback implements ResponseCallback {
   final PlaybackController$LoadEpisodeTask task;

   PlaybackController$LoadEpisodeTask$EpisodeInfoCallback(PlaybackController$LoadEpisodeTask task) {
      this.task = task;
   }

   /**
    * A key missing from data leaves the matching controller field with whatever value it held
    * before this reply.
    */
   public void onResponse(boolean success, int statusCode, ResponseInfo info, JsonObject response) {
      ChannelPlayer.hideLoading();
      if(statusCode == 200) {
         if(ChannelPlayer.isResponseOk(response)) {
            if(response.has("data")) {
               JsonObject data = response.getObject("data");
               if(data.has("totalDuration")) {
                  this.task.playback.totalDurationSeconds = data.getIntOr("totalDuration", 0);
               }

               if(data.has("recentEpisode")) {
                  this.task.playback.episodeNumberValue = data.getIntOr("recentEpisode", 0);
               }

               if(data.has("recentDuration")) {
                  this.task.playback.sourceIndex = data.getIntOr("recentDuration", 0);
               }

               // Zero means no recent episode, either sent as zero or left at zero from before.
               // The first episode is then chosen and sourceIndex is not reset, so a
               // recentDuration from this same reply still applies.
               if(this.task.playback.episodeNumberValue == 0) {
                  if(this.task.playback.episodesData != null && this.task.playback.episodesData.length() > 0) {
                     this.task.playback.firstEpisode = this.task.playback.episodesData.get(0);
                     this.task.playback.episodeNumberValue = this.task.playback.episodesData.get(0).getInt("episodeNumber");
                  }
               } else if(this.task.playback.episodesData != null) {
                  // look for the recent episode; when it is missing, fall back to the first one
                  int index = 0;

                  // Example with episode numbers 1, 2, 3: a recent episode 2 matches at index 1
                  // and keeps sourceIndex. A recent episode 5 reaches index 2 unmatched, falls
                  // back to episode 1 with sourceIndex 0, and the next increment ends the loop. An
                  // empty episodesData runs no pass and leaves firstEpisode as it was.
                  while(true) {
                     if(index >= this.task.playback.episodesData.length()) {
                        break;
                     }

                     // Entries without an episodeNumber key are skipped rather than read.
                     if(this.task.playback.episodesData.get(index).has("episodeNumber")) {
                        int number = this.task.playback.episodesData.get(index).getInt("episodeNumber");
                        if(number == this.task.playback.episodeNumberValue) {
                           this.task.playback.firstEpisode = this.task.playback.episodesData.get(index);
                           break;
                        }
                     }

                     // If the last entry also fails to match, firstEpisode falls back to entry 0,
                     // episodeNumberValue takes that entry's episodeNumber and sourceIndex restarts at 0.
                     if(index == this.task.playback.episodesData.length() - 1) {
                        if(this.task.playback.episodesData.get(index).has("episodeNumber")) {
                           int lastNumber = this.task.playback.episodesData.get(index).getInt("episodeNumber");
                           if(lastNumber == this.task.playback.episodeNumberValue) {
                              this.task.playback.firstEpisode = this.task.playback.episodesData.get(index);
                              break;
                           }
                        }

                        this.task.playback.firstEpisode = this.task.playback.episodesData.get(0);
                        this.task.playback.episodeNumberValue = this.task.playback.firstEpisode.getInt("episodeNumber");
                        this.task.playback.sourceIndex = 0;
                     }

                     ++index;
                  }
               }

               this.task.playback.requestEpisodeUrl(this.task.contentId);
               return;
            }

            if(this.task.playback.episodesData != null && this.task.playback.episodesData.length() > 0) {
               this.task.playback.firstEpisode = this.task.playback.episodesData.get(0);
               this.task.playback.episodeNumberValue = this.task.playback.episodesData.get(0).getInt("episodeNumber");
            }

            this.task.playback.requestEpisodeUrl(this.task.contentId);
            return;
         }

         if(this.task.playback.episodesData != null && this.task.playback.episodesData.length() > 0) {
            this.task.playback.firstEpisode = this.task.playback.episodesData.get(0);
            this.task.playback.episodeNumberValue = this.task.playback.episodesData.get(0).getInt("episodeNumber");
         }

         this.task.playback.requestEpisodeUrl(this.task.contentId);
         return;
      }

      if(this.task.playback.episodesData != null && this.task.playback.episodesData.length() > 0) {
         this.task.playback.firstEpisode = this.task.playback.episodesData.get(0);
         this.task.playback.episodeNumberValue = this.task.playback.episodesData.get(0).getInt("episodeNumber");
      }

      this.task.playback.requestEpisodeUrl(this.task.contentId);
   }
}
