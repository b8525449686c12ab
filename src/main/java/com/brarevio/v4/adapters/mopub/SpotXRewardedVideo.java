/*
 * Adapts the same video ad player to MoPub rewarded video, reporting through the static
 * MoPubRewardedVideoManager keyed by this class and the "spotx" network id. checkAndInitializeSdk
 * only stores the launcher activity, and loadWithSdkInitialized later loads the player into that
 * stored activity, so the calls must come in that order. Loading merges extras and overrides them
 * with any non-empty mediation settings registered for the ad unit. It requires apikey and
 * channel_id and parses an optional reward before starting the player. Observer callbacks move
 * _isAdAvailable and report load success or failure, start, click, playback error and completion
 * with a reward. onInvalidate restores every field that it resets to its initial value.
 */
package com.brarevio.v4.adapters.mopub;

import android.app.Activity;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXInterstitialAdPlayer;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXNoAdsException;

import java.util.Map;

import util.ClassChecker;

public class SpotXRewardedVideo extends CustomEventRewardedVideo implements SpotXAdPlayer.Observer
{
    public static final String SPOTX_AD_NETWORK_CONSTANT = "spotx";
    public static final String TAG = SpotXRewardedVideo.class.getSimpleName( );

    /**
     * True only between a successful onLoadedAds and the next playback error, group completion or
     * invalidation; hasVideoAvailable reports it.
     */
    private boolean _isAdAvailable = false;
    private Activity _activity;
    private SpotXAdRequest _adRequest ;
    private SpotXInterstitialAdPlayer _player;
    private String _rewardLabel = "";
    /**
     * Default amount, restored by onInvalidate; it is passed on unchanged when reward_amount is
     * missing or not an integer.
     */
    private int _rewardAmount = -123;

    /**
     * Reports a failure through the load-failure callback.
     */
    private void fail ( MoPubErrorCode errorCode  )
    {
        // Every failure here goes to the load-failure callback, including playback errors that
        // occur before an ad became available.
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure( SpotXRewardedVideo.class, SPOTX_AD_NETWORK_CONSTANT, errorCode );
    }

    private void parseReward( Map<String, String> settings )
    {
        // Try to parse and set a reward amount
        if ( settings.containsKey( "reward_amount" ) )
        {
            try
            {
                // For example "5" sets 5, while "five" throws and leaves the earlier amount in
                // place because the exception is swallowed.
                _rewardAmount = Integer.parseInt( settings.get( "reward_amount" ) );
            }
            catch ( NumberFormatException ex )
            {
                // Stub
            }
        }
        // Check for and set a reward label
        if ( settings.containsKey( "reward_label" ) )
        {
            // Taken as is with no validation, so a null value stored under this key becomes the
            // label.
            _rewardLabel = settings.get( "reward_label" );
        }
    }

    @Override
    protected boolean checkAndInitializeSdk( Activity launcherActivity,
                                             Map<String, Object> localExtras,
                                             Map<String, String> serverExtras ) throws Exception
    {
        // This stored activity, not the activity parameter of loadWithSdkInitialized, is what the
        // player later loads into.
        _activity = launcherActivity;
        return false;
   }

    @Override
    protected String getAdNetworkId( )
    {
        return SPOTX_AD_NETWORK_CONSTANT;
    }

    @Override
    protected LifecycleListener getLifecycleListener( )
    {
        return null;
    }

    @Override
    protected CustomEventRewardedVideoListener getVideoListenerForSdk( )
    {
        return null;
    }

    @Override
    protected boolean hasVideoAvailable( )
    {
        return _isAdAvailable;
    }

    @Override
    protected void loadWithSdkInitialized( Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras ) throws Exception
    {
        // Cast to String without a type check, so a non-String value throws ClassCastException; if
        // the key is absent the lookup uses a null ad unit id.
        String adUnitId = ( String )localExtras.get( "com_mopub_ad_unit_id" );

        Map<String, String> settings = Common.mergeSettings( localExtras, serverExtras );
        SpotXMediationSettings mopubSettings = MoPubRewardedVideoManager.getInstanceMediationSettings(
                SpotXMediationSettings.class, adUnitId );
        // Registered settings override the merged extras only for non-empty values. The outer
        // class can read these private fields because SpotXMediationSettings is nested.
        if ( mopubSettings != null )
        {
            if ( mopubSettings._apikey != null && !mopubSettings._apikey.isEmpty( ) )
            {
                settings.put( "apikey", mopubSettings._apikey );
            }
            if ( mopubSettings._channelID != null && !mopubSettings._channelID.isEmpty( ) )
            {
                settings.put( "channel_id", mopubSettings._channelID );
            }
        }

        // Check mandatory fields
        if ( !settings.containsKey( "apikey" ) || !settings.containsKey( "channel_id" ) )
        {
            // Only the presence of each key is checked here, so a key mapped to an empty string
            // passes, unlike in the interstitial adapter.
            fail( MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR );
            return;
        }

        _adRequest = new SpotXAdRequest( settings.get( "apikey" ) );
        _adRequest.channel = settings.get( "channel_id" );

        // Parse the reward amount and label, if provided
        parseReward( settings );

        // Insert extra params if provided
        Common.insertParams( _adRequest, settings );

        // Instance the SDK to render rewarded video:
        _player = new SpotXInterstitialAdPlayer( );
        // Registered before load so that callbacks during loading, including requestForPlayer,
        // reach this adapter.
        _player.registerObserver( this );
        _player.load( _activity );
    }

    /**
     * Start player
     */
    @Override
    protected void showVideo( )
    {
        if ( _player != null )
        {
            // Does nothing if loading stopped before a player was created or after onInvalidate.
            _player.start( );
        }
    }

    @Override
    protected void onInvalidate( )
    {
        // Resets the same fields to their declared initial values, so a reused instance does not
        // carry over availability or reward.
        _player = null;
        _isAdAvailable = false;
        _rewardLabel = "";
        _rewardAmount = -123;
    }

    // region Implementation of SpotXAdPlayer.Observer

    @Override
    public void onClick( SpotXAd ad )
    {
        MoPubRewardedVideoManager.onRewardedVideoClicked( SpotXRewardedVideo.class, SPOTX_AD_NETWORK_CONSTANT );
    }

    @Override
    public void onComplete( SpotXAd ad )
    {
        // Stub
    }

    @Override
    public void onError( SpotXAd ad, Exception error )
    {
        // An error before any ad was available is reported as a load failure; once an ad was
        // available it is reported as a playback error. Either way availability is cleared.
        if ( _isAdAvailable )
        {
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError( SpotXRewardedVideo.class, SPOTX_AD_NETWORK_CONSTANT, MoPubErrorCode.VIDEO_PLAYBACK_ERROR );
        }
        else
        {
            fail( MoPubErrorCode.VIDEO_PLAYBACK_ERROR );
        }
        _isAdAvailable = false;
    }

    @Override
    public void onGroupComplete( SpotXAdGroup group )
    {
        // For example, reward_label "coins" and reward_amount "5" give success("coins", 5); with
        // neither key set, the label is "" and the amount is the default.
        MoPubRewardedVideoManager.onRewardedVideoCompleted( SpotXRewardedVideo.class,
                SPOTX_AD_NETWORK_CONSTANT,
                MoPubReward.success( _rewardLabel, _rewardAmount ) );
        _isAdAvailable = false;
    }

    @Override
    public void onGroupStart( SpotXAdGroup group )
    {
        MoPubRewardedVideoManager.onRewardedVideoStarted( SpotXRewardedVideo.class, SPOTX_AD_NETWORK_CONSTANT );
    }

    @Override
    public void onLoadedAds( SpotXAdPlayer player, SpotXAdGroup group, Exception error )
    {
        if ( error != null )
        {
            if ( error instanceof SPXNoAdsException )
            {
                fail( MoPubErrorCode.NETWORK_NO_FILL );
            }
            else
            {
                fail( MoPubErrorCode.UNSPECIFIED );
            }
        }
        else
        {
            // Set before the success notification so that hasVideoAvailable already returns true
            // if it is queried during that callback.
            _isAdAvailable = true;
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(
                    SpotXRewardedVideo.class, SPOTX_AD_NETWORK_CONSTANT );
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
    public SpotXAdRequest requestForPlayer( SpotXAdPlayer player )
    {
        // One-shot hand-off: the request built by the last load is returned once and cleared, so
        // any later call returns null.
        SpotXAdRequest result = _adRequest;
        _adRequest = null;
        return result;
    }

    // endregion

    /**
     * Rewarded video mediation settings
     */
    @SuppressWarnings ( "unused" )
    public static class SpotXMediationSettings implements MediationSettings
    {
        private String _apikey;
        private final String _channelID;

        /**
         * Private ctor, use {@link Builder} instead of calling this directly.
         */
        private SpotXMediationSettings( Builder builder )
        {
            // Values are copied when build runs, so later changes to the builder do not affect
            // settings that were already built.
            this._apikey = builder._apikey;
            this._channelID = builder._channelID;
        }

        /**
         * Builder for {@link SpotXMediationSettings}
         */
        public static class Builder
        {
            private String _apikey;
            private String _channelID;

            // Builder Methods

            /**
             * Set API key before calling build
             * @param apikey key to use
             * @return this
             */
            public Builder withApiKey( String apikey )
            {
                this._apikey = apikey;
                return this;
            }

            /**
             * Sets the channel id.
             * @param channelID the channel id to use
             * @return this
             */
            public Builder withChannelId( String channelID )
            {
                this._channelID = channelID;
                return this;
            }

            /**
             * Builds a {@link SpotXMediationSettings} with the configuration of this {@link Builder}
             * @return new custom media settings
             */
            public SpotXMediationSettings build()
            {
                // Fields never set stay null, and loadWithSdkInitialized ignores null or empty
                // values when it merges.
                return new SpotXMediationSettings( this );
            }
        }
    }

    static
    {
        // Runs once at class initialization and checks that MoPubRewardedVideoManager can be
        // found.
        ClassChecker.requireClass( "com.mopub.mobileads.MoPubRewardedVideoManager", "Unable to locate MoPub SDK" );
    }

}
