// Stand-in for ExoPlayer 2.9.6 MetadataRenderer: decodes metadata samples and gives them to its output on the
// output looper. The stand-in player reads no samples, so render() is only reached by a caller that feeds one.
package com.google.android.exoplayer2.metadata;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;

public final class MetadataRenderer implements Renderer {
    private final MetadataDecoderFactory decoderFactory;
    private final MetadataOutput output;
    private final Handler outputHandler;

    public MetadataRenderer(MetadataOutput output, Looper outputLooper) {
        this(output, outputLooper, MetadataDecoderFactory.DEFAULT);
    }

    public MetadataRenderer(MetadataOutput output, Looper outputLooper, MetadataDecoderFactory decoderFactory) {
        this.output = output;
        this.outputHandler = outputLooper == null ? null : new Handler(outputLooper);
        this.decoderFactory = decoderFactory;
    }

    @Override
    public int getTrackType() {
        return C.TRACK_TYPE_METADATA;
    }

    public boolean supportsFormat(Format format) {
        return decoderFactory.supportsFormat(format);
    }

    /** Decodes one sample of the given format and hands the result to the output. */
    public void render(Format format, MetadataInputBuffer buffer) {
        final Metadata metadata = decoderFactory.createDecoder(format).decode(buffer);
        if (metadata == null || output == null) {
            return;
        }
        if (outputHandler != null) {
            outputHandler.post(new Runnable() {
                @Override
                public void run() {
                    output.onMetadata(metadata);
                }
            });
        } else {
            output.onMetadata(metadata);
        }
    }
}
