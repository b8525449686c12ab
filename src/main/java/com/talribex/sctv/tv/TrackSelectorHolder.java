/*
 * Pairs an ExoPlayer DefaultTrackSelector with the TrackSelection.Factory given at construction,
 * both held in private final fields.
 */
package com.talribex.sctv.tv;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

public class TrackSelectorHolder {

    private final TrackSelection.Factory factory;
    private final DefaultTrackSelector trackSelector;

    public TrackSelectorHolder(DefaultTrackSelector trackSelector, TrackSelection.Factory factory) {
        this.trackSelector = trackSelector;
        this.factory = factory;
    }

    /**
     * Shared static factories: FixedTrackSelection selects a single track, and
     * RandomTrackSelection picks tracks at random from a group.
     */
    private static final TrackSelection.Factory primaryFactory = new com.google.android.exoplayer2.trackselection.FixedTrackSelection.Factory();
    private static final TrackSelection.Factory secondaryFactory = new com.google.android.exoplayer2.trackselection.RandomTrackSelection.Factory();

}
