// Stand-in for ExoPlayer 2.9.6 SsManifest: a parsed SmoothStreaming manifest (its timing only).
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

public class SsManifest {
    public final boolean isLive;
    public final long durationUs;
    public final long dvrWindowLengthUs;

    public SsManifest(boolean isLive, long durationUs, long dvrWindowLengthUs) {
        this.isLive = isLive;
        this.durationUs = durationUs;
        this.dvrWindowLengthUs = dvrWindowLengthUs;
    }
}
