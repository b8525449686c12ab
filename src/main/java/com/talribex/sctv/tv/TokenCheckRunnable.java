/*
 * Starts loading the home screen and marks home._requesting first. When the saved version code
 * equals the app's and the current time has not passed the stored expiry, it requests categories
 * and top categories at once. Otherwise it saves the current version code and asks AuthManager for
 * a token refresh, after which TokenCheckCallback sends the same two requests on success.
 */
package com.talribex.sctv.tv;

import app.api.ResponseCallback;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.AuthManager;
import app.channel.ChannelPlayer;
import app.player.AppConfig;

class TokenCheckRunnable implements Runnable {
    TokenCheckRunnable(HomeActivity home, ResponseCallback tokenCallback, ResponseCallback finishCallback) {
        this.home = home;
        this.tokenCallback = tokenCallback;
        this.finishCallback = finishCallback;
    }

    final HomeActivity home;
    final ResponseCallback tokenCallback;
    final ResponseCallback finishCallback;

    @Override
    public void run() {
        home._requesting = true;

        // The expiry is stored as a string of epoch milliseconds; a value that is not a number
        // makes parseLong throw NumberFormatException.
        long exp = Long.parseLong(TvHelper.getKeyExpireToken());
        // The default "0" for a missing saved version code does not match the app's version code,
        // so that case takes the refresh path.
        if (TvHelper.getPrefString("vsCodeCurrent", "0").equals(AppConfig.getVersionCode())   && (System.currentTimeMillis() <= exp)) {
            ChannelPlayer.log("CheckTimeHome: - token Ok: " + System.currentTimeMillis());
            ApiRequests.getCategories(home, true, tokenCallback);
            ApiRequests.listTopCategories(home, finishCallback);
        } else {
            // request a new token before loading
            TvHelper.savePrefGlobal("vsCodeCurrent", AppConfig.getVersionCode());
            ChannelPlayer.log("CheckTimeHome: - requestToken: " + System.currentTimeMillis());
            AuthManager.requestTokenRefresh(home, new TokenCheckCallback(this));
        }
    }
}
