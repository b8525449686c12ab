/*
 * Routes a VOD detail reply by the contents of its data. programInfo opens the program guide,
 * playType playNow fetches the source and the ad map, and explore fetches recommendations.
 * Anything else goes back to the controller as a related-content reply. The stored vodId and
 * contextString are read later by the retry, play and explore helpers.
 */
package app.player;

import com.talribex.sctv.tv.popup.ProgramGuidePopup;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;

class VodDetailCallback implements ResponseCallback {
    final PlaybackController controller;
    final String vodId;
    final String contextString;

    VodDetailCallback(PlaybackController c, String id, String ctx) {
        this.controller = c;
        this.vodId = id;
        this.contextString = ctx;
    }

    @Override
    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {
        ChannelPlayer.log("fGetVODDetail: showMovie " + response);
        // A 200 reply that fails isResponseOk does nothing here; only non-200 replies show an
        // error.
        if (code == 200) {
            if (ChannelPlayer.isResponseOk(response)) {
                JsonObject data = response.getObject("data");
                if (data.has("programInfo")) {
                    ProgramGuidePopup.requestProgramFromJson(data.getObject("programInfo"));
                } else if (data.optString("playType", "detail").equals("playNow")) {
                    String title = data.getString("title");
                    // An empty vodId skips the request silently, with no loading indicator shown.
                    if (vodId.length() > 0) {
                        ChannelPlayer.showLoading();
                        ApiRequests.fetchVodType(ScreenScaler.activity, vodId,
                                new VodSourceCallback(this, title),
                                new VodLaunchRunnable(this, data));
                    }
                } else if (data.optString("playType", "detail").equals("explore")) {
                    ApiRequests.fetchRecommendations(ScreenScaler.activity, 1, "", vodId, "", new ExploreCallback(this, response));
                } else {
                    controller.handleRelateResponse(response, vodId);
                }
            }
        } else {
            ChannelPlayer.showError(response);
        }
    }
}
