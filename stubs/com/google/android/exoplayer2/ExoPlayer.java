// Stand-in for ExoPlayer 2.9.6 ExoPlayer: a Player that is prepared with a MediaSource.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    /** Deprecated in 2.9: use Player.EventListener. */
    @Deprecated
    interface EventListener extends Player.EventListener {
    }

    void prepare(MediaSource mediaSource);

    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
