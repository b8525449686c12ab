package app.channel;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DASH manifest parser for multidrm streams. Like the HLS path it hands the stream's fingerprint
 * attributes (streamMediaId, streamDenied, streamSignal on the MPD element) and a startNumber
 * other than 1 to PlaylistFingerprint, which checks them against this device.
 */
public class MultiDrmManifestParser extends DashManifestParser {
    @Override
    protected DashManifest parseDashManifest(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException {
        // Read before calling super, which moves xpp past this element.
        String mediaId = xpp.getAttributeValue(null, "streamMediaId");
        String denied = xpp.getAttributeValue(null, "streamDenied");
        String signal = xpp.getAttributeValue(null, "streamSignal");
        if (mediaId != null && denied != null && signal != null) {
            PlaylistFingerprint.getInstance().setSigma(mediaId, denied, signal);
        }
        return super.parseDashManifest(xpp, baseUrl);
    }

    @Override
    protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, SegmentBase.SegmentTemplate parent)
            throws XmlPullParserException, IOException {
        long startNumber = parseLong(xpp, "startNumber", 1);
        if (startNumber != 1) {
            PlaylistFingerprint.getInstance().onEndParse(startNumber, null);
        }
        return super.parseSegmentTemplate(xpp, parent);
    }
}
