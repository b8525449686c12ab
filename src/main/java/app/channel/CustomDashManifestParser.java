/*
 * Extends the ExoPlayer DASH manifest parser to capture extra attributes before standard parsing
 * continues. The root attributes streamMediaId, streamDenied and streamSignal go to
 * PlaylistFingerprint, and a segment template's start number other than 1 is reported to it as
 * well.
 */
package app.channel;

import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.SegmentBase;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomDashManifestParser extends DashManifestParser {
    @Override
    protected DashManifest parseDashManifest(XmlPullParser xpp, String ref) throws XmlPullParserException, IOException {
        String mediaVerificationId = xpp.getAttributeValue(null, "streamMediaId");
        String sigmaDenied = xpp.getAttributeValue(null, "streamDenied");
        String sigmaSignal = xpp.getAttributeValue(null, "streamSignal");

        ChannelPlayer.log("CustomDashManifestParser: streamMediaId: " + mediaVerificationId
                + " -- streamDenied: " + sigmaDenied + " -- streamSignal: " + sigmaSignal);

        // This runs only when all three attributes are present; a manifest missing any of them is
        // parsed normally without updating PlaylistFingerprint.
        if (mediaVerificationId != null && sigmaDenied != null && sigmaSignal != null) {
            PlaylistFingerprint.getInstance().setSigma(mediaVerificationId, sigmaDenied, sigmaSignal);
        }

        return super.parseDashManifest(xpp, ref);
    }

    @Override
    protected SegmentBase.SegmentTemplate parseSegmentTemplate(XmlPullParser xpp, SegmentBase.SegmentTemplate parent) throws XmlPullParserException, IOException {
        // A missing startNumber defaults to 1, so only templates with an explicit different value,
        // such as 42, reach onEndParse.
        long startNumber = DashManifestParser.parseLong(xpp, "startNumber", 1);
        if (startNumber != 1) {
            ChannelPlayer.log("CustomDashManifestParser " + startNumber);
            PlaylistFingerprint.getInstance().onEndParse(startNumber, null);
        }
        return super.parseSegmentTemplate(xpp, parent);
    }
}
