// Stand-in for ExoPlayer 2.9.6 DefaultDashChunkSource: the default DASH chunk source (the stand-in player loads
// no media chunks; the factory keeps its data source factory).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultDashChunkSource implements DashChunkSource {

    public static final class Factory implements DashChunkSource.Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
