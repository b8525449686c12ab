// Stand-in for ExoPlayer 2.9.6 Format: the description of one media track (the fields the app reads).
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;

    public Format(String id, String sampleMimeType, String codecs, int bitrate, int width, int height) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    /**
     * Only these five fields can appear here, while the library's version also appends frame rate,
     * channel count, sample rate and language when they are set.
     */
    public static String toLogString(Format format) {
        if (format == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(format.id).append(", mimeType=").append(format.sampleMimeType);
        if (format.bitrate != NO_VALUE) {
            builder.append(", bitrate=").append(format.bitrate);
        }
        if (format.codecs != null) {
            builder.append(", codecs=").append(format.codecs);
        }
        if (format.width != NO_VALUE && format.height != NO_VALUE) {
            builder.append(", res=").append(format.width).append("x").append(format.height);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "Format(" + toLogString(this) + ")";
    }
}
