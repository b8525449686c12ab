// Stand-in for ExoPlayer 2.9.6 MetadataOutput: receives decoded metadata.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
