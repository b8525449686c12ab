// Stand-in for ExoPlayer 2.9.6 SegmentBase: how a DASH representation is split into segments.
package com.google.android.exoplayer2.source.dash.manifest;

public abstract class SegmentBase {
    final long timescale;
    final long presentationTimeOffset;

    public SegmentBase(long timescale, long presentationTimeOffset) {
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
    }

    /** A SegmentTemplate: segments named by templates, numbered from startNumber, of a fixed duration. */
    public static class SegmentTemplate extends SegmentBase {
        final long startNumber;
        final long duration;
        final String initializationTemplate;
        final String mediaTemplate;

        public SegmentTemplate(long timescale, long presentationTimeOffset, long startNumber, long duration,
                               String initializationTemplate, String mediaTemplate) {
            super(timescale, presentationTimeOffset);
            this.startNumber = startNumber;
            this.duration = duration;
            this.initializationTemplate = initializationTemplate;
            this.mediaTemplate = mediaTemplate;
        }

        public long getFirstSegmentNum() {
            return startNumber;
        }

        /** Segment duration in microseconds, or 0 when the template gives none. */
        public long getSegmentDurationUs() {
            return timescale == 0 ? 0 : duration * 1000000 / timescale;
        }
    }
}
