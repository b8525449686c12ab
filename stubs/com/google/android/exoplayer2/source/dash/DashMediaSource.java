// Stand-in for ExoPlayer 2.9.6 DashMediaSource: loads and parses the MPD through the data source and makes the
// timeline from it (static: the presentation duration; dynamic: a live window of unknown length).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Loads the manifest once and keeps the chunk source factory without using it. ExoPlayer's
 * DashMediaSource builds a timeline with one period for each MPD Period and reloads a dynamic
 * manifest as its minimum update period demands, where here every Period merges into one period.
 */
public final class DashMediaSource extends BaseMediaSource {

    public static final class Factory {
        private final DashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;
        private ParsingLoadable.Parser<? extends DashManifest> manifestParser;

        public Factory(DataSource.Factory dataSourceFactory) {
            this(new DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory);
        }

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public Factory setManifestParser(ParsingLoadable.Parser<? extends DashManifest> manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, manifestDataSourceFactory,
                    manifestParser != null ? manifestParser : new DashManifestParser(), chunkSourceFactory);
        }

        public DashMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                                                 MediaSourceEventListener eventListener) {
            DashMediaSource source = createMediaSource(manifestUri);
            source.addEventListener(eventHandler, eventListener);
            return source;
        }
    }

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final ParsingLoadable.Parser<? extends DashManifest> manifestParser;
    private final DashChunkSource.Factory chunkSourceFactory;

    private DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                            ParsingLoadable.Parser<? extends DashManifest> manifestParser,
                            DashChunkSource.Factory chunkSourceFactory) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.manifestParser = manifestParser;
        this.chunkSourceFactory = chunkSourceFactory;
    }

    @Deprecated
    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           MediaSourceEventListener eventListener) {
        this(manifestUri, manifestDataSourceFactory, new DashManifestParser(), chunkSourceFactory);
        addEventListener(eventHandler, eventListener);
    }

    @Override
    protected void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource,
                                         TransferListener mediaTransferListener) {
        startLoad(manifestUri, C.DATA_TYPE_MANIFEST, new LoadTask() {
            @Override
            public Object load() throws IOException {
                return ParsingLoadable.load(manifestDataSourceFactory.createDataSource(), manifestParser,
                        manifestUri, C.DATA_TYPE_MANIFEST);
            }
        }, 0);
    }

    @Override
    protected void onLoadCompleted(Object result) {
        DashManifest manifest = (DashManifest) result;
        // A C.TIME_UNSET depth or duration stays C.TIME_UNSET through msToUs, which the next line
        // turns into an unseekable window.
        long durationUs = manifest.dynamic ? C.msToUs(manifest.timeShiftBufferDepthMs) : C.msToUs(manifest.durationMs);
        refreshSourceInfo(new SinglePeriodTimeline(durationUs, durationUs != C.TIME_UNSET, manifest.dynamic), manifest);
    }

    @Override
    protected void releaseSourceInternal() {
    }
}
