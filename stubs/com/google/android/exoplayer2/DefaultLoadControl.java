// Stand-in for ExoPlayer 2.9.6 DefaultLoadControl: the default buffer sizes.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    public static final int DEFAULT_MIN_BUFFER_MS = 15000;
    public static final int DEFAULT_MAX_BUFFER_MS = 50000;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    /**
     * Only this cap is read here, while the library's DefaultLoadControl also decides when loading
     * and playback start.
     */
    private final int maxBufferMs;

    public DefaultLoadControl() {
        this.maxBufferMs = DEFAULT_MAX_BUFFER_MS;
    }

    @Override
    public int getMaxBufferMs() {
        return maxBufferMs;
    }
}
