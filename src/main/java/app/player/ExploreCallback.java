/*
 * Handles the explore-recommendations reply started by VodDetailCallback. An OK reply opens the
 * explore screen with the VOD id, the earlier detail data and the explore data, then calls the
 * application's destroyAllReelActivity. Any other reply shows the error.
 */
package app.player;

import android.content.Intent;

import com.talribex.application.TVApplication;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.channel.ChannelPlayer;

class ExploreCallback implements ResponseCallback {
    final VodDetailCallback owner;
    /**
     * Full VOD detail reply; only its data child is forwarded.
     */
    final JsonObject detail;

    ExploreCallback(VodDetailCallback o, JsonObject d) {
        this.owner = o;
        this.detail = d;
    }

    @Override
    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {
        ChannelPlayer.log("fGetExplores: " + response);
        if (ChannelPlayer.isResponseOk(response)) {
            Intent intent = new Intent(ScreenScaler.activity, ChannelPlayer.activityClass(25));
            intent.putExtra("id", owner.vodId);
            intent.putExtra("detail", detail.getObject("data").toString());
            intent.putExtra("explore_data", response.getObject("data").toString());
            ScreenScaler.activity.startActivity(intent);
            ((TVApplication) ScreenScaler.activity.getApplication()).destroyAllReelActivity();
        } else {
            ChannelPlayer.showError(response);
        }
    }
}
