/*
 * Handles the token refresh started by TokenCheckRunnable: it logs the time and, only on code 200,
 * sends the same two requests as the valid-token path, getCategories and listTopCategories, using
 * the owner's callbacks; any other code sends none.
 */
package com.talribex.sctv.tv;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;

class TokenCheckCallback implements ResponseCallback {
    TokenCheckCallback(TokenCheckRunnable owner) {
        this.owner = owner;
    }

    final TokenCheckRunnable owner;

    @Override
    public void onResponse(boolean b, int code, ResponseInfo responseInfo, JsonObject jsonObject) {
    	ChannelPlayer.log("CheckTimeHome: - resToken: " + System.currentTimeMillis());
        if (code == 200) {
            ApiRequests.getCategories(owner.home, true, owner.tokenCallback);
            ApiRequests.listTopCategories(owner.home, owner.finishCallback);
        }
    }
}
