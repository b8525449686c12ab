// Stand-in for ExoPlayer 2.9.6 DashChunkSource: supplies the media chunks of a DASH representation.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {
    interface Factory {
    }
}
