/*
 * Builds an SHlsTrackSelection for each group. Each one gets this factory's preferred buffer,
 * converted from ms to seconds, and the provider passed to setBufferProvider; the provider must be
 * set before those selections update, since they call it unchecked.
 */
package com.google.android.exoplayer2.source.shls;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class SHlsTrackSelectionFactory implements TrackSelection.Factory {
    float mPreferBuff;
    SHlsTrackSelectionBufferProvider mBufferProvider;

    public SHlsTrackSelectionFactory() {
        // The default is 10000 ms, a 10 s preference.
        this(10000.0f);
    }

    @Override
    public TrackSelection createTrackSelection(TrackGroup group, BandwidthMeter meter, int... tracks) {
        TrackSelection trackSelection = new SHlsTrackSelection(mPreferBuff, mBufferProvider, group, meter,tracks);
        return trackSelection;
    }

    public void setBufferProvider(SHlsTrackSelectionBufferProvider provider) {
        mBufferProvider = provider;
    }

    public SHlsTrackSelectionFactory(float preferredForwardBufferDuration) {
        mPreferBuff = preferredForwardBufferDuration / 1000.0f;
    }
}
