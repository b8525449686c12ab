/*
 * Owns one ExoPlayer instance for a player view. init wires the view, listener, data sources and a
 * process-wide cookie manager. play builds the player on first use and prepares a media source
 * from the Intent's url. release tears the player down while saving its window, position and
 * play-when-ready flag, and a later play rebuilds the player and resumes from that state. Mute and
 * volume calls keep the last non-zero volume so unmuting can restore it. init must run before
 * play, which relies on the view, handler, listener and data source factory that init sets.
 */
package app.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.talribex.sctv.tv.PlaybackEventLogger;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.TrackSelectorHolder;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.res.StringIds;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerManager {
   /**
    * Static, so every instance shares one cookie store, and it accepts cookies only from the
    * original server.
    */
   private static final CookieManager cookieManager = new CookieManager();
   private Handler handler;
   private DefaultTrackSelector trackSelector;
   private TrackSelectorHolder sourceHelper;
   private PlaybackEventLogger eventLogger;
   private DataSource.Factory dataSourceFactory;
   private SimpleExoPlayer player;
   private SimpleExoPlayerView playerView;
   BaseController playerListener;
   Player.EventListener eventListener;
   private Intent intent;
   private boolean playWhenReady;
   /**
    * resumeWindow -1 means no saved position; resetPosition sets it, and release replaces it
    * through updateResumePosition.
    */
   private int resumeWindow;
   private long resumePosition;
   com.google.android.exoplayer2.drm.DrmSessionManager<com.google.android.exoplayer2.drm.FrameworkMediaCrypto> drmSessionManager = null;
   private boolean preparing;
   private float volume = 1.0F;

   static {
      cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
   }

   /**
    * true attaches the shared bandwidth meter; false builds a factory without one, which is used
    * for DASH and SmoothStreaming manifests.
    */
   private DataSource.Factory buildMeteredDataSourceFactory(boolean useBandwidthMeter) {
      return this.buildDataSourceFactory(useBandwidthMeter?PlayerActivity.BANDWIDTH_METER:null);
   }

   /**
    * play always passes an empty extension, so the type is inferred from the URL itself; for
    * example, a path ending in .mpd gives type 0 and a DashMediaSource. Chunks load through the
    * metered dataSourceFactory. Type 2 and unknown values throw IllegalStateException.
    */
   private MediaSource buildMediaSource(Uri uri, String extension) {
      int type;
      if(TextUtils.isEmpty(extension)) {
         type = Util.inferContentType(uri);
      } else {
         type = Util.inferContentType("." + extension);
      }

      switch(type) {
      case 0:
         return new DashMediaSource(uri, this.buildMeteredDataSourceFactory(false), new DefaultDashChunkSource.Factory(this.dataSourceFactory), this.handler, this.eventLogger);
      case 1:
         return new SsMediaSource(uri, this.buildMeteredDataSourceFactory(false), new DefaultSsChunkSource.Factory(this.dataSourceFactory), this.handler, this.eventLogger);
      case 2:
      default:
         throw new IllegalStateException("Unsupported type: " + type);
      case 3:
         return new ExtractorMediaSource(uri, this.dataSourceFactory, new DefaultExtractorsFactory(), this.handler, this.eventLogger);
      }
   }

   private void resetPosition() {
      this.resumeWindow = -1;
      this.resumePosition = -9223372036854775807L;
   }

   private void updateResumePosition() {
      this.resumeWindow = this.player.getCurrentWindowIndex();
      // An unseekable window stores the same sentinel as resetPosition; a negative current
      // position is raised to 0.
      this.resumePosition = this.player.isCurrentWindowSeekable()?Math.max(0L, this.player.getCurrentPosition()):-9223372036854775807L;
   }

   public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
      return new DefaultDataSourceFactory(ScreenScaler.activity, bandwidthMeter, this.buildHttpDataSourceFactory(bandwidthMeter));
   }

   /**
    * The user agent is built from the app name string; the meter may be null.
    */
   public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
      return new DefaultHttpDataSourceFactory(Util.getUserAgent(ScreenScaler.activity, TvHelper.getStringRes(StringIds.appName)), bandwidthMeter);
   }

   public SimpleExoPlayer getPlayer() {
      return this.player;
   }

   /**
    * The player is created only when none exists, so continueSecond applies only on that build;
    * continueSecond 90 seeks to 90000 ms. A position saved by release then overrides it with its
    * own window and time.
    */
   public void play(Intent intent) {
      // True only while play runs; an exception inside, such as an unsupported media type, leaves
      // it true.
      this.preparing = true;
      this.intent = intent;
      if(this.player == null) {
         AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(PlayerActivity.BANDWIDTH_METER);
         this.trackSelector = new DefaultTrackSelector(trackSelectionFactory);
         this.sourceHelper = new TrackSelectorHolder(this.trackSelector, trackSelectionFactory);
         this.eventLogger = new PlaybackEventLogger(this.trackSelector);
         // A malformed value makes UUID.fromString throw IllegalArgumentException before any
         // player exists.
         if(intent.hasExtra("drm_scheme_uuid")) {
            // the scheme is parsed but not used further
            UUID.fromString(intent.getStringExtra("drm_scheme_uuid"));
         }

         this.player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(ScreenScaler.activity, null, 0), this.trackSelector);
         if(intent.getIntExtra("continueSecond", 0) > 0) {
            this.player.seekTo(intent.getIntExtra("continueSecond", 0) * 1000);
         }

         this.player.addListener(this.eventListener);
         this.player.addListener(this.eventLogger);
         this.player.addMetadataOutput(this.eventLogger);
         this.player.setAudioDebugListener(this.eventLogger);
         this.player.setVideoDebugListener(this.eventLogger);
         this.playerView.setPlayer(this.player);
         this.player.setPlayWhenReady(this.playWhenReady);
      }

      intent.getAction();
      Uri uri = Uri.parse(intent.getStringExtra("url"));
      MediaSource mediaSource = this.buildMediaSource(uri, "");
      boolean haveResumePosition;
      if(this.resumeWindow != -1) {
         haveResumePosition = true;
      } else {
         haveResumePosition = false;
      }

      if(haveResumePosition) {
         this.player.seekTo(this.resumeWindow, this.resumePosition);
      }

      // The position is reset only when nothing was saved, and player state is kept. Example:
      // after release at 42 s in window 0, play seeks to window 0 at 42000 ms and prepares without
      // resetting.
      this.player.prepare(mediaSource, haveResumePosition ^ true, false);
      this.preparing = false;
   }

   public void init(SimpleExoPlayerView playerView, BaseController playerListener, ExoPlayer.EventListener eventListener) {
      this.playWhenReady = true;
      this.resetPosition();
      this.dataSourceFactory = this.buildMeteredDataSourceFactory(true);
      this.handler = new Handler();
      // The default is set only when a different handler is installed, so repeated init calls
      // leave it alone.
      CookieHandler currentHandler = CookieHandler.getDefault();
      CookieManager manager = cookieManager;
      if(currentHandler != manager) {
         CookieHandler.setDefault(manager);
      }

      this.playerListener = playerListener;
      this.eventListener = eventListener;
      // A null listener is replaced by a default one, so play never registers null with the
      // player.
      if(eventListener == null) {
         this.eventListener = new Player.DefaultEventListener() {
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            }

            public void onLoadingChanged(boolean isLoading) {
            }

            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
               switch(playbackState) {
               case 2:
               default:
                  return;
               case 3:
                  if(playWhenReady) {
                     PlayerManager.this.getClass();
                  }
                  break;
               case 4:
                  PlayerManager.this.getClass();
                  return;
               }

            }

            public void onPlayerError(ExoPlaybackException error) {
            }
         };
      }

      this.playerView = playerView;
      playerView.requestFocus();
      // The view's built-in controls are turned off.
      this.playerView.setUseController(false);
   }

   /**
    * Saves state before releasing so the next play can rebuild and resume; with no player the call
    * does nothing.
    */
   public void release() {
      if(this.player != null) {
         this.playWhenReady = this.player.getPlayWhenReady();
         this.updateResumePosition();
         this.player.release();
         this.player = null;
         this.trackSelector = null;
         this.sourceHelper = null;
         this.eventLogger = null;
      }

   }

   /**
    * Requires a player. Example: at volume 0.6, muting stores 0.6 and sets 0. Muting again keeps
    * 0.6 stored, since the current volume is 0. Unmuting restores 0.6.
    */
   public void setMuted(boolean muted) {
      if(muted) {
         if(this.player.getVolume() != 0.0F) {
            this.volume = this.player.getVolume();
         }
         this.player.setVolume(0.0F);
      } else {
         this.player.setVolume(this.volume);
      }
   }

   /**
    * Only stored; it reaches the player on the next unmute or reattachPlayer.
    */
   public void setVolume(float volume) {
      this.volume = volume;
   }

   /**
    * Clears and then resets the player on the view, then resumes playback unmuted at the stored
    * volume.
    */
   public void reattachPlayer() {
      this.player.setPlayWhenReady(true);
      this.playerView.setPlayer(null);
      this.playerView.setPlayer(this.player);
      this.setMuted(false);
   }

   public abstract static class PlaybackAction {
   }
}
