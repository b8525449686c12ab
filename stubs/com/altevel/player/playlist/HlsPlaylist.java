// Stand-in for com.altevel.player.playlist.HlsPlaylist (fork of ExoPlayer's HlsPlaylist): a parsed playlist.
package com.altevel.player.playlist;

public abstract class HlsPlaylist {
    public final String baseUri;

    protected HlsPlaylist(String baseUri) {
        this.baseUri = baseUri;
    }
}
