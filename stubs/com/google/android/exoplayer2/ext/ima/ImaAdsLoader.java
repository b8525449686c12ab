// Stand-in for ExoPlayer 2.9.6 ImaAdsLoader (IMA extension): loads the ads of an ad tag through the IMA SDK. The
// stand-in IMA SDK has no ad server, so every ad tag answers "no ad": no ad events are sent and the content plays.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;

public final class ImaAdsLoader implements AdsLoader, Player.EventListener {

    public static final class Builder {
        private final Context context;
        private ImaSdkSettings imaSdkSettings;
        private AdEvent.AdEventListener adEventListener;
        /**
         * These three settings are only stored, and no code in this stub reads them, unlike
         * ExoPlayer, which applies them to its ad requests and ad rendering settings.
         */
        private int vastLoadTimeoutMs = -1;
        private int mediaLoadTimeoutMs = -1;
        private boolean focusSkipButtonWhenAvailable = true;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public Builder setVastLoadTimeoutMs(int vastLoadTimeoutMs) {
            this.vastLoadTimeoutMs = vastLoadTimeoutMs;
            return this;
        }

        public Builder setMediaLoadTimeoutMs(int mediaLoadTimeoutMs) {
            this.mediaLoadTimeoutMs = mediaLoadTimeoutMs;
            return this;
        }

        public Builder setFocusSkipButtonWhenAvailable(boolean focusSkipButtonWhenAvailable) {
            this.focusSkipButtonWhenAvailable = focusSkipButtonWhenAvailable;
            return this;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader(this, adTagUri, null);
        }

        public ImaAdsLoader buildForAdsResponse(String adsResponse) {
            return new ImaAdsLoader(this, null, adsResponse);
        }
    }

    private final Uri adTagUri;
    private final String adsResponse;
    private final ImaSdkSettings imaSdkSettings;
    private final AdEvent.AdEventListener adEventListener;
    private Player nextPlayer;
    private Player player;
    private AdsLoader.EventListener eventListener;
    private ViewGroup adUiViewGroup;
    private int[] supportedContentTypes = new int[0];

    private ImaAdsLoader(Builder builder, Uri adTagUri, String adsResponse) {
        this.adTagUri = adTagUri;
        this.adsResponse = adsResponse;
        this.imaSdkSettings = builder.imaSdkSettings != null ? builder.imaSdkSettings
                : ImaSdkFactory.getInstance().createImaSdkSettings();
        this.adEventListener = builder.adEventListener;
    }

    public Uri getAdTagUri() {
        return adTagUri;
    }

    @Override
    public void setPlayer(Player player) {
        this.nextPlayer = player;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        this.supportedContentTypes = contentTypes.clone();
    }

    /**
     * Unlike ExoPlayer, start makes no ad request and never calls eventListener, so no ad playback
     * state reaches the ads source; it only records the player, listener and view group and
     * subscribes to player events.
     */
    @Override
    public void start(AdsLoader.EventListener eventListener, ViewGroup adUiViewGroup) {
        if (nextPlayer == null) {
            throw new IllegalStateException("Set player using adsLoader.setPlayer before preparing the player.");
        }
        player = nextPlayer;
        this.eventListener = eventListener;
        this.adUiViewGroup = adUiViewGroup;
        player.addListener(this);
    }

    @Override
    public void stop() {
        if (player != null) {
            player.removeListener(this);
        }
        player = null;
        eventListener = null;
        adUiViewGroup = null;
    }

    /** Stops the ad being played; with the stand-in SDK no ad ever plays, so there is nothing to stop. */
    public void stopAd() {
    }

    @Override
    public void release() {
        stop();
    }
}
