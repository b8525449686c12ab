// Stand-in for ExoPlayer 2.9.6 MetadataInputBuffer: a metadata sample handed to a MetadataDecoder.
package com.google.android.exoplayer2.metadata;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

public final class MetadataInputBuffer extends DecoderInputBuffer {
    public long subsampleOffsetUs;
}
