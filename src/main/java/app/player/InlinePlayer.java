/*
 * Plays a bundled splash video, muted, inside a RelativeLayout the caller supplies. Two seconds
 * after playback ends, it hides that layout and notifies an optional click listener.
 * showSplashVideo stores the container and the asset URL, then calls startPlayback. startPlayback
 * puts one shared player view into the container, creates the PlayerManager on first use, and
 * replaces the end-of-playback listener on each call. The single instance keeps the player, the
 * view and the listeners between calls.
 */
package app.player;

import android.content.Intent;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import app.api.ScreenScaler;
import app.channel.ChannelPlayer;

public class InlinePlayer {

    private static InlinePlayer instance;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * the player and view outlive each splash.
     */
    public static InlinePlayer getInstance() {
        if (instance == null) {
            instance = new InlinePlayer();
        }
        return instance;
    }

    private PlayerManager player;
    private SimpleExoPlayerView playerView;
    private RelativeLayout container;
    /**
     * Empty until showSplashVideo assigns the asset URL.
     */
    private String videoUrl = "";
    private boolean isPrepared = false;
    /**
     * Holds the end-of-playback listener currently registered on the underlying player.
     */
    private com.google.android.exoplayer2.analytics.AnalyticsListener splashAnalyticsListener;

    private void startPlayback() {
        // The URL and a type value of 2 travel to PlayerManager.play as Intent extras.
        Intent intent = new Intent();
        intent.putExtra("url", videoUrl);
        intent.putExtra("type", 2);
        // Must run before the manager is created, because init is given playerView, which stays
        // null until attachPlayerView first builds it.
        attachPlayerView();
        // Only the first call builds the manager, with volume 0 so the splash is silent; later
        // calls reuse it with the view it was bound to.
        if (player == null) {
            player = new PlayerManager();
            player.setVolume(0f);
            player.init(playerView, null, null);
        }
        playerView.setVisibility(View.VISIBLE);
        player.play(intent);
        player.reattachPlayer();
        // The listener from an earlier call is removed before a new one is added.
        if (splashAnalyticsListener != null) {
            player.getPlayer().removeAnalyticsListener(splashAnalyticsListener);
        }
        splashAnalyticsListener = new com.google.android.exoplayer2.analytics.AnalyticsListener() {
            @Override
            public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case 4: // playback ended
                        // Hiding waits 2000 ms on ChannelPlayer's handler, so the last frame stays
                        // on screen for two seconds. The container is hidden, not the player view,
                        // and endListener is read only when the delay runs, with a null view
                        // argument.
                        ChannelPlayer.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                container.setVisibility(View.GONE);
                                if (endListener != null) {
                                    endListener.onClick(null);
                                }
                            }
                        }, 2000);
                        break;
                }
            }
        };
        player.getPlayer().addAnalyticsListener(splashAnalyticsListener);
        player.getPlayer().setVideoDebugListener(new com.google.android.exoplayer2.video.VideoRendererEventListener() {
            @Override
            public void onVideoEnabled(com.google.android.exoplayer2.decoder.DecoderCounters counters) {

            }

            @Override
            public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

            }

            @Override
            public void onVideoInputFormatChanged(Format format) {

            }

            @Override
            public void onDroppedFrames(int count, long elapsedMs) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame(Surface surface) {

            }

            @Override
            public void onVideoDisabled(com.google.android.exoplayer2.decoder.DecoderCounters counters) {

            }
        });
    }

    /**
     * Optional: when null, the container is still hidden at the end but nothing is called.
     */
    private RelativeLayout.OnClickListener endListener = null;
    public void setEndListener(RelativeLayout.OnClickListener listener) {
        endListener = listener;
    }

    /**
     * Builds the view once with ScreenScaler.activity as context, then makes it a full-size child
     * of the current container. A view in another parent is first removed from it, since a view
     * can have only one parent. A view already in this container is left alone. Any existing
     * parent is cast to RelativeLayout.
     */
    private void attachPlayerView() {
        if (playerView == null) {
            playerView = new SimpleExoPlayerView(ScreenScaler.activity);
        }
        if (playerView.getParent() != null) {
            if ((RelativeLayout) playerView.getParent() != container) {
                ((RelativeLayout) playerView.getParent()).removeView(playerView);
                container.addView(playerView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            container.addView(playerView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * The container must be non-null because attachPlayerView adds to it. Calling again with a
     * different layout moves the shared view there and restarts the same asset.
     */
    public void showSplashVideo(RelativeLayout container) {
        this.container = container;
        videoUrl = "file:///android_asset/splash_oncab.mp4";
        startPlayback();
    }

}
