/*
 * Response callback that acts only on failures. Any code other than 200 shows an error dialog
 * whose selection leads to gotoMenu with this object's menu name and argument; a 200 response is
 * ignored.
 */
package app.channel;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;

class RetryOnErrorCallback implements ResponseCallback {
    final String menuName;
    final String menuArg;

    RetryOnErrorCallback(String menuName, String menuArg) {
        this.menuName = menuName;
        this.menuArg = menuArg;
    }

    @Override
    public void onResponse(boolean isSuccess, int responseCode, ResponseInfo info, JsonObject jsonObject) {
        if (responseCode != 200) {
            ChannelPlayer.showErrorDialog(jsonObject, new RetryAction(this));
        }
    }
}
