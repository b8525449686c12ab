// Stand-in for ExoPlayer 2.9.6 SsChunkSource: supplies the media chunks of a SmoothStreaming stream.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {
    interface Factory {
    }
}
