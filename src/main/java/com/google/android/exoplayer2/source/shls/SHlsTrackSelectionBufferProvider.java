package com.google.android.exoplayer2.source.shls;

/**
 * Queried on every update; the preferred buffer also decides which selection gets built.
 */
public interface SHlsTrackSelectionBufferProvider {
    /*
        current - currently buffered duration in seconds
        preferBuff - preferred forward buffer duration in seconds
     */
    float getCurrent();
    float getPreferBuff();
}
