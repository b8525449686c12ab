// Stand-in for ExoPlayer 2.9.6 DefaultSsChunkSource: the default SmoothStreaming chunk source (the stand-in
// player loads no media chunks; the factory keeps its data source factory).
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultSsChunkSource implements SsChunkSource {

    public static final class Factory implements SsChunkSource.Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
