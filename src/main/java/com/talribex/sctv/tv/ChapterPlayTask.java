/*
 * Turns a successful source lookup for one episode into a player launch. It reads the owning
 * VodSourceCallback for the episode number, source ID and episode data, and that callback's
 * VodDetailActivity for the resume point, title, episode list, related rows and node refs. It
 * takes the first source of the first source mode and stops with a toast if that mode's DRM type
 * is not reported as supported. It starts the player only when a URL was found.
 */
package com.talribex.sctv.tv;

import android.content.Intent;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.channel.DrmSupport;
import res.StringIds;

import com.talribex.application.TVApplication;

class ChapterPlayTask implements Runnable {
    /**
     * Supplies episode, sourceId and episodeData, and through popup the detail screen's shared
     * state.
     */
    final VodSourceCallback owner;
    /**
     * The full lookup response: most values come from its "data" object, and only "sourceVersion"
     * is read at the top level.
     */
    final JsonObject json;

    ChapterPlayTask(VodSourceCallback owner, JsonObject json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        JsonObject data = json.getObject("data");
        if (data == null) return;
        String channelId = data.getString("channelId");

        // Only index 0 of sourceModes and of its sources is used. If either is missing or empty,
        // baseUrl stays "" and nothing is launched.
        JsonObject sourceModes = data.getObject("sourceModes");
        String baseUrl = "";
        String streamToken = "";
        if (sourceModes != null && sourceModes.length() > 0) {
            JsonObject sourcesObj = sourceModes.getObjectAt(0).getObject("sources");
            if (sourcesObj != null && sourcesObj.length() > 0) {
                baseUrl = sourcesObj.getObjectAt(0).getString("url");

                JsonObject drmInfoObj = sourceModes.getObjectAt(0).getObject("drmInfo");
                if (drmInfoObj != null) {
                    // DRM is checked only when a source URL exists. An unsupported type shows a
                    // toast and returns before any intent is built.
                    if (!DrmSupport.isSupportCached(drmInfoObj.getString("drmType"))) {
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                        return;
                    } else {
                        // Stamps an absolute expiry in milliseconds. "expire" is in seconds and
                        // defaults to one day, so expire 3600 gives now + 3,600,000.
                        drmInfoObj.put("drmExpire", System.currentTimeMillis() +
                                (drmInfoObj.optInt("expire", 24 * 60 * 60) * 1000));
                        streamToken = drmInfoObj.toString();
                    }
                }
            }
        }

        // The stored resume second applies only to the episode it was saved for. With
        // _continueEpisode 3 and _continueSecond 420, episode 3 starts at 420 and episode 4 starts
        // at 0.
        int continueSecond = owner.episode == owner.popup._continueEpisode ? owner.popup._continueSecond : 0;
        if (baseUrl.length() > 0) {
            Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
            intent.putExtra("url", baseUrl);

            JsonObject baseDrmInfoObj = data.getObject("baseDrmInfo");
            if (baseDrmInfoObj != null) {
                intent.putExtra("baseDrm", baseDrmInfoObj.toString());
            }

            if (json.has("sourceVersion")) {
                intent.putExtra("sourceVersion", json.getString("sourceVersion"));
            }
            // Unlike VodDetailActivity.playVOD, which reads sourceExtra and the flags below from
            // the top-level response, this path reads them from "data".
            if (data.has("sourceExtra")) {
                intent.putExtra("sourceExtra", data.getObject("sourceExtra").toString());
            }
            if (data.has("nodeRefs")) {
                intent.putExtra("nodeRefs", data.getObject("nodeRefs").toString());
            }

            if (data.has("intro")) {
                JsonObject intro = data.getObject("intro");
                if (intro.has("from") && intro.has("to")) {
                    intent.putExtra("introFrom", intro.getInt("from"));
                    intent.putExtra("introTo", intro.getInt("to"));
                }
            }
            if (data.has("outro")) {
                intent.putExtra("outro", data.getInt("outro"));
            }

            // Each flag is true only when its field equals 1. A missing field or any other value
            // gives false.
            intent.putExtra("akamaiAnalytic", data.optInt("akamaiAnalytic", 0) == 1);
            intent.putExtra("assetId", data.optString("assetId", ""));
            intent.putExtra("streamRootP2P", data.optInt("streamRootP2P", 0) == 1);
            intent.putExtra("muxId", data.optString("muxId", ""));
            intent.putExtra("p2p", data.optInt("p2p", 0) == 1);

            if (streamToken != null && streamToken.length() > 0) {
                intent.putExtra("drmInfo", streamToken);
            }
            intent.putExtra("sourceId", owner.sourceId);
            intent.putExtra("parentId", data.optString("parentId", ""));
            intent.putExtra("type", 2);
            intent.putExtra("id", channelId);
            intent.putExtra("episodeNumber", owner.episode);
            intent.putExtra("continueSecond", continueSecond);
            // When no detail data is loaded the "relate" extra is left out entirely, not sent as
            // "".
            if (owner.popup._vodData != null) {
                intent.putExtra("relate", owner.popup._vodData.has("relate") ?
                        owner.popup._vodData.getObject("relate").toString() : "");
            }
            // Passes the whole episodes array as JSON so the player can offer other episodes, or
            // "" when there is none.
            intent.putExtra("chapter", owner.popup.episodes != null ?
                    owner.popup.episodes.toString() : "");
            intent.putExtra("name", owner.popup._name);
            intent.putExtra("episodeName", owner.episodeData.optString("title", ""));
            // The token is the current time plus a fixed offset, in milliseconds.
            intent.putExtra("endToken", System.currentTimeMillis() + 1215752192L);
            intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
            intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
            intent.putExtra("nodeRef", owner.popup.nodeRef);
            ScreenScaler.activity.startActivity(intent);
            ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
        }
    }
}
