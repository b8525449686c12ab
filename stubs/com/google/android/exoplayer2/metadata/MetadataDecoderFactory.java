// Stand-in for ExoPlayer 2.9.6 MetadataDecoderFactory: gives a decoder for a metadata format.
package com.google.android.exoplayer2.metadata;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.emsg.EventMessageDecoder;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.exoplayer2.metadata.scte35.SpliceInfoDecoder;

public interface MetadataDecoderFactory {

    boolean supportsFormat(Format format);

    MetadataDecoder createDecoder(Format format);

    MetadataDecoderFactory DEFAULT = new MetadataDecoderFactory() {
        @Override
        public boolean supportsFormat(Format format) {
            String mimeType = format.sampleMimeType;
            return "application/id3".equals(mimeType) || "application/x-emsg".equals(mimeType)
                    || "application/x-scte35".equals(mimeType);
        }

        @Override
        public MetadataDecoder createDecoder(Format format) {
            String mimeType = format.sampleMimeType;
            if ("application/id3".equals(mimeType)) {
                return new Id3Decoder();
            } else if ("application/x-emsg".equals(mimeType)) {
                return new EventMessageDecoder();
            } else if ("application/x-scte35".equals(mimeType)) {
                return new SpliceInfoDecoder();
            }
            throw new IllegalArgumentException("Attempted to create decoder for unsupported format");
        }
    };
}
