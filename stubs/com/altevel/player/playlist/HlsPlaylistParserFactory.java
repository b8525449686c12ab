// Stand-in for com.altevel.player.playlist.HlsPlaylistParserFactory (fork of ExoPlayer's): makes playlist parsers.
package com.altevel.player.playlist;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

public interface HlsPlaylistParserFactory {
    ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser();

    ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMasterPlaylist masterPlaylist);
}
