/*
 * Stand-in for the SpotX ad SDK's SpotXAdPlayer (the ad SDK is not served here): an ad player and
 * the observer it reports to. There is no ad server here, so nothing is ever played.
 */
package com.brarevio.v4;

import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SpotXAdPlayer {
    public interface Observer {
        void onClick(SpotXAd ad);

        void onSkip(SpotXAd ad);

        void onComplete(SpotXAd ad);

        void onStart(SpotXAd ad);

        void onError(SpotXAd ad, Exception e);

        void onTimeUpdate(SpotXAd ad, double seconds);

        void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception e);

        void onPause(SpotXAd ad);

        void onPlay(SpotXAd ad);

        void onUserClose(SpotXAd ad);

        void onGroupStart(SpotXAdGroup group);

        void onGroupComplete(SpotXAdGroup group);

        SpotXAdRequest requestForPlayer(SpotXAdPlayer player);
    }

    protected final List<Observer> observers = new ArrayList<>();

    public void registerObserver(Observer observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** Plays the loaded group; with no ads loaded there is nothing to play. */
    public abstract void start();
}
