/*
 * Builds ExoPlayer renderers through the library's default factory, but replaces its metadata
 * renderers with one renderer. That renderer decodes ID3, emsg and SCTE-35 samples. For ID3 only,
 * each decoded Metadata also goes to a caller-supplied listener, besides being returned to the
 * player's normal output. The listener is passed from the constructor to the decoder factory and
 * on to every ID3 decoder.
 */
package app.player;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.metadata.emsg.EventMessageDecoder;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.exoplayer2.metadata.scte35.SpliceInfoDecoder;

import java.util.ArrayList;

public class MetadataRendererFactory extends DefaultRenderersFactory {

    /**
     * Called synchronously inside decode, before decode returns the result.
     */
    public interface MetadataListener {
        void onMetadata(Metadata metadata);
    }
    /**
     * May be null, in which case ID3 metadata is decoded without a callback.
     */
    private MetadataListener listener;

    public MetadataRendererFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode, MetadataListener listener) {
        super(context, drmSessionManager, extensionRendererMode);
        this.listener = listener;
    }

    /**
     * Adds exactly one renderer to out. The output and looper are passed through, so regular
     * metadata output still works; extensionRendererMode plays no part here.
     */
    @Override
    protected void buildMetadataRenderers(Context context, MetadataOutput output, Looper outputLooper, int extensionRendererMode, ArrayList<Renderer> out) {
        out.add(new MetadataRenderer(output, outputLooper, new MetadataDecoderFactory(listener)));
    }

    /**
     * Decoding is delegated to a private Id3Decoder, so the player's output and the listener both
     * receive the same Metadata object.
     */
    public static class ListenerMetadataDecoder implements MetadataDecoder {

        private Id3Decoder decoder;
        private MetadataListener listener;

        public ListenerMetadataDecoder(MetadataListener listener) {
            decoder = new Id3Decoder();
            this.listener = listener;
        }

        @Override
        public Metadata decode(MetadataInputBuffer inputBuffer) {
            Metadata metadata = decoder.decode(inputBuffer);
            // An undecodable buffer (null result) or a missing listener skips the callback, and
            // the result is still returned.
            if (metadata != null && this.listener != null) {
                this.listener.onMetadata(metadata);
            }
            return metadata;
        }
    }

    public static class MetadataDecoderFactory implements com.google.android.exoplayer2.metadata.MetadataDecoderFactory {

        private MetadataListener listener;

        public MetadataDecoderFactory(MetadataListener listener) {
            this.listener = listener;
        }

        /**
         * Must accept exactly the MIME types createDecoder handles, or createDecoder would throw
         * for a format reported as supported. A null sampleMimeType gives false, because equals is
         * called on the literals.
         */
        @Override
        public boolean supportsFormat(Format format) {
            String mimeType = format.sampleMimeType;
            return "application/id3".equals(mimeType) || "application/x-emsg".equals(mimeType)
                    || "application/x-scte35".equals(mimeType);
        }

        @Override
        public MetadataDecoder createDecoder(Format format) {
            // Only ID3 decoders carry the listener. emsg and SCTE-35 use the stock decoders, so
            // their metadata reaches the output but not the listener.
            String mimeType = format.sampleMimeType;
            if (mimeType != null) {
                switch (mimeType) {
                    case "application/id3":
                        return new ListenerMetadataDecoder(this.listener);
                    case "application/x-emsg":
                        return new EventMessageDecoder();
                    case "application/x-scte35":
                        return new SpliceInfoDecoder();
                    default:
                        break;
                }
            }
            // Reached for a null or unmatched type; for example, "application/x-foo" falls through
            // default and appears in the message.
            throw new IllegalArgumentException("Attempted to create decoder for unsupported MIME type: " + mimeType);
        }
    }
}
