/*
 * Stand-in for the SpotX ad SDK's SpotXInterstitialAdPlayer (the ad SDK is not served here):
 * load() asks each observer for its request and answers "no ad" (an empty group) on the main
 * thread, as the SDK does when the ad server has nothing to show.
 */
package com.brarevio.v4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarevio.v4.datamodel.SpotXAdGroup;

import java.util.ArrayList;

public class SpotXInterstitialAdPlayer extends SpotXAdPlayer {
    private SpotXAdGroup group = new SpotXAdGroup();

    public void load(Context context) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.requestForPlayer(this);
        }
        group = new SpotXAdGroup();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer observer : new ArrayList<>(observers)) {
                    observer.onLoadedAds(SpotXInterstitialAdPlayer.this, group, null);
                }
            }
        });
    }

    @Override
    public void start() {
        // load() never returns ads here, so there is nothing to play.
    }
}
