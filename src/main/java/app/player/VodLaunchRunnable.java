/*
 * Requests the ad map for the VOD, using ChannelPlayer.vodType and metadata parsed from the detail
 * data.
 */
package app.player;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.channel.ChannelPlayer;

class VodLaunchRunnable implements Runnable {
    final VodDetailCallback owner;
    /**
     * Holds the detail data object passed in by VodDetailCallback, not the whole reply.
     */
    final JsonObject response;

    VodLaunchRunnable(VodDetailCallback o, JsonObject d) {
        this.owner = o;
        this.response = d;
    }

    @Override
    public void run() {
        ChannelPlayer.fGetAdsMap(ScreenScaler.activity, ChannelPlayer.vodType, ChannelPlayer.parseMetadata(response));
    }
}
