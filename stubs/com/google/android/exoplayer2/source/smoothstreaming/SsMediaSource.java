// Stand-in for ExoPlayer 2.9.6 SsMediaSource: loads and parses the SmoothStreaming manifest through the data
// source and makes the timeline from its duration (live: the DVR window).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Loads the manifest once and publishes a single-period timeline sized by the DVR window when
 * live; unlike the library class, it never reloads live manifests and never uses the chunk source
 * factory to build periods.
 */
public final class SsMediaSource extends BaseMediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final SsChunkSource.Factory chunkSourceFactory;

    @Deprecated
    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                         SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                         MediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
        addEventListener(eventHandler, eventListener);
    }

    @Override
    protected void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource,
                                         TransferListener mediaTransferListener) {
        startLoad(manifestUri, C.DATA_TYPE_MANIFEST, new LoadTask() {
            @Override
            public Object load() throws IOException {
                return ParsingLoadable.load(manifestDataSourceFactory.createDataSource(), new SsManifestParser(),
                        manifestUri, C.DATA_TYPE_MANIFEST);
            }
        }, 0);
    }

    @Override
    protected void onLoadCompleted(Object result) {
        SsManifest manifest = (SsManifest) result;
        long durationUs = manifest.isLive ? manifest.dvrWindowLengthUs : manifest.durationUs;
        refreshSourceInfo(new SinglePeriodTimeline(durationUs, durationUs != C.TIME_UNSET, manifest.isLive), manifest);
    }

    @Override
    protected void releaseSourceInternal() {
    }
}
