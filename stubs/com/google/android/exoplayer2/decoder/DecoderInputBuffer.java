// Stand-in for ExoPlayer 2.9.6 DecoderInputBuffer: one sample's data handed to a decoder.
package com.google.android.exoplayer2.decoder;

import java.nio.ByteBuffer;

public class DecoderInputBuffer {
    public ByteBuffer data;
    public long timeUs;

    public DecoderInputBuffer() {
    }
}
