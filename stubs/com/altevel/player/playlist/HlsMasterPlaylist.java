// Stand-in for com.altevel.player.playlist.HlsMasterPlaylist (fork of ExoPlayer's HlsMasterPlaylist): the variant
// streams of a master playlist.
package com.altevel.player.playlist;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

    public static final class Variant {
        public final String url;
        public final int bandwidth;

        public Variant(String url, int bandwidth) {
            this.url = url;
            this.bandwidth = bandwidth;
        }
    }

    public final List<Variant> variants;

    public HlsMasterPlaylist(String baseUri, List<Variant> variants) {
        super(baseUri);
        this.variants = variants;
    }
}
