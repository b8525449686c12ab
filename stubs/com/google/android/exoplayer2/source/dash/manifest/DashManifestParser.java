// Stand-in for ExoPlayer 2.9.6 DashManifestParser: parses an MPD with an XmlPullParser. The stand-in reads the MPD
// timing attributes and the Period durations, and hands every SegmentTemplate element to parseSegmentTemplate.
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds no adaptation sets, representations or base URLs as ExoPlayer's parser does, and drops
 * each parsed SegmentTemplate when the loop ends.
 */
public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {
    private static final Pattern XS_DURATION_PATTERN = Pattern.compile(
            "^(-)?P(([0-9]*)Y)?(([0-9]*)M)?(([0-9]*)D)?(T(([0-9]*)H)?(([0-9]*)M)?(([0-9.]*)S)?)?$");

    private final XmlPullParserFactory xmlParserFactory;

    public DashManifestParser() {
        try {
            xmlParserFactory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Couldn't create XmlPullParserFactory instance", e);
        }
    }

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = xmlParserFactory.newPullParser();
            xpp.setInput(inputStream, null);
            int eventType = xpp.next();
            if (eventType != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                throw new ParserException("inputStream does not contain a valid media presentation description");
            }
            return parseDashManifest(xpp, uri.toString());
        } catch (XmlPullParserException e) {
            throw new ParserException(e);
        }
    }

    protected DashManifest parseDashManifest(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        long durationMs = parseDuration(xpp, "mediaPresentationDuration", C.TIME_UNSET);
        long minBufferTimeMs = parseDuration(xpp, "minBufferTime", C.TIME_UNSET);
        long minUpdatePeriodMs = dynamic ? parseDuration(xpp, "minimumUpdatePeriod", C.TIME_UNSET) : C.TIME_UNSET;
        long timeShiftBufferDepthMs = dynamic ? parseDuration(xpp, "timeShiftBufferDepth", C.TIME_UNSET) : C.TIME_UNSET;
        List<Long> periodDurationsMs = new ArrayList<>();
        SegmentBase.SegmentTemplate segmentTemplate = null;
        while (!(xpp.next() == XmlPullParser.END_TAG && "MPD".equals(xpp.getName()))) {
            if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new ParserException("Unexpected end of MPD");
            }
            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Period".equals(xpp.getName())) {
                periodDurationsMs.add(parseDuration(xpp, "duration", C.TIME_UNSET));
                segmentTemplate = null;
            } else if ("SegmentTemplate".equals(xpp.getName())) {
                segmentTemplate = parseSegmentTemplate(xpp, segmentTemplate);
            }
        }
        // Sums the Period durations, so PT10S and PT20S give 30000 ms, and yields C.TIME_UNSET if
        // any is missing or there are none. ExoPlayer throws ParserException when a static
        // manifest's duration cannot be determined.
        if (durationMs == C.TIME_UNSET && !dynamic) {
            long total = 0;
            for (long periodDurationMs : periodDurationsMs) {
                if (periodDurationMs == C.TIME_UNSET) {
                    total = C.TIME_UNSET;
                    break;
                }
                total += periodDurationMs;
            }
            durationMs = periodDurationsMs.isEmpty() ? C.TIME_UNSET : total;
        }
        return new DashManifest(parseDateTime(xpp, "availabilityStartTime"), durationMs, minBufferTimeMs, dynamic,
                minUpdatePeriodMs, timeShiftBufferDepthMs, periodDurationsMs);
    }

    protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, SegmentBase.SegmentTemplate parent)
            throws XmlPullParserException, IOException {
        long timescale = parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp, "presentationTimeOffset",
                parent != null ? parent.presentationTimeOffset : 0);
        long duration = parseLong(xpp, "duration", parent != null ? parent.duration : C.TIME_UNSET);
        long startNumber = parseLong(xpp, "startNumber", parent != null ? parent.startNumber : 1);
        String media = xpp.getAttributeValue(null, "media");
        String initialization = xpp.getAttributeValue(null, "initialization");
        return new SegmentBase.SegmentTemplate(timescale, presentationTimeOffset, startNumber, duration,
                initialization != null ? initialization : parent != null ? parent.initializationTemplate : null,
                media != null ? media : parent != null ? parent.mediaTemplate : null);
    }

    protected static long parseLong(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    protected static long parseDuration(XmlPullParser xpp, String name, long defaultValue) throws ParserException {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        Matcher matcher = XS_DURATION_PATTERN.matcher(value);
        if (!matcher.matches()) {
            throw new ParserException("Invalid duration: " + value);
        }
        double seconds = 0;
        // Years count as 365 days and months as 30 days, so P1M gives 2592000000 ms. ExoPlayer
        // uses 31556908 s per year and 2629739 s per month, giving 2629739000 ms for P1M.
        seconds += group(matcher, 3) * 365 * 24 * 3600;
        seconds += group(matcher, 5) * 30 * 24 * 3600;
        seconds += group(matcher, 7) * 24 * 3600;
        seconds += group(matcher, 10) * 3600;
        seconds += group(matcher, 12) * 60;
        seconds += group(matcher, 14);
        long ms = (long) (seconds * 1000);
        return matcher.group(1) != null ? -ms : ms;
    }

    private static double group(Matcher matcher, int index) {
        String value = matcher.group(index);
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static long parseDateTime(XmlPullParser xpp, String name) {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            return C.TIME_UNSET;
        }
        try {
            // A value that does not parse, including one without an offset, gives C.TIME_UNSET
            // here, where ExoPlayer's parser throws ParserException.
            return java.time.OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return C.TIME_UNSET;
        }
    }
}
