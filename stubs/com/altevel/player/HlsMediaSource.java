// Stand-in for com.altevel.player.HlsMediaSource (the app's fork of ExoPlayer's HlsMediaSource; not served by any
// registry). Loads the playlist through the data source with the factory's parser (a master playlist: its first
// variant's media playlist), and makes the timeline from the segments' #EXTINF total. A playlist without
// #EXT-X-ENDLIST is live: its window is the segments' total, playback starts three target durations before its
// end, and the media playlist is reloaded every target duration (each reload passes the parser delegate again).
package com.altevel.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.altevel.player.playlist.DefaultHlsPlaylistParserFactory;
import com.altevel.player.playlist.HlsMasterPlaylist;
import com.altevel.player.playlist.HlsMediaPlaylist;
import com.altevel.player.playlist.HlsPlaylist;
import com.altevel.player.playlist.HlsPlaylistParserFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;

/**
 * Only the first variant of a master playlist is ever loaded. ExoPlayer's HlsMediaSource, by
 * contrast, can switch among all the variants as bandwidth changes.
 */
public final class HlsMediaSource extends BaseMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private HlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setPlaylistParserFactory(HlsPlaylistParserFactory playlistParserFactory) {
            this.playlistParserFactory = playlistParserFactory;
            return this;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri) {
            return new HlsMediaSource(playlistUri, dataSourceFactory, playlistParserFactory);
        }

        public HlsMediaSource createMediaSource(Uri playlistUri, Handler eventHandler,
                                                MediaSourceEventListener eventListener) {
            HlsMediaSource source = createMediaSource(playlistUri);
            source.addEventListener(eventHandler, eventListener);
            return source;
        }
    }

    private final Uri playlistUri;
    private final DataSource.Factory dataSourceFactory;
    private final HlsPlaylistParserFactory playlistParserFactory;
    private Context context;
    private volatile HlsMasterPlaylist masterPlaylist;
    private volatile Uri mediaPlaylistUri;

    private HlsMediaSource(Uri playlistUri, DataSource.Factory dataSourceFactory,
                           HlsPlaylistParserFactory playlistParserFactory) {
        this.playlistUri = playlistUri;
        this.dataSourceFactory = dataSourceFactory;
        this.playlistParserFactory = playlistParserFactory;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource,
                                         TransferListener mediaTransferListener) {
        masterPlaylist = null;
        mediaPlaylistUri = null;
        loadPlaylist(0);
    }

    private void loadPlaylist(long delayMs) {
        startLoad(mediaPlaylistUri != null ? mediaPlaylistUri : playlistUri, C.DATA_TYPE_MANIFEST, new LoadTask() {
            @Override
            public Object load() throws IOException {
                if (mediaPlaylistUri != null) {
                    return loadOne(mediaPlaylistUri, playlistParserFactory.createPlaylistParser(masterPlaylist));
                }
                HlsPlaylist playlist = loadOne(playlistUri, playlistParserFactory.createPlaylistParser());
                if (playlist instanceof HlsMasterPlaylist) {
                    HlsMasterPlaylist master = (HlsMasterPlaylist) playlist;
                    if (master.variants.isEmpty()) {
                        throw new ParserException("Master playlist without variants: " + playlistUri);
                    }
                    masterPlaylist = master;
                    Uri variantUri = Uri.parse(master.variants.get(0).url);
                    playlist = loadOne(variantUri, playlistParserFactory.createPlaylistParser(master));
                    mediaPlaylistUri = variantUri;
                } else {
                    mediaPlaylistUri = playlistUri;
                }
                if (!(playlist instanceof HlsMediaPlaylist)) {
                    throw new ParserException("Not a media playlist: " + mediaPlaylistUri);
                }
                return playlist;
            }
        }, delayMs);
    }

    private HlsPlaylist loadOne(Uri uri, ParsingLoadable.Parser<HlsPlaylist> parser) throws IOException {
        return ParsingLoadable.load(dataSourceFactory.createDataSource(), parser, uri, C.DATA_TYPE_MANIFEST);
    }

    @Override
    protected void onLoadCompleted(Object result) {
        HlsMediaPlaylist playlist = (HlsMediaPlaylist) result;
        if (playlist.hasEndTag) {
            refreshSourceInfo(new SinglePeriodTimeline(playlist.durationUs, true, false), playlist);
            return;
        }
        long targetDurationUs = playlist.targetDurationUs != C.TIME_UNSET ? playlist.targetDurationUs : 0;
        long defaultPositionUs = Math.max(0, playlist.durationUs - 3 * targetDurationUs);
        refreshSourceInfo(new SinglePeriodTimeline(playlist.durationUs, playlist.durationUs, 0, defaultPositionUs,
                true, true, null), playlist);
        // The playlist is reloaded every target duration, or every 2 s when it has none, whether
        // or not the last reload changed it. ExoPlayer's playlist tracker waits only half a target
        // duration after an unchanged reload.
        long reloadMs = targetDurationUs > 0 ? targetDurationUs / 1000 : 2000;
        loadPlaylist(reloadMs);
    }

    @Override
    protected void releaseSourceInternal() {
        masterPlaylist = null;
        mediaPlaylistUri = null;
    }
}
