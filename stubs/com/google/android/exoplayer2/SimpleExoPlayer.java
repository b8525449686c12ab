// Stand-in for ExoPlayer 2.9.6 SimpleExoPlayer. It decodes and renders nothing: prepare() loads the source's
// manifest (through the source's data sources), the player goes IDLE -> BUFFERING -> READY when the source
// reports its Timeline, the position advances with SystemClock.elapsedRealtime() while READY and playWhenReady
// (scaled by the playback speed), and the player goes ENDED when the position reaches the duration of a
// non-live window. Seeks pass through BUFFERING back to READY. A failed source load ends in onPlayerError and
// IDLE. Every listener is called on the application looper (the looper of the thread that built the player).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Position is positionMs plus the realtime since anchorRealtimeMs scaled by speed, so changes of
 * speed or playWhenReady bank the elapsed time first. Three runnables share the handler on the
 * application looper: pollSourceError, endOfMedia and seekDone. Each is removed before it is
 * posted again, so at most one of each is waiting.
 */
public class SimpleExoPlayer extends BasePlayer implements ExoPlayer {

    /** How often, in ms, the player asks its source for a load error (ExoPlayer polls likewise). */
    private static final long SOURCE_ERROR_POLL_MS = 100;

    private final Looper applicationLooper;
    private final Handler handler;
    private final Renderer[] renderers;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<MetadataOutput> metadataOutputs = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AnalyticsListener> analyticsListeners = new CopyOnWriteArraySet<>();
    private final ComponentListener componentListener = new ComponentListener();
    private VideoRendererEventListener videoDebugListener;
    private AudioRendererEventListener audioDebugListener;

    private MediaSource mediaSource;
    private boolean sourcePrepared;
    private Timeline timeline = Timeline.EMPTY;
    private Object manifest;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray trackSelections;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean isLoading;
    private ExoPlaybackException playbackError;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;
    private boolean released;

    /** Position at anchorRealtimeMs; it advances from there while READY and playWhenReady. */
    private long positionMs;
    private long anchorRealtimeMs;
    /** True until the window's default position is known (after prepare with resetPosition). */
    private boolean positionUnset = true;

    private final SourceListener sourceListener = new SourceListener();

    private final class SourceListener implements MediaSource.SourceInfoRefreshListener,
            BaseMediaSource.LoadErrorListener {
        @Override
        public void onSourceInfoRefreshed(MediaSource source, Timeline newTimeline, Object newManifest) {
            handleSourceInfoRefreshed(source, newTimeline, newManifest);
        }

        @Override
        public void onSourceLoadError(MediaSource source) {
            if (source == mediaSource && sourcePrepared) {
                handler.removeCallbacks(pollSourceError);
                pollSourceError.run();
            }
        }
    }

    private final Runnable pollSourceError = new Runnable() {
        @Override
        public void run() {
            if (mediaSource == null || !sourcePrepared) {
                return;
            }
            try {
                mediaSource.maybeThrowSourceInfoRefreshError();
                handler.postDelayed(this, SOURCE_ERROR_POLL_MS);
            } catch (IOException e) {
                handleSourceError(e);
            }
        }
    };

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            if (playbackState != STATE_READY || !playWhenReady) {
                return;
            }
            long durationMs = getDuration();
            if (durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
                positionMs = durationMs;
                anchorRealtimeMs = SystemClock.elapsedRealtime();
                setPlaybackState(STATE_ENDED);
            } else {
                scheduleEndOfMedia();
            }
        }
    };

    private final Runnable seekDone = new Runnable() {
        @Override
        public void run() {
            if (playbackState != STATE_BUFFERING || timeline.isEmpty()) {
                return;
            }
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onSeekProcessed(eventTime());
            }
            anchorRealtimeMs = SystemClock.elapsedRealtime();
            setPlaybackState(STATE_READY);
            scheduleEndOfMedia();
        }
    };

    protected SimpleExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector,
                              LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                              Looper looper) {
        this.applicationLooper = looper;
        this.handler = new Handler(looper);
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        if (drmSessionManager == null && renderersFactory instanceof DefaultRenderersFactory) {
            drmSessionManager = ((DefaultRenderersFactory) renderersFactory).getDrmSessionManager();
        }
        this.renderers = renderersFactory.createRenderers(handler, componentListener, componentListener,
                componentListener, drmSessionManager);
        this.trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
        trackSelector.init(new TrackSelector.InvalidationListener() {
            @Override
            public void onTrackSelectionsInvalidated() {
                if (sourcePrepared && !timeline.isEmpty()) {
                    updateTrackSelections();
                }
            }
        }, null);
    }

    // Listeners.

    @Override
    public Looper getApplicationLooper() {
        return applicationLooper;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.remove(listener);
    }

    public void addMetadataOutput(MetadataOutput listener) {
        metadataOutputs.add(listener);
    }

    public void removeMetadataOutput(MetadataOutput listener) {
        metadataOutputs.remove(listener);
    }

    @Deprecated
    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    @Deprecated
    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    // Renderer-level state (nothing is decoded, so no formats or counters exist).

    public Format getVideoFormat() {
        // This getter, the audio format getter and both decoder-counter getters always give null
        // here, because nothing is decoded; the library returns them while the matching renderer
        // is enabled.
        return null;
    }

    public Format getAudioFormat() {
        return null;
    }

    public DecoderCounters getVideoDecoderCounters() {
        return null;
    }

    public DecoderCounters getAudioDecoderCounters() {
        return null;
    }

    public int getRendererCount() {
        return renderers.length;
    }

    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    /**
     * The volume is only stored and reported to analytics listeners, while the library also
     * applies it to its audio renderers.
     */
    public void setVolume(float audioVolume) {
        if (volume == audioVolume) {
            return;
        }
        volume = audioVolume;
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onVolumeChanged(eventTime(), audioVolume);
        }
    }

    public float getVolume() {
        return volume;
    }

    // Playback.

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        playbackError = null;
        releaseSource();
        handler.removeCallbacks(endOfMedia);
        handler.removeCallbacks(seekDone);
        if (resetPosition) {
            positionMs = 0;
            positionUnset = true;
        } else {
            positionMs = getCurrentPosition();
        }
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        if (resetState) {
            resetTimelineAndTracks();
        }
        this.mediaSource = mediaSource;
        sourcePrepared = true;
        // The player stays BUFFERING until the source reports a non-empty timeline; unlike the
        // library, it never waits for renderers to have data.
        setLoading(true);
        setPlaybackState(STATE_BUFFERING);
        mediaSource.prepareSource(this, true, sourceListener, null);
        handler.removeCallbacks(pollSourceError);
        handler.post(pollSourceError);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public ExoPlaybackException getPlaybackError() {
        return playbackError;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        // For example, positionMs 0 anchored at realtime 10000 and a pause at 13000 bank
        // positionMs 3000, which then stops advancing.
        rebasePosition();
        this.playWhenReady = playWhenReady;
        notifyPlayerStateChanged();
        scheduleEndOfMedia();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // The window index is only range-checked and then ignored, since playback stays in window
        // 0; unlike the library, a negative index is not rejected while the timeline is empty.
        if (!timeline.isEmpty() && (windowIndex < 0 || windowIndex >= timeline.getWindowCount())) {
            throw new IllegalSeekPositionException(timeline, windowIndex, positionMs);
        }
        handler.removeCallbacks(endOfMedia);
        handler.removeCallbacks(seekDone);
        long target = positionMs;
        if (target == C.TIME_UNSET) {
            target = timeline.isEmpty() ? 0 : Math.max(0, currentWindow().getDefaultPositionMs());
        }
        long durationMs = getDuration();
        // The target is clamped for a non-live window, so 90000 on a 60000 ms window becomes
        // 60000, and with playWhenReady set, endOfMedia then moves to ENDED right after seekDone.
        if (durationMs != C.TIME_UNSET && !isCurrentWindowDynamic()) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = Math.max(0, target);
        this.anchorRealtimeMs = SystemClock.elapsedRealtime();
        this.positionUnset = false;
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPositionDiscontinuity(eventTime(), DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            setPlaybackState(STATE_BUFFERING);
            handler.post(seekDone);
        } else {
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        }
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        if (playbackParameters == null) {
            playbackParameters = PlaybackParameters.DEFAULT;
        }
        if (this.playbackParameters.equals(playbackParameters)) {
            return;
        }
        rebasePosition();
        this.playbackParameters = playbackParameters;
        for (Player.EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
        scheduleEndOfMedia();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public void stop(boolean reset) {
        handler.removeCallbacks(endOfMedia);
        handler.removeCallbacks(seekDone);
        rebasePosition();
        playbackError = null;
        releaseSource();
        if (reset) {
            mediaSource = null;
            positionMs = 0;
            positionUnset = true;
            resetTimelineAndTracks();
        }
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        handler.removeCallbacksAndMessages(null);
        rebasePosition();
        releaseSource();
        mediaSource = null;
        isLoading = false;
        playbackState = STATE_IDLE;
        listeners.clear();
        analyticsListeners.clear();
        metadataOutputs.clear();
    }

    // Position and timeline.

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public Object getCurrentManifest() {
        return manifest;
    }

    public TrackGroupArray getCurrentTrackGroups() {
        return trackGroups;
    }

    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelections;
    }

    /**
     * This is always 0 here, as is the window index below, while the library reports what is
     * playing; later windows of a multi-window timeline are never reached.
     */
    @Override
    public int getCurrentPeriodIndex() {
        return 0;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        if (timeline.isEmpty()) {
            return C.TIME_UNSET;
        }
        return currentWindow().getDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            // For example, positionMs 5000 and 2000 ms of realtime since the anchor at speed 1.5
            // give 8000, before the clamp to a non-live duration.
            position += (long) ((SystemClock.elapsedRealtime() - anchorRealtimeMs) * playbackParameters.speed);
        }
        long durationMs = getDuration();
        if (durationMs != C.TIME_UNSET && !isCurrentWindowDynamic()) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    @Override
    public long getBufferedPosition() {
        long position = getCurrentPosition();
        if (playbackState != STATE_READY && playbackState != STATE_ENDED) {
            return position;
        }
        long durationMs = getDuration();
        if (durationMs == C.TIME_UNSET || isCurrentWindowDynamic()) {
            return position;
        }
        // The buffer is faked as the load control's cap ahead of the position, capped at the
        // duration: at 20000 ms of a 60000 ms window with a 50000 ms cap it gives 60000, while the
        // library reports what has loaded.
        return Math.min(durationMs, position + loadControl.getMaxBufferMs());
    }

    @Override
    public boolean isPlayingAd() {
        // This is always false here, while the library reports whether an inserted ad is playing.
        return false;
    }

    // Internals.

    private Timeline.Window currentWindow() {
        return timeline.getWindow(getCurrentWindowIndex(), new Timeline.Window());
    }

    private void rebasePosition() {
        positionMs = getCurrentPosition();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void releaseSource() {
        handler.removeCallbacks(pollSourceError);
        if (mediaSource != null && sourcePrepared) {
            sourcePrepared = false;
            mediaSource.releaseSource(sourceListener);
        }
    }

    private void resetTimelineAndTracks() {
        boolean hadTimeline = !timeline.isEmpty() || manifest != null;
        timeline = Timeline.EMPTY;
        manifest = null;
        if (hadTimeline) {
            for (Player.EventListener listener : listeners) {
                listener.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_RESET);
            }
        }
        if (trackGroups != TrackGroupArray.EMPTY) {
            trackGroups = TrackGroupArray.EMPTY;
            trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
            for (Player.EventListener listener : listeners) {
                listener.onTracksChanged(trackGroups, trackSelections);
            }
        }
    }

    private void handleSourceInfoRefreshed(MediaSource source, Timeline newTimeline, Object newManifest) {
        if (source != mediaSource || !sourcePrepared || released) {
            return;
        }
        boolean firstTimeline = timeline.isEmpty();
        rebasePosition();
        timeline = newTimeline;
        manifest = newManifest;
        if (positionUnset && !newTimeline.isEmpty()) {
            long defaultPositionMs = currentWindow().getDefaultPositionMs();
            positionMs = defaultPositionMs == C.TIME_UNSET ? 0 : defaultPositionMs;
            positionUnset = false;
        }
        int reason = firstTimeline ? TIMELINE_CHANGE_REASON_PREPARED : TIMELINE_CHANGE_REASON_DYNAMIC;
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(newTimeline, newManifest, reason);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onTimelineChanged(eventTime(), reason);
        }
        if (playbackState == STATE_BUFFERING && !newTimeline.isEmpty()) {
            updateTrackSelections();
            setLoading(false);
            anchorRealtimeMs = SystemClock.elapsedRealtime();
            setPlaybackState(STATE_READY);
        }
        scheduleEndOfMedia();
    }

    private void updateTrackSelections() {
        // trackGroups is only ever EMPTY here, so the selector always gets no groups, while the
        // library selects from the prepared media period's groups.
        trackSelections = trackSelector.selectTracks(renderers, trackGroups);
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onTracksChanged(eventTime(), trackGroups, trackSelections);
        }
    }

    private void handleSourceError(IOException error) {
        handler.removeCallbacks(endOfMedia);
        handler.removeCallbacks(seekDone);
        rebasePosition();
        playbackError = ExoPlaybackException.createForSource(error);
        releaseSource();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(playbackError);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlayerError(eventTime(), playbackError);
        }
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    private void scheduleEndOfMedia() {
        handler.removeCallbacks(endOfMedia);
        if (playbackState != STATE_READY || !playWhenReady || timeline.isEmpty() || isCurrentWindowDynamic()) {
            return;
        }
        long durationMs = getDuration();
        if (durationMs == C.TIME_UNSET) {
            return;
        }
        // For example, 30000 ms left of a 60000 ms window at speed 2 is posted 15000 ms ahead.
        long remainingMs = (long) ((durationMs - getCurrentPosition()) / playbackParameters.speed);
        handler.postDelayed(endOfMedia, Math.max(0, remainingMs));
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyPlayerStateChanged();
    }

    private void notifyPlayerStateChanged() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlayerStateChanged(eventTime(), playWhenReady, playbackState);
        }
    }

    private void setLoading(boolean loading) {
        if (isLoading == loading) {
            return;
        }
        isLoading = loading;
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(loading);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onLoadingChanged(eventTime(), loading);
        }
    }

    private AnalyticsListener.EventTime eventTime() {
        long position = getCurrentPosition();
        return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), timeline, getCurrentWindowIndex(), null,
                position, position, Math.max(0, getBufferedPosition() - position));
    }

    /** Forwards renderer events to the registered debug listeners and metadata outputs. */
    private final class ComponentListener implements VideoRendererEventListener, AudioRendererEventListener,
            MetadataOutput {
        @Override
        public void onMetadata(Metadata metadata) {
            for (MetadataOutput output : metadataOutputs) {
                output.onMetadata(metadata);
            }
        }

        @Override
        public void onVideoEnabled(DecoderCounters counters) {
            if (videoDebugListener != null) {
                videoDebugListener.onVideoEnabled(counters);
            }
        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {
            if (videoDebugListener != null) {
                videoDebugListener.onDroppedFrames(count, elapsedMs);
            }
        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            if (videoDebugListener != null) {
                videoDebugListener.onRenderedFirstFrame(surface);
            }
        }

        @Override
        public void onAudioEnabled(DecoderCounters counters) {
            if (audioDebugListener != null) {
                audioDebugListener.onAudioEnabled(counters);
            }
        }
    }
}
