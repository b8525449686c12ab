package com.altevel.player.playlist;

import java.io.IOException;

import com.altevel.player.PlaybackSession;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Manages playlists associated with {@link com.altevel.player.PlaybackSession}.
 */
public interface PlaylistTracker {

    /**
     * Factory for {@link PlaylistTracker} instances.
     */
    interface PlaylistTrackerFactory {

        /**
         * Builds one tracker for the given session, using the given data source factory and
         * playlist parser factory.
         */
        PlaylistTracker createTracker(PlaybackSession session,
                                      DataSource.Factory dataSourceFactory,
                                      HlsPlaylistParserFactory playlistParserFactory);
    }

    /**
     * Listener for changes to the playlists.
     */
    interface PlaylistListener {

        /**
         * Called when the playlists change.
         */
        void onPlaylistsChanged();

        /**
         * Called to exclude a playlist variant.
         *
         * @param url               The playlist variant.
         * @param blacklistDuration The duration for which the playlist should be excluded.
         * @return Whether the playlist was excluded.
         */
        boolean excludePlaylist(HlsMasterPlaylist.Variant url, long blacklistDuration);

    }

    /**
     * Listener for refreshes of the primary playlist.
     */
    interface PrimaryPlaylistListener {

        /**
         * Receives the media playlist of the primary variant each time it is refreshed.
         */
        void onPrimaryPlaylistRefreshed(HlsMediaPlaylist media);

    }

    /**
     * Exception thrown when a {@link PlaylistTracker} fails to parse a playlist.
     */
    final class PlaylistParseException extends IOException {

        public PlaylistParseException(String s) {
            super(s);
        }

    }

    /**
     * Exception thrown when a {@link PlaylistTracker} fails to load a playlist.
     */
    final class PlaylistLoadException extends IOException {

        public PlaylistLoadException(String s) {
            super(s);
        }

    }
}
