// Stand-in for ExoPlayer 2.9.6 StreamKey: names one stream of a manifest (period, group, track).
package com.google.android.exoplayer2.offline;

public final class StreamKey {
    public final int periodIndex;
    public final int groupIndex;
    public final int trackIndex;

    public StreamKey(int periodIndex, int groupIndex, int trackIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }
}
