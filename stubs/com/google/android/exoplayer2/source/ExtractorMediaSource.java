// Stand-in for ExoPlayer 2.9.6 ExtractorMediaSource: a progressive media file. The stand-in opens the file
// through the data source (so a missing file or an HTTP error fails the player as in ExoPlayer) and, since it
// parses no media, gives the window a fixed duration of DEFAULT_DURATION_MS.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Never consults the stored extractors factory, including the DefaultExtractorsFactory default,
 * and reports its only timeline after opening the file succeeds. ExoPlayer's ExtractorMediaSource
 * instead reports a timeline of unset duration as soon as it is prepared, then parses the stream
 * with the extractors.
 */
public final class ExtractorMediaSource extends BaseMediaSource {

    /** Deprecated in 2.9: use MediaSourceEventListener. */
    @Deprecated
    public interface EventListener {
        void onLoadError(IOException error);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private ExtractorsFactory extractorsFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            this.extractorsFactory = extractorsFactory;
            return this;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory,
                    extractorsFactory != null ? extractorsFactory : new DefaultExtractorsFactory());
        }

        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler, MediaSourceEventListener eventListener) {
            ExtractorMediaSource source = createMediaSource(uri);
            source.addEventListener(eventHandler, eventListener);
            return source;
        }
    }

    /** Stand-in: the duration given to any progressive file, whose media is not parsed. */
    public static final long DEFAULT_DURATION_MS = 60000;

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final ExtractorsFactory extractorsFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    @Deprecated
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, final EventListener eventListener) {
        this(uri, dataSourceFactory, extractorsFactory);
        if (eventListener != null && eventHandler != null) {
            if (eventListener instanceof MediaSourceEventListener) {
                addEventListener(eventHandler, (MediaSourceEventListener) eventListener);
            } else {
                addEventListener(eventHandler, new MediaSourceEventListener() {
                    @Override
                    public void onLoadError(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                        eventListener.onLoadError(error);
                    }
                });
            }
        }
    }

    @Override
    protected void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource,
                                         final TransferListener mediaTransferListener) {
        startLoad(uri, C.DATA_TYPE_MEDIA, new LoadTask() {
            @Override
            public Object load() throws IOException {
                DataSource dataSource = dataSourceFactory.createDataSource();
                if (mediaTransferListener != null) {
                    dataSource.addTransferListener(mediaTransferListener);
                }
                try {
                    return dataSource.open(new DataSpec(uri));
                } finally {
                    dataSource.close();
                }
            }
        }, 0);
    }

    @Override
    protected void onLoadCompleted(Object result) {
        // The duration is fixed and the window always seekable, whereas ExoPlayer takes both from
        // the seek map that the extractor finds in the stream.
        refreshSourceInfo(new SinglePeriodTimeline(C.msToUs(DEFAULT_DURATION_MS), true, false), null);
    }

    @Override
    protected void releaseSourceInternal() {
    }
}
