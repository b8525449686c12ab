package com.talribex.sctv.tv;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.g_2;

/**
 * Pairs a DefaultTrackSelector with the factory it was built with; both are fixed once
 * constructed.
 */
public class TrackSelectorHolder {

    private final g_2.a_2 factory;
    private final DefaultTrackSelector trackSelector;

    public TrackSelectorHolder(DefaultTrackSelector trackSelector, g_2.a_2 factory) {
        this.trackSelector = trackSelector;
        this.factory = factory;
    }

    private static final g_2.a_2 primaryFactory = new com.google.android.exoplayer2.trackselection.c_2.a_2();
    private static final g_2.a_2 secondaryFactory = new com.google.android.exoplayer2.trackselection.e_2.a_2();

}
