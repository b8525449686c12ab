// Stand-in for com.altevel.player.PlaybackSession (the app's fork of ExoPlayer's HLS module; not served by any
// registry): the HLS playback a playlist tracker serves. Only named by PlaylistTracker, which uses no member.
package com.altevel.player;

public interface PlaybackSession {
}
