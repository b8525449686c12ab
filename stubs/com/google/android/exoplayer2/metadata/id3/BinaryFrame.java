// Stand-in for ExoPlayer 2.9.6 BinaryFrame: an ID3 frame kept as its id and raw bytes.
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

public final class BinaryFrame implements Metadata.Entry {
    public final String id;
    public final byte[] data;

    public BinaryFrame(String id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public String toString() {
        return id + ": " + data.length + " bytes";
    }
}
