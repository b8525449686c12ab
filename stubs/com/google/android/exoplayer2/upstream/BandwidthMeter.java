// Stand-in for ExoPlayer 2.9.6 BandwidthMeter: gives an estimate of the available bandwidth.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    long getBitrateEstimate();

    TransferListener getTransferListener();
}
