// Stand-in for com.altevel.player.playlist.HlsMediaPlaylist (fork of ExoPlayer's HlsMediaPlaylist): the segments of
// a media playlist and its timing.
package com.altevel.player.playlist;

import java.util.List;

public final class HlsMediaPlaylist extends HlsPlaylist {

    /**
     * A segment holds only its URL and duration. ExoPlayer's Segment also carries its start time,
     * encryption key and byte range.
     */
    public static final class Segment {
        public final String url;
        public final long durationUs;

        public Segment(String url, long durationUs) {
            this.url = url;
            this.durationUs = durationUs;
        }
    }

    public final long mediaSequence;
    public final long targetDurationUs;
    public final boolean hasEndTag;
    public final List<Segment> segments;
    public final long durationUs;

    public HlsMediaPlaylist(String baseUri, long mediaSequence, long targetDurationUs, boolean hasEndTag,
                            List<Segment> segments) {
        super(baseUri);
        this.mediaSequence = mediaSequence;
        this.targetDurationUs = targetDurationUs;
        this.hasEndTag = hasEndTag;
        this.segments = segments;
        long total = 0;
        for (Segment segment : segments) {
            total += segment.durationUs;
        }
        this.durationUs = total;
    }
}
