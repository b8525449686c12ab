// Stand-in for ExoPlayer 2.9.6 RandomTrackSelection: a track chosen at random (once, when made).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.Random;

public final class RandomTrackSelection extends BaseTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        private final Random random = new Random();

        public Factory() {
        }

        @Override
        public RandomTrackSelection createTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int... tracks) {
            return new RandomTrackSelection(group, tracks, random);
        }
    }

    private final int selectedIndex;

    public RandomTrackSelection(TrackGroup group, int[] tracks, Random random) {
        super(group, tracks);
        // Picked once; ExoPlayer re-picks in updateSelectedTrack.
        this.selectedIndex = random.nextInt(length);
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getSelectionReason() {
        // ExoPlayer returns C.SELECTION_REASON_ADAPTIVE, not 0.
        return 0;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }
}
