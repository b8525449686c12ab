package app.channel;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;

/**
 * The settings screen's update check: asks for the latest app packages and hands the list to
 * ChannelPlayer.checkUpdate for this device type, which offers a newer package for it.
 */
public class UpdateChecker {
    public static void checkForUpdate() {
        ChannelPlayer.showLoading();
        ApiRequests.requestInfoPackage(ScreenScaler.activity, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, int code, ResponseInfo info, JsonObject response) {
                ChannelPlayer.hideLoading();
                if (code == 200 && response.has("data")) {
                    ChannelPlayer.checkUpdate(Integer.parseInt(ChannelPlayer.getDtId2()), response.getObject("data"));
                } else {
                    ChannelPlayer.showError(response);
                }
            }
        });
    }
}
