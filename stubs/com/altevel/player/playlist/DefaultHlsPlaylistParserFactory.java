// Stand-in for com.altevel.player.playlist.DefaultHlsPlaylistParserFactory: makes HlsPlaylistParsers that report
// each playlist's lines to one ParserDelegate.
package com.altevel.player.playlist;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

public final class DefaultHlsPlaylistParserFactory implements HlsPlaylistParserFactory {
    private final HlsPlaylistParser.ParserDelegate delegate;

    public DefaultHlsPlaylistParserFactory() {
        this(null);
    }

    public DefaultHlsPlaylistParserFactory(HlsPlaylistParser.ParserDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        return new HlsPlaylistParser(delegate);
    }

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMasterPlaylist masterPlaylist) {
        // The masterPlaylist argument is ignored here, unlike in ExoPlayer's factory, which hands
        // it to the parser.
        return new HlsPlaylistParser(delegate);
    }
}
