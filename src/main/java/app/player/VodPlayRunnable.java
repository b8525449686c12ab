/*
 * Turns a successful VOD source reply into a launch of the same player activity used for channels,
 * marked as type 2. It takes the first source URL, checks DRM support, and adds intro, outro and
 * source extras. VodSourceCallback runs it either directly or after an interstitial ad. After
 * launching it records a watch event for the VOD id.
 */
package app.player;

import android.content.Intent;

import com.talribex.application.TVApplication;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ActivityEventReporter;
import app.channel.ChannelPlayer;
import app.channel.DrmSupport;
import app.ping.StringIds;

class VodPlayRunnable implements Runnable {
    final VodSourceCallback callback;
    final JsonObject response;

    VodPlayRunnable(VodSourceCallback c, JsonObject d) {
        this.callback = c;
        this.response = d;
    }

    @Override
    public void run() {
        JsonObject data = response.getObject("data");
        if (data == null) {
            return;
        }

        // The channelId field of data is used for both the sourceId and the id extras.
        String sourceId = data.getString("channelId");
        String url = "";
        String drminfo = "";

        JsonObject sourceModes = data.getObject("sourceModes");

        // Unlike the channel flow, an empty sourceModes is checked for here, and the Intent is
        // started even when no URL was found.
        if (sourceModes != null && sourceModes.length() > 0) {
            JsonObject sources = sourceModes.getItem(0).getObject("sources");
            if (sources != null && sources.length() > 0) {
                url = sources.getItem(0).getString("url");
                JsonObject drmInfo = sourceModes.getItem(0).getObject("drmInfo");
                if (drmInfo != null) {
                    // Unsupported DRM returns before the Intent is built, so no watch event is
                    // recorded.
                    if (!DrmSupport.isSupportCached(drmInfo.getString("drmType"))) {
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                        return;
                    }
                    // Same scheme as for channels: expire in seconds, default 86400, becomes an
                    // absolute ms time, T + 86,400,000 by default.
                    drmInfo.put("drmExpire", System.currentTimeMillis() + drmInfo.optInt("expire", 86400) * 1000);
                    drminfo = drmInfo.toString();
                }
            }
        }

        Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
        intent.putExtra("url", url);

        if (data.has("intro")) {
            JsonObject intro = data.getObject("intro");
            // Intro bounds are passed only as a pair; a lone from or to is dropped.
            if (intro.has("from") && intro.has("to")) {
                intent.putExtra("introFrom", intro.getInt("from"));
                intent.putExtra("introTo", intro.getInt("to"));
            }
        }

        if (data.has("outro")) {
            intent.putExtra("outro", data.getInt("outro"));
        }

        // sources, sourceExtra, sourceVersion and the analytics flags are read from the top-level
        // reply, not from data.
        if (response.has("sources")) {
            intent.putExtra("sources", response.getObject("sources").toString());
        }

        if (response.has("sourceExtra")) {
            intent.putExtra("sourceExtra", response.getObject("sourceExtra").toString());
        }

        JsonObject baseDrmInfo = data.getObject("baseDrmInfo");
        if (baseDrmInfo != null) {
            intent.putExtra("baseDrm", baseDrmInfo.toString());
        }

        if (response.has("sourceVersion")) {
            intent.putExtra("sourceVersion", response.getString("sourceVersion"));
        }

        // For each of these flags only 1 counts as true, and a missing key counts as 0.
        intent.putExtra("akamaiAnalytic", response.optInt("akamaiAnalytic", 0) == 1);
        intent.putExtra("assetId", response.optString("assetId", ""));
        intent.putExtra("streamRootP2P", response.optInt("streamRootP2P", 0) == 1);
        intent.putExtra("muxId", response.optString("muxId", ""));
        intent.putExtra("p2p", response.optInt("p2p", 0) == 1);
        intent.putExtra("drmInfo", drminfo);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("type", 2);
        intent.putExtra("id", sourceId);
        intent.putExtra("name", callback.title);
        // VOD playback from this path starts with continueSecond set to 0.
        intent.putExtra("continueSecond", 0);
        intent.putExtra("endToken", System.currentTimeMillis() + 1215752192L);
        intent.putExtra("contextString", callback.owner.contextString);
        intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
        intent.putExtra("skipTime", ChannelPlayer.adSkipTime);

        ScreenScaler.activity.startActivity(intent);
        ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllPlayActivity();
        ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllMovieActivity();

        // The watch event is added after the launch, whereas the channel flow records it before
        // any checks.
        ActivityEventReporter.addEvent("watch", "play", "vod", callback.owner.vodId);
    }
}
