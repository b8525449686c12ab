// Stand-in for ExoPlayer 2.9.6 FixedTrackSelection: always the first track given.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Always reports index 0, reason 0 and null data, which the library lets callers choose.
 */
public final class FixedTrackSelection extends BaseTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }

        @Override
        public FixedTrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks) {
            return new FixedTrackSelection(group, tracks[0]);
        }
    }

    public FixedTrackSelection(TrackGroup group, int track) {
        super(group, track);
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public int getSelectionReason() {
        return 0;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }
}
