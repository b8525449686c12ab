// Stand-in for com.altevel.player.playlist.HlsPlaylistParser (the app's fork of ExoPlayer's HlsPlaylistParser with
// a parse hook; not served by any registry). Parses master and media playlists; for a media playlist it tells the
// ParserDelegate where parsing begins and ends (with the playlist's media sequence and key URI, read first),
// offers every tag line to isCustomTag (a custom tag is left to the delegate), hands every line to processLine,
// and after each segment asks hasNewSegment/newSegment for a segment of the delegate's own.
package com.altevel.player.playlist;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements ParsingLoadable.Parser<HlsPlaylist> {

    public interface ParserDelegate {
        void processLine(String line, PlaylistInfo playlistInfo);

        void onEndParser(String line, PlaylistInfo playlistInfo);

        boolean isCustomTag(String line, PlaylistInfo playlistInfo);

        SegmentInfo newSegment(long segmentSequence, PlaylistInfo playlistInfo);

        void onBeginParse(String line, PlaylistInfo playlistInfo);

        boolean hasNewSegment(PlaylistInfo playlistInfo);
    }

    /** What is known of the media playlist being parsed. */
    public static class PlaylistInfo {
        public long mediaSequence;
        public String encryptionKeyUri;
    }

    /** A segment the delegate adds to the playlist. */
    public static class SegmentInfo {
        public final String url;
        public final long durationUs;

        public SegmentInfo(String url, long durationUs) {
            this.url = url;
            this.durationUs = durationUs;
        }
    }

    private static final Pattern REGEX_BANDWIDTH = Pattern.compile("[^-]BANDWIDTH=(\\d+)\\b");
    private static final Pattern REGEX_URI = Pattern.compile("URI=\"(.+?)\"");
    private static final Pattern REGEX_METHOD = Pattern.compile("METHOD=(NONE|AES-128|SAMPLE-AES|SAMPLE-AES-CENC|SAMPLE-AES-CTR)");

    private final ParserDelegate delegate;

    public HlsPlaylistParser() {
        this(null);
    }

    public HlsPlaylistParser(ParserDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        // A leading byte-order mark survives trim() and fails this check, whereas ExoPlayer's
        // parser skips one.
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new ParserException("Input does not start with the #EXTM3U header.");
        }
        String baseUri = uri.toString();
        for (String l : lines) {
            // An #EXT-X-STREAM-INF line anywhere in the input makes it a master playlist.
            // ExoPlayer's parser decides by the first master or media tag it reaches.
            if (l.startsWith("#EXT-X-STREAM-INF")) {
                return parseMasterPlaylist(lines, baseUri);
            }
        }
        return parseMediaPlaylist(lines, baseUri);
    }

    /**
     * Only each variant's URL and bandwidth are kept. ExoPlayer's parser also reads codecs,
     * resolution and #EXT-X-MEDIA renditions.
     */
    private static HlsMasterPlaylist parseMasterPlaylist(List<String> lines, String baseUri) {
        List<HlsMasterPlaylist.Variant> variants = new ArrayList<>();
        int bandwidth = -1;
        boolean expectingUri = false;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                Matcher matcher = REGEX_BANDWIDTH.matcher(line);
                bandwidth = matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
                expectingUri = true;
            } else if (!line.startsWith("#") && expectingUri) {
                variants.add(new HlsMasterPlaylist.Variant(resolve(baseUri, line), bandwidth));
                expectingUri = false;
            }
        }
        return new HlsMasterPlaylist(baseUri, variants);
    }

    private HlsMediaPlaylist parseMediaPlaylist(List<String> lines, String baseUri) throws ParserException {
        PlaylistInfo info = new PlaylistInfo();
        for (String line : lines) {
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                info.mediaSequence = parseLong(line);
            } else if (line.startsWith("#EXT-X-KEY") && info.encryptionKeyUri == null) {
                info.encryptionKeyUri = keyUri(line);
            }
        }
        long mediaSequence = info.mediaSequence;
        if (delegate != null) {
            delegate.onBeginParse(baseUri, info);
        }
        long targetDurationUs = C.TIME_UNSET;
        boolean hasEndTag = false;
        long segmentDurationUs = 0;
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        for (String line : lines) {
            if (delegate != null) {
                boolean custom = line.startsWith("#EXT") && delegate.isCustomTag(line, info);
                delegate.processLine(line, info);
                if (custom) {
                    continue;
                }
            }
            // Discontinuity, byte-range, #EXT-X-MAP and program-date-time tags are not handled
            // here, though ExoPlayer's parser handles them.
            if (line.startsWith("#EXT-X-TARGETDURATION")) {
                targetDurationUs = parseLong(line) * 1000000;
            } else if (line.startsWith("#EXT-X-KEY")) {
                info.encryptionKeyUri = keyUri(line);
            } else if (line.startsWith("#EXTINF")) {
                segmentDurationUs = parseDurationUs(line);
            } else if (line.startsWith("#EXT-X-ENDLIST")
                    || (line.startsWith("#EXT-X-PLAYLIST-TYPE") && line.endsWith("VOD"))) {
                // A VOD playlist type counts as an end tag here, while ExoPlayer's parser sets
                // hasEndTag only for #EXT-X-ENDLIST.
                hasEndTag = true;
            } else if (!line.startsWith("#")) {
                segments.add(new HlsMediaPlaylist.Segment(resolve(baseUri, line), segmentDurationUs));
                segmentDurationUs = 0;
                if (delegate != null && delegate.hasNewSegment(info)) {
                    SegmentInfo extra = delegate.newSegment(mediaSequence + segments.size(), info);
                    if (extra != null) {
                        segments.add(new HlsMediaPlaylist.Segment(resolve(baseUri, extra.url), extra.durationUs));
                    }
                }
            }
        }
        if (delegate != null) {
            delegate.onEndParser(baseUri, info);
        }
        return new HlsMediaPlaylist(baseUri, mediaSequence, targetDurationUs, hasEndTag, segments);
    }

    /** The key URI of an #EXT-X-KEY line, or null for METHOD=NONE. */
    private static String keyUri(String line) {
        Matcher method = REGEX_METHOD.matcher(line);
        if (method.find() && "NONE".equals(method.group(1))) {
            return null;
        }
        Matcher uri = REGEX_URI.matcher(line);
        return uri.find() ? uri.group(1) : null;
    }

    private static long parseLong(String line) throws ParserException {
        try {
            return Long.parseLong(line.substring(line.indexOf(':') + 1).trim());
        } catch (RuntimeException e) {
            throw new ParserException("Couldn't parse " + line);
        }
    }

    private static long parseDurationUs(String line) throws ParserException {
        String value = line.substring(line.indexOf(':') + 1);
        int comma = value.indexOf(',');
        if (comma >= 0) {
            value = value.substring(0, comma);
        }
        try {
            return (long) (Double.parseDouble(value.trim()) * 1000000);
        } catch (NumberFormatException e) {
            throw new ParserException("Couldn't parse " + line);
        }
    }

    private static String resolve(String baseUri, String reference) {
        // Only spaces are escaped, so a reference with any other character that java.net.URI
        // rejects throws IllegalArgumentException. ExoPlayer's string-based UriUtil.resolve does
        // not throw there.
        return java.net.URI.create(baseUri).resolve(reference.replace(" ", "%20")).toString();
    }
}
