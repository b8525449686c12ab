// Stand-in for ExoPlayer 2.9.6 ExtractorsFactory: gives the container extractors a progressive source tries
// (the stand-in parses no media, so it has no extractors to give).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
