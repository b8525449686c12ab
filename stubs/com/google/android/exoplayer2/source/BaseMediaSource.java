// Stand-in for ExoPlayer 2.9.6 BaseMediaSource: keeps the source-info listeners and event listeners of a source.
// Stand-in helper (not in ExoPlayer): startLoad() runs one manifest/media load on a background thread and
// hands its result to onLoadCompleted() on the player's thread; a failed load is kept and thrown from
// maybeThrowSourceInfoRefreshError(), which the player polls while it prepares (as ExoPlayer does).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaSource implements MediaSource {

    /** Stand-in helper: one blocking load, run off the player's thread. */
    protected interface LoadTask {
        Object load() throws IOException;
    }

    /**
     * Stand-in helper: a SourceInfoRefreshListener that also implements this is told at once when a load
     * fails, so it need not wait for its next maybeThrowSourceInfoRefreshError() poll.
     */
    public interface LoadErrorListener {
        void onSourceLoadError(MediaSource source);
    }

    private static final class ListenerAndHandler {
        final Handler handler;
        final MediaSourceEventListener listener;

        ListenerAndHandler(Handler handler, MediaSourceEventListener listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }

    private final ArrayList<SourceInfoRefreshListener> sourceInfoListeners = new ArrayList<>(1);
    private final CopyOnWriteArrayList<ListenerAndHandler> eventListeners = new CopyOnWriteArrayList<>();
    private ExoPlayer player;
    private Timeline timeline;
    private Object manifest;
    private Handler playerHandler;
    /**
     * releaseSource bumps this and startLoad captures it; its start and result callbacks return
     * early once it has changed, so work from a released preparation never dispatches events or
     * reaches onLoadCompleted, even from a loader thread that was already running.
     */
    private volatile int loadGeneration;
    private IOException sourceInfoRefreshError;

    protected abstract void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource,
                                                  TransferListener mediaTransferListener);

    protected abstract void releaseSourceInternal();

    protected final void refreshSourceInfo(Timeline timeline, Object manifest) {
        this.timeline = timeline;
        this.manifest = manifest;
        for (SourceInfoRefreshListener listener : new ArrayList<>(sourceInfoListeners)) {
            listener.onSourceInfoRefreshed(this, timeline, manifest);
        }
    }

    @Override
    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        // A null handler or listener is dropped silently here, unlike ExoPlayer, whose event
        // dispatcher rejects it with IllegalArgumentException.
        if (handler != null && eventListener != null) {
            eventListeners.add(new ListenerAndHandler(handler, eventListener));
        }
    }

    @Override
    public final void removeEventListener(MediaSourceEventListener eventListener) {
        for (ListenerAndHandler entry : eventListeners) {
            if (entry.listener == eventListener) {
                eventListeners.remove(entry);
            }
        }
    }

    @Override
    public final void prepareSource(ExoPlayer player, boolean isTopLevelSource, SourceInfoRefreshListener listener,
                                    TransferListener mediaTransferListener) {
        if (this.player != null && this.player != player) {
            throw new IllegalArgumentException("The source is already prepared by another player");
        }
        sourceInfoListeners.add(listener);
        if (this.player == null) {
            this.player = player;
            Looper looper = Looper.myLooper();
            playerHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
            sourceInfoRefreshError = null;
            prepareSourceInternal(player, isTopLevelSource, mediaTransferListener);
        } else if (timeline != null) {
            listener.onSourceInfoRefreshed(this, timeline, manifest);
        }
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (sourceInfoRefreshError != null) {
            throw sourceInfoRefreshError;
        }
    }

    @Override
    public final void releaseSource(SourceInfoRefreshListener listener) {
        sourceInfoListeners.remove(listener);
        if (sourceInfoListeners.isEmpty()) {
            loadGeneration++;
            if (playerHandler != null) {
                playerHandler.removeCallbacksAndMessages(null);
            }
            player = null;
            timeline = null;
            manifest = null;
            sourceInfoRefreshError = null;
            releaseSourceInternal();
        }
    }

    /**
     * Stand-in helper: runs task on a background thread after delayMs; its result reaches
     * onLoadCompleted on the player's thread, its IOException is kept for the player.
     */
    protected final void startLoad(final Uri uri, final int dataType, final LoadTask task, long delayMs) {
        // playerHandler is set only by prepareSource, so startLoad needs the source to be
        // prepared; with delayMs of 0 or less the start runs at once on the caller's thread,
        // otherwise it is queued on the player's thread.
        final int generation = loadGeneration;
        final Handler handler = playerHandler;
        Runnable start = new Runnable() {
            @Override
            public void run() {
                if (generation != loadGeneration) {
                    return;
                }
                final long startMs = SystemClock.elapsedRealtime();
                dispatchLoadStarted(uri, dataType, startMs);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Object result = null;
                        IOException error = null;
                        try {
                            result = task.load();
                        } catch (IOException e) {
                            error = e;
                        } catch (RuntimeException e) {
                            // Runtime failures of the task are wrapped as IOException, so they too
                            // are kept for maybeThrowSourceInfoRefreshError instead of ending the
                            // loader thread.
                            error = new IOException(e);
                        }
                        final Object loaded = result;
                        final IOException failure = error;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != loadGeneration) {
                                    return;
                                }
                                long nowMs = SystemClock.elapsedRealtime();
                                if (failure != null) {
                                    sourceInfoRefreshError = failure;
                                    dispatchLoadError(uri, dataType, nowMs, nowMs - startMs, failure);
                                    notifyLoadError();
                                } else {
                                    dispatchLoadCompleted(uri, dataType, nowMs, nowMs - startMs);
                                    onLoadCompleted(loaded);
                                }
                            }
                        });
                    }
                }, "ExoPlayer:Loader");
                thread.setDaemon(true);
                thread.start();
            }
        };
        if (delayMs > 0) {
            handler.postDelayed(start, delayMs);
        } else {
            start.run();
        }
    }

    /** Stand-in helper: tells the listeners that implement LoadErrorListener that a load failed. */
    protected final void notifyLoadError() {
        for (SourceInfoRefreshListener listener : new ArrayList<>(sourceInfoListeners)) {
            if (listener instanceof LoadErrorListener) {
                ((LoadErrorListener) listener).onSourceLoadError(this);
            }
        }
    }

    /** Stand-in helper: receives the result of startLoad on the player's thread. */
    protected void onLoadCompleted(Object result) {
    }

    private MediaSourceEventListener.LoadEventInfo loadEventInfo(Uri uri, long nowMs, long durationMs) {
        // Bytes loaded are always reported as C.LENGTH_UNSET and response headers as null in this
        // stub, whereas ExoPlayer's loaders report the bytes actually loaded.
        return new MediaSourceEventListener.LoadEventInfo(new DataSpec(uri), uri, null, nowMs, durationMs, C.LENGTH_UNSET);
    }

    private static MediaSourceEventListener.MediaLoadData mediaLoadData(int dataType) {
        return new MediaSourceEventListener.MediaLoadData(dataType, C.TRACK_TYPE_UNKNOWN, null, 0, null,
                C.TIME_UNSET, C.TIME_UNSET);
    }

    private void dispatchLoadStarted(Uri uri, int dataType, long nowMs) {
        final MediaSourceEventListener.LoadEventInfo info = loadEventInfo(uri, nowMs, 0);
        final MediaSourceEventListener.MediaLoadData data = mediaLoadData(dataType);
        for (final ListenerAndHandler entry : eventListeners) {
            entry.handler.post(new Runnable() {
                @Override
                public void run() {
                    entry.listener.onLoadStarted(0, null, info, data);
                }
            });
        }
    }

    private void dispatchLoadCompleted(Uri uri, int dataType, long nowMs, long durationMs) {
        final MediaSourceEventListener.LoadEventInfo info = loadEventInfo(uri, nowMs, durationMs);
        final MediaSourceEventListener.MediaLoadData data = mediaLoadData(dataType);
        for (final ListenerAndHandler entry : eventListeners) {
            entry.handler.post(new Runnable() {
                @Override
                public void run() {
                    entry.listener.onLoadCompleted(0, null, info, data);
                }
            });
        }
    }

    private void dispatchLoadError(Uri uri, int dataType, long nowMs, long durationMs, final IOException error) {
        final MediaSourceEventListener.LoadEventInfo info = loadEventInfo(uri, nowMs, durationMs);
        final MediaSourceEventListener.MediaLoadData data = mediaLoadData(dataType);
        for (final ListenerAndHandler entry : eventListeners) {
            entry.handler.post(new Runnable() {
                @Override
                public void run() {
                    entry.listener.onLoadError(0, null, info, data, error, false);
                }
            });
        }
    }
}
