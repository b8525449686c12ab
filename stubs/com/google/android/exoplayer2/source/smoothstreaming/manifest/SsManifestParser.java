// Stand-in for ExoPlayer 2.9.6 SsManifestParser: reads the SmoothStreamingMedia element's timing attributes.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads only the root element's TimeScale, Duration, DVRWindowLength and IsLive attributes; the
 * library parser also reads the stream indexes, their chunks and protection data into the
 * manifest.
 */
public class SsManifestParser implements ParsingLoadable.Parser<SsManifest> {

    @Override
    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, null);
            if (xpp.next() != XmlPullParser.START_TAG || !"SmoothStreamingMedia".equals(xpp.getName())) {
                throw new ParserException("Not a SmoothStreaming manifest");
            }
            long timescale = attribute(xpp, "TimeScale", 10000000L);
            long duration = attribute(xpp, "Duration", 0);
            long dvrWindowLength = attribute(xpp, "DVRWindowLength", 0);
            boolean isLive = Boolean.parseBoolean(xpp.getAttributeValue(null, "IsLive"));
            long durationUs = duration == 0 ? C.TIME_UNSET : duration * 1000000 / timescale;
            long dvrWindowLengthUs = dvrWindowLength == 0 ? C.TIME_UNSET : dvrWindowLength * 1000000 / timescale;
            return new SsManifest(isLive, durationUs, dvrWindowLengthUs);
        } catch (XmlPullParserException | NumberFormatException e) {
            throw new ParserException(e);
        }
    }

    private static long attribute(XmlPullParser xpp, String name, long defaultValue) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? defaultValue : Long.parseLong(value);
    }
}
