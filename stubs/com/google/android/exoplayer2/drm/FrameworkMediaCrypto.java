// Stand-in for ExoPlayer 2.9.6 FrameworkMediaCrypto: an ExoMediaCrypto over android.media.MediaCrypto.
package com.google.android.exoplayer2.drm;

import android.media.MediaCrypto;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
    private final MediaCrypto mediaCrypto;
    private final boolean forceAllowInsecureDecoderComponents;

    public FrameworkMediaCrypto(MediaCrypto mediaCrypto, boolean forceAllowInsecureDecoderComponents) {
        // A null mediaCrypto is stored unchecked here, unlike ExoPlayer, whose constructor throws
        // NullPointerException.
        this.mediaCrypto = mediaCrypto;
        this.forceAllowInsecureDecoderComponents = forceAllowInsecureDecoderComponents;
    }

    public MediaCrypto getWrappedMediaCrypto() {
        return mediaCrypto;
    }

    public boolean requiresSecureDecoderComponent(String mimeType) {
        return !forceAllowInsecureDecoderComponents && mediaCrypto.requiresSecureDecoderComponent(mimeType);
    }
}
