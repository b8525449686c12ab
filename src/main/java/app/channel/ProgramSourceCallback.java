/*
 * Receives a program-source response. Any non-200 code goes to handleSourceErrorLegacy together
 * with a retry that resends the stream event. A 200 response builds a PendingSourceRunnable and
 * stores it in ChannelPlayer.pendingPlay.
 */
package app.channel;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

final class ProgramSourceCallback implements ResponseCallback {
    final String programId;
    final String name;
    final String channelId;
    final String relate;
    final int indexInRow;
    ProgramSourceCallback(String programId, String name, String channelId, String relate, int indexInRow) {
        this.programId = programId;
        this.name = name;
        this.channelId = channelId;
        this.relate = relate;
        this.indexInRow = indexInRow;
    }
    @Override
    public void onResponse(boolean isSuccess, int responseCode, ResponseInfo info, JsonObject jsonObject) {
        ChannelPlayer.log("fRequestProgramSource: " + jsonObject);
        if (responseCode != 200) {
            ChannelPlayer.handleSourceErrorLegacy(responseCode, this.programId, null, jsonObject, new ProgramSourceRetry(this));
        } else if (responseCode == 200) {
            // pendingPlay is set even when ads are not loaded; in that case nothing runs here and
            // the runnable is only left in ChannelPlayer.pendingPlay.
            ChannelPlayer.pendingPlay = new PendingSourceRunnable(this, jsonObject);
            if (ChannelPlayer.adsLoaded) {
                // The interstitial is used only when ads is 1 and adType is 1 or absent. For
                // example, ads 1 with adType 2 runs the launch at once.
                if (jsonObject.getInt("ads", 0) == 1 && jsonObject.getInt("adType", 1) == 1) {
                    InterstitialAdManager.getInstance().showAds(ChannelPlayer.pendingPlay);
                } else {
                    ChannelPlayer.pendingPlay.run();
                }
            }
        }
    }
}
