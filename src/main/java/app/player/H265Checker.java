/*
 * Checks how smoothly a bundled sample stream plays by playing it muted in a player view inside
 * the given container and tracking dropped frames. start() skips the check when a result is
 * already stored. Otherwise startCheck() attaches the view and plays the sample. Three seconds
 * after the first frame it stores the peak dropped-frame count, adds the "H265" codec if that
 * count is low enough, and releases the player.
 */
package app.player;

import android.content.Intent;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.channel.CodecList;

public class H265Checker {
    private static H265Checker instance;
    private String url = "";
    private SimpleExoPlayerView playerView;
    private PlayerManager videoPlayer;
    private RelativeLayout container;
    /**
     * Largest dropped-frame count from any single report. It starts at 1, so the saved value is
     * always above zero and marks the check as done.
     */
    private int droppedFrames = 1;
    private boolean rendered = false;

    public static H265Checker getInstance() {
        if (instance == null) {
            instance = new H265Checker();
        }
        return instance;
    }
    private void attachPlayerView() {
        if (playerView == null) {
            playerView = new SimpleExoPlayerView(ScreenScaler.activity);
        }
        // Moves the view out of any other parent into the container and leaves it alone if it is
        // already there, because adding a view that has a parent throws.
        if (playerView.getParent() != null) {
            if ((RelativeLayout) playerView.getParent() != container) {
                ((RelativeLayout) playerView.getParent()).removeView(playerView);
                container.addView(playerView, -1, -1);
            }
        } else {
            container.addView(playerView, -1, -1);
        }
    }
    private void startCheck() {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("type", 2);
        attachPlayerView();
        // The player is created once, muted, and reused by later checks.
        if (videoPlayer == null) {
            videoPlayer = new PlayerManager();
            videoPlayer.setVolume(0);
            videoPlayer.init(playerView, null, null);
        }
        playerView.setVisibility(View.VISIBLE);
        videoPlayer.play(intent);
        videoPlayer.reattachPlayer();
        videoPlayer.getPlayer().setVideoDebugListener(new VideoRendererEventListener() {
            @Override
            public void onVideoEnabled(DecoderCounters counters) {
            }

            @Override
            public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

            }

            @Override
            public void onVideoInputFormatChanged(Format format) {

            }

            @Override
            public void onDroppedFrames(int count, long elapsedMs) {
                // Keeps the highest single report rather than a running total; reports of 5, then
                // 12, then 3 leave 12.
                if (count > droppedFrames) {
                    droppedFrames = count;
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            @Override
            public void onRenderedFirstFrame(Surface surface) {
                // The count is read 3000 ms after the first frame, so any drops reported during
                // that time are included.
                playerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rendered = true;
                        TvHelper.savePrefGlobal("h265Value", droppedFrames + "");
                        // A peak of 20 on a CPU not flagged as low-end adds H265. A peak of 21, or
                        // any peak on a low-end CPU, does not. The value is saved in every case.
                        if (droppedFrames <= 20 && !ChannelPlayer.isLowEndCpu()) {
                            CodecList.getInstance().addCodec("H265");
                        }
                        videoPlayer.release();
                    }
                }, 3000);
            }

            @Override
            public void onVideoDisabled(DecoderCounters counters) {
            }
        });
    }
    public void start(RelativeLayout container) {
        this.container = container;
        this.url = "file:///android_asset/demoh265.ts";
        // A missing preference reads as "0" and leads to a new check; the parse throws
        // NumberFormatException if the stored text is not an integer.
        droppedFrames = Integer.parseInt(TvHelper.getPrefString("h265Value", "0"));
        // a stored result means the check already ran
        if (droppedFrames > 0) return;
        droppedFrames = 1;
        startCheck();
    }

}
