// Stand-in for ExoPlayer 2.9.6 MetadataDecoder: decodes one metadata sample.
package com.google.android.exoplayer2.metadata;

public interface MetadataDecoder {
    Metadata decode(MetadataInputBuffer inputBuffer);
}
