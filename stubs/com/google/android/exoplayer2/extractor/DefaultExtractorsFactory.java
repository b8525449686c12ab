// Stand-in for ExoPlayer 2.9.6 DefaultExtractorsFactory: the default container extractors (none in the stand-in).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
