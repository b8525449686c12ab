// Stand-in for ExoPlayer 2.9.6 LoadControl: how much media a player buffers.
package com.google.android.exoplayer2;

public interface LoadControl {
    /** Stand-in: the most media, in ms, the player keeps buffered ahead of the playback position. */
    int getMaxBufferMs();
}
