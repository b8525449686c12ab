// Stand-in for ExoPlayer 2.9.6 AdaptiveTrackSelection: selects the highest-bitrate track that fits in a fraction
// of the estimated bandwidth.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Picks anew on each call the highest-bitrate track within the estimate times the fraction; with
 * no meter or no estimate it takes the lowest-bitrate track, where the library assumes a default
 * initial bitrate.
 */
public class AdaptiveTrackSelection extends BaseTrackSelection {
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;
        private final float bandwidthFraction;

        public Factory() {
            this(null, DEFAULT_BANDWIDTH_FRACTION);
        }

        @Deprecated
        public Factory(BandwidthMeter bandwidthMeter) {
            this(bandwidthMeter, DEFAULT_BANDWIDTH_FRACTION);
        }

        private Factory(BandwidthMeter bandwidthMeter, float bandwidthFraction) {
            this.bandwidthMeter = bandwidthMeter;
            this.bandwidthFraction = bandwidthFraction;
        }

        @Override
        public AdaptiveTrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks) {
            BandwidthMeter meter = this.bandwidthMeter != null ? this.bandwidthMeter : bandwidthMeter;
            return new AdaptiveTrackSelection(group, tracks, meter, bandwidthFraction);
        }
    }

    private final BandwidthMeter bandwidthMeter;
    private final float bandwidthFraction;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter, float bandwidthFraction) {
        super(group, tracks);
        this.bandwidthMeter = bandwidthMeter;
        this.bandwidthFraction = bandwidthFraction;
    }

    @Override
    public int getSelectedIndex() {
        if (bandwidthMeter == null || bandwidthMeter.getBitrateEstimate() == BandwidthMeter.NO_ESTIMATE) {
            return length - 1;
        }
        long effectiveBitrate = (long) (bandwidthMeter.getBitrateEstimate() * bandwidthFraction);
        for (int i = 0; i < length; i++) {
            Format format = getFormat(i);
            if (format.bitrate <= effectiveBitrate) {
                return i;
            }
        }
        return length - 1;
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
