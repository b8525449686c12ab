/*
 * Turns a program-source response into a player launch. For a v2 response it takes the first
 * source mode and that mode's first source, and it checks the DRM type with DrmSupport. It then
 * stamps an absolute DRM expiry and starts the player activity with the URL, the program fields
 * from the owning ProgramSourceCallback and the ad settings from ChannelPlayer.
 * ProgramSourceCallback stores it as ChannelPlayer.pendingPlay and either runs it or hands it to
 * InterstitialAdManager.showAds. If the DRM type is not supported, it shows a toast and launches
 * nothing.
 */
package app.channel;

import android.content.Intent;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.strings.StringIds;
import com.talribex.sctv.activity.BaseActivity;
import com.talribex.sctv.tv.PlayerActivity;

class PendingSourceRunnable implements Runnable {
    final ProgramSourceCallback outer;
    final JsonObject json;

    PendingSourceRunnable(ProgramSourceCallback outer, JsonObject json) {
        this.outer = outer;
        this.json = json;
    }

    @Override
    public void run() {
        // When the response has no sourceVersion key, the runnable does nothing, not even a toast.
        if (json.has("sourceVersion")) {
            if (json.getString("sourceVersion").equals("v2")) {
                JsonObject data = json.getJsonObject("data");
                // A v2 response without a data object is also dropped without any message.
                if (data != null) {
                    JsonObject baseDrm = data.getJsonObject("baseDrmInfo");
                    JsonObject sourceModes = data.getJsonObject("sourceModes");
                    if (sourceModes != null && sourceModes.length() > 0) {
                        JsonObject sources = sourceModes.getJsonObject(0).getJsonObject("sources");
                        JsonObject spilot = sourceModes.getJsonObject(0).getJsonObject("spilot");
                        // idSPilot is an empty string when the first mode has no spilot object or
                        // the spilot has no id.
                        String idSPilot = spilot != null && spilot.has("id") ? spilot.getString("id") : "";
                        if (sources != null && sources.length() > 0) {
                            String url = sources.getJsonObject(0).getString("url");
                            JsonObject drmInfo = sourceModes.getJsonObject(0).getJsonObject("drmInfo");
                            // A launch happens only when the first mode carries drmInfo; a v2
                            // source without it ends here with no toast and no activity.
                            if (drmInfo != null) {
                                if (!DrmSupport.isSupportCached(drmInfo.getString("drmType"))) {
                                    ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                                    return;
                                }
                                // expire is given in seconds, default one day
                                drmInfo.put("drmExpire",
                                        System.currentTimeMillis() + drmInfo.getInt("expire", 86400) * 1000);
                                // The put above rewrites drmInfo with an absolute deadline in
                                // milliseconds before it is serialised. For example, expire 3600
                                // at time T gives T + 3,600,000, and a missing expire gives T +
                                // 86,400,000.
                                String drmInfoString = drmInfo.toString();
                                String qualityName = sourceModes.getJsonObject(0).getString("name");
                                String qualityId = sourceModes.getJsonObject(0).getString("id");
                                Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(9));
                                intent.putExtra("url", url);
                                intent.putExtra("assetId", data.getString("assetId", ""));
                                // The numeric flags become booleans that are true only when the
                                // value is exactly 1, and absent keys count as 0.
                                intent.putExtra("streamRootP2P", data.getInt("streamRootP2P", 0) == 1);
                                intent.putExtra("p2p", data.getInt("p2p", 0) == 1);
                                intent.putExtra("shls", data.getInt("shls", 0) == 1);
                                // Type 1001 separates this launch from the channel launch in
                                // SourceLoadCallback, which sends type 1.
                                intent.putExtra("type", 1001);
                                intent.putExtra("id", outer.programId);
                                intent.putExtra("channelId", outer.channelId);
                                intent.putExtra("name", outer.name);
                                intent.putExtra("thumbnail", data.getString("thumbnail"));
                                intent.putExtra("indexInRow", outer.indexInRow);
                                intent.putExtra("sourceVersion", "v2");
                                if (baseDrm != null) {
                                    intent.putExtra("baseDrm", baseDrm.toString());
                                }
                                intent.putExtra("qualityName", qualityName);
                                intent.putExtra("qualityId", qualityId);
                                intent.putExtra("idSPilot", idSPilot);
                                // isP2P is added only when present, so the player sees a missing
                                // extra rather than false.
                                if (data.has("isP2P")) {
                                    intent.putExtra("isP2P", data.getBoolean("isP2P"));
                                }
                                intent.putExtra("adTagUrl", ChannelPlayer.adTagUrl);
                                intent.putExtra("skipTime", ChannelPlayer.adSkipTime);
                                intent.putExtra("jwtToken", data.getString("multiScreenToken", ""));
                                intent.putExtra("drmInfo", drmInfoString);
                                if (outer.relate.length() > 0) {
                                    intent.putExtra("relate", outer.relate);
                                }
                                BaseActivity activity = ScreenScaler.activity;
                                activity.startActivity(intent);
                                // If the launch came from a PlayerActivity, that activity's
                                // doFinish(false) is called after the new one is started.
                                if (activity instanceof PlayerActivity) {
                                    ((PlayerActivity) activity).doFinish(false);
                                }
                                // The watch/play event for the programme id is recorded only after
                                // a launch.
                                ActivityEventReporter.addEvent("watch", "play", "programme", outer.programId);
                            }
                        } else {
                            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.sourceNotFound));
                        }
                    } else {
                        ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.sourceNotFound));
                    }
                }
            } else {
                // The toasts cover three cases: the first mode has no sources, sourceModes is
                // missing or empty, or the version is not v2.
                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.sourceNotFound));
            }
        }
    }
}
