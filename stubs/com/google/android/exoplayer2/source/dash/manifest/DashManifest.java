// Stand-in for ExoPlayer 2.9.6 DashManifest: a parsed MPD (the stand-in keeps its timing and its periods'
// durations; it models no adaptation sets).
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.offline.FilterableManifest;
import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

public class DashManifest implements FilterableManifest<DashManifest> {
    public final long availabilityStartTimeMs;
    public final long durationMs;
    public final long minBufferTimeMs;
    public final boolean dynamic;
    public final long minUpdatePeriodMs;
    public final long timeShiftBufferDepthMs;
    private final List<Long> periodDurationsMs;

    public DashManifest(long availabilityStartTimeMs, long durationMs, long minBufferTimeMs, boolean dynamic,
                        long minUpdatePeriodMs, long timeShiftBufferDepthMs, List<Long> periodDurationsMs) {
        this.availabilityStartTimeMs = availabilityStartTimeMs;
        this.durationMs = durationMs;
        this.minBufferTimeMs = minBufferTimeMs;
        this.dynamic = dynamic;
        this.minUpdatePeriodMs = minUpdatePeriodMs;
        this.timeShiftBufferDepthMs = timeShiftBufferDepthMs;
        this.periodDurationsMs = periodDurationsMs;
    }

    public final int getPeriodCount() {
        return periodDurationsMs.size();
    }

    public final long getPeriodDurationMs(int index) {
        if (index == periodDurationsMs.size() - 1 && periodDurationsMs.get(index) == C.TIME_UNSET) {
            return durationMs;
        }
        return periodDurationsMs.get(index);
    }

    @Override
    public DashManifest copy(List<StreamKey> streamKeys) {
        // No adaptation sets are modelled, so every stream selection keeps the whole manifest.
        return this;
    }
}
