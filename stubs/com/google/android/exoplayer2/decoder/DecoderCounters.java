// Stand-in for ExoPlayer 2.9.6 DecoderCounters: counts of a decoder's work.
package com.google.android.exoplayer2.decoder;

/**
 * Unlike ExoPlayer's class, this stub has no merge method.
 */
public final class DecoderCounters {
    public int decoderInitCount;
    public int decoderReleaseCount;
    public int inputBufferCount;
    public int skippedInputBufferCount;
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedBufferCount;
    public int maxConsecutiveDroppedBufferCount;
    public int droppedToKeyframeCount;

    public synchronized void ensureUpdated() {
    }
}
