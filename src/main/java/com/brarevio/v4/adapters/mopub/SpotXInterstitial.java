/*
 * Adapts a video ad player to the MoPub custom-event interstitial contract. loadInterstitial
 * merges local and server extras and requires a non-empty apikey and channel_id. It builds a
 * request from them, then creates a SpotXInterstitialAdPlayer with this class as its observer and
 * starts loading it. The player collects the request once through requestForPlayer. Its callbacks
 * are turned into listener calls: a load result, shown on group start, dismissed on group
 * complete, clicked, or failed. showInterstitial starts playback, and onInvalidate drops the
 * player.
 */
package com.brarevio.v4.adapters.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXInterstitialAdPlayer;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXNoAdsException;

import java.util.Map;

import util.ActivityUtils;
import util.ClassChecker;

/**
 * MoPub custom event for interstitials
 */
public class SpotXInterstitial extends CustomEventInterstitial
    implements SpotXAdPlayer.Observer {
    private static final String TAG = SpotXInterstitial.class.getSimpleName( );
    private SpotXInterstitialAdPlayer _player;
    private SpotXAdRequest _request;
    private CustomEventInterstitialListener _customEventInterstitialListener;

    /**
     * Reports through the listener stored by loadInterstitial; a failure raised before that
     * listener exists is silently dropped.
     */
    private void fail(MoPubErrorCode errorCode ) {
        if ( _customEventInterstitialListener != null ) {
            _customEventInterstitialListener.onInterstitialFailed( errorCode );
        }
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Stored before any validation so that the fail calls below can reach the listener.
        _customEventInterstitialListener = customEventInterstitialListener;

        Map<String, String> settings = Common.mergeSettings( localExtras, serverExtras );

        // apikey is required
        if ( TextUtils.isEmpty( settings.get( "apikey" ) ) )
        {
            // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so either
            // one ends the load before a player is created.
            fail( MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR );
            return;
        }

        // Construct ad request
        _request = new SpotXAdRequest( settings.get( "apikey" ) );
        if ( TextUtils.isEmpty( settings.get( "channel_id" ) ) )
        {
            // The request was already built at this point, but with no player created nothing ever
            // asks for it.
            fail( MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR );
            return;
        }
        _request.channel = settings.get("channel_id");

        Common.insertParams( _request, settings );
        // Start player
        _player = new SpotXInterstitialAdPlayer( );
        // The observer is registered before load is called, so callbacks the player makes while
        // loading, such as requestForPlayer and onLoadedAds, reach this adapter.
        _player.registerObserver( this );
        _player.load(ActivityUtils.getActivity( context ));

    }

    @Override
    public void onClick( SpotXAd ad )
    {
        if ( _customEventInterstitialListener != null )
        {
            _customEventInterstitialListener.onInterstitialClicked( );
        }
    }

    @Override
    public void onComplete( SpotXAd ad )
    {
        // Stub
    }

    @Override
    public void onError( SpotXAd ad, Exception error )
    {
        // Every player error maps to VIDEO_PLAYBACK_ERROR whatever the exception is.
        fail( MoPubErrorCode.VIDEO_PLAYBACK_ERROR );
    }

    @Override
    public void onGroupComplete( SpotXAdGroup group )
    {
        if ( _customEventInterstitialListener != null )
        {
            _customEventInterstitialListener.onInterstitialDismissed( );
        }
    }

    @Override
    public void onGroupStart( SpotXAdGroup group )
    {
        if ( _customEventInterstitialListener != null )
        {
            _customEventInterstitialListener.onInterstitialShown( );
        }
    }

    @Override
    protected void onInvalidate( )
    {
        _player = null;
    }

    @Override
    public void onLoadedAds( SpotXAdPlayer player, SpotXAdGroup group, Exception error )
    {
        if ( error != null )
        {
            // A no-ads exception becomes NETWORK_NO_FILL and any other exception becomes
            // UNSPECIFIED; a null error means success.
            if ( error instanceof SPXNoAdsException )
            {
                fail( MoPubErrorCode.NETWORK_NO_FILL );
            }
            else
            {
                fail( MoPubErrorCode.UNSPECIFIED );
            }
        }
        else if ( _customEventInterstitialListener != null )
        {
            _customEventInterstitialListener.onInterstitialLoaded( );
        }

    }

    @Override
    public void onPause( SpotXAd ad )
    {
        // Stub
    }

    @Override
    public void onPlay( SpotXAd ad )
    {
        // Stub
    }

    @Override
    public void onSkip( SpotXAd ad )
    {
        // Stub
    }

    @Override
    public void onStart( SpotXAd ad )
    {
        // Stub

    }

    @Override
    public void onTimeUpdate( SpotXAd ad, double currentTime )
    {
        // Stub
    }

    @Override
    public void onUserClose( SpotXAd ad )
    {
        // Stub
    }

    @Override
    protected void showInterstitial( )
    {
        // Does nothing if loading never got as far as creating a player, or after onInvalidate.
        if ( _player != null )
        {
            _player.start( );
        }
    }

    @Override
    public SpotXAdRequest requestForPlayer( SpotXAdPlayer player )
    {
        // One-shot hand-off: the first call returns the built request and clears the field, so any
        // later call returns null.
        SpotXAdRequest result = _request;
        _request = null;
        return result;
    }

    static
    {
        // Runs once when the class is initialized and checks that the MoPub interstitial base
        // class can be found.
        ClassChecker.requireClass( "com.mopub.mobileads.CustomEventInterstitial", "Unable to locate MoPub SDK" );
    }

}
