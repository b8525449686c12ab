/*
 * Shows video stats for a SimpleExoPlayer in a TextView: resolution, codec and seconds of media
 * buffered ahead. Player state changes, position discontinuities and its own ten-second repost
 * each call updateStats. updateStats rewrites the text and re-arms the timer. detach removes the
 * player listener and cancels the timer.
 */
package com.talribex.sctv.tv;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.util.Assertions;

/**
 * Updates a {@link TextView} with statistics from a {@link SimpleExoPlayer}.
 */
public class StatsTextUpdater implements Player.EventListener, Runnable {

    /**
     * Player that supplies the format, decoder counters and buffered position.
     */
    private final SimpleExoPlayer player;
    private final TextView statsView;

    /**
     * Set by updateStats and cleared by detach, so detach acts only after at least one update.
     */
    private boolean attached;

    /**
     * @param player The player
     * @param statsView The {@link TextView} that should be updated with statistics.
     */
    public StatsTextUpdater(SimpleExoPlayer player, TextView statsView) {
        // The player's application looper must be the main looper, because the TextView is updated
        // from player callbacks and view posts; otherwise checkArgument throws
        // IllegalArgumentException.
        Assertions.checkArgument(
                player.getApplicationLooper() == Looper.getMainLooper());
        this.player = player;
        this.statsView = statsView;
    }

    /** Returns the statistics. */
    protected String getStats() {
        return buildStats();
    }

    /**
     * Returns an empty string until the player has both a video format and decoder counters.
     */
    protected String buildStats() {
        Format format = player.getVideoFormat();
        DecoderCounters videoCounters = player.getVideoDecoderCounters();
        if (format == null || videoCounters == null) {
            return "";
        }
        String mediaInfo = "";
        String resolution = "Resolution : " + format.width + "x" + format.height;
        mediaInfo += resolution;
        mediaInfo += "\nCodec : " + format.codecs;
        // Buffered position minus current position, in seconds: 15500 ms buffered at 12000 ms
        // gives 3.5s.
        float bufferTime = (player.getBufferedPosition() - player.getCurrentPosition()) / 1000.0f;
        mediaInfo += "\nBuffer time : " + bufferTime + "s";

        return mediaInfo;
    }

    /** Detaches the updater from the player. */
    public final void detach() {
        // Calling detach before any update, or a second time, does nothing.
        if (!attached) {
            return;
        }
        attached = false;
        player.removeListener(this);
        statsView.removeCallbacks(this);
    }

    @SuppressLint("SetTextI18n")
    protected final void updateStats() {
        attached = true;
        statsView.setText(getStats());
        // Removing before posting keeps at most one pending run, so frequent events do not stack
        // timers.
        statsView.removeCallbacks(this);
        statsView.postDelayed(this, 10000);
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateStats();
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
        updateStats();
    }

    @Override
    public final void run() {
        updateStats();
    }
}
