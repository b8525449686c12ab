// Stand-in for ExoPlayer 2.9.6 Renderer: renders media of one track type (the stand-in renders nothing).
package com.google.android.exoplayer2;

public interface Renderer {
    int getTrackType();
}
