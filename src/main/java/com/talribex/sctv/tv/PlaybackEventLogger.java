/*
 * Turns player, renderer and media source callbacks into one-line text entries and hands each to
 * ChannelPlayer.log. Every entry passes through the private log method, which prefixes it with
 * "EventLogger [", the milliseconds since construction and "] ". Because of this one funnel, a
 * single instance can be registered as player listener, metadata output, audio and video debug
 * listener and media source listener at once. The only state it keeps is the start time and the
 * track selector. It reads the selector only in onTracksChanged, to count the groups offered to
 * each renderer; every other callback formats its own arguments.
 */
package com.talribex.sctv.tv;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

import app.channel.ChannelPlayer;

/**
 * Logs what a player does: state and timeline changes, the tracks offered and chosen, renderer
 * decoders and formats, dropped frames, metadata and load errors. Every line goes to
 * ChannelPlayer.log with the time since this logger was made.
 */
public class PlaybackEventLogger implements Player.EventListener, MetadataOutput, AudioRendererEventListener,
        VideoRendererEventListener, MediaSourceEventListener, ExtractorMediaSource.EventListener {

    /**
     * Read only when tracks change; it supplies the per-renderer mapping that TrackSelectionArray
     * does not carry.
     */
    private final DefaultTrackSelector trackSelector;
    /**
     * Fixed at construction, so stamps are relative: a logger made at clock 1000 that logs at 3500
     * writes "[2500]".
     */
    private final long startTimeMs;

    public PlaybackEventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        this.startTimeMs = System.currentTimeMillis();
    }

    private void log(String text) {
        // The elapsed time is taken at the moment of logging, not when the event occurred inside
        // the player.
        ChannelPlayer.log("EventLogger [" + (System.currentTimeMillis() - startTimeMs) + "] " + text);
    }

    /**
     * Maps the four Player state constants to short names; any other value prints "?" rather than
     * failing.
     */
    private static String stateName(int state) {
        switch (state) {
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_ENDED:
                return "ENDED";
            default:
                return "?";
        }
    }

    // Player.EventListener

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // An entry reads like "state true, READY", where the boolean is playWhenReady.
        log("state " + playWhenReady + ", " + stateName(playbackState));
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        log("loading " + isLoading);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // The reason is logged as the raw Player constant, not a name.
        log("timeline periods=" + timeline.getPeriodCount() + ", windows=" + timeline.getWindowCount() + ", reason=" + reason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // The discontinuity reason is also written as its raw integer.
        log("positionDiscontinuity " + reason);
    }

    @Override
    public void onSeekProcessed() {
        log("seekProcessed");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // error.type is the numeric ExoPlaybackException type, such as source, renderer or
        // unexpected.
        log("playerFailed type=" + error.type + ", " + error.getMessage());
    }

    /**
     * Logs the track groups each renderer was offered, then the format chosen in each selection.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // This is null until the selector has mapped tracks for a period, so an early call logs
        // "tracks []" and stops.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            log("tracks []");
            return;
        }
        // One entry per renderer gives the number of track groups it was offered, not the tracks
        // inside them.
        for (int i = 0; i < info.getRendererCount(); i++) {
            log("tracks renderer " + i + ": " + info.getTrackGroups(i).length + " group(s)");
        }
        // trackSelections is indexed by renderer; a renderer that selected nothing has a null slot
        // and is skipped.
        for (int i = 0; i < trackSelections.length; i++) {
            TrackSelection selection = trackSelections.get(i);
            if (selection != null) {
                // The Format's toString gives the id, MIME type, bitrate and size or channels of
                // the chosen track.
                log("selected " + i + ": " + selection.getSelectedFormat());
            }
        }
    }

    // MetadataOutput

    @Override
    public void onMetadata(Metadata metadata) {
        // A Metadata object can hold several entries, such as ID3 frames; each one gets its own
        // line.
        for (int i = 0; i < metadata.length(); i++) {
            log("metadata " + metadata.get(i));
        }
    }

    // AudioRendererEventListener

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        log("audioEnabled");
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        log("audioDecoderInitialized " + decoderName);
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        log("audioFormat " + format);
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        log("audioDisabled");
    }

    // VideoRendererEventListener

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        log("videoEnabled");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        log("videoDecoderInitialized " + decoderName);
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        log("videoFormat " + format);
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        // For example, "droppedFrames 12 in 1000 ms" means 12 frames were lost during the
        // one-second span the renderer reports.
        log("droppedFrames " + count + " in " + elapsedMs + " ms");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The rotation and pixel aspect ratio are received but not logged; only width and height
        // are.
        log("videoSize " + width + "x" + height);
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        log("renderedFirstFrame");
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        log("videoDisabled");
    }

    // MediaSourceEventListener and ExtractorMediaSource.EventListener

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        // This overload comes from MediaSourceEventListener; the period, load info and wasCanceled
        // flag are ignored, so both overloads log the same text.
        log("loadError " + error.getMessage());
    }

    @Override
    public void onLoadError(IOException error) {
        // This overload comes from sources built with a handler and this logger, such as the
        // extractor and SmoothStreaming sources in the player.
        log("loadError " + error.getMessage());
    }
}
