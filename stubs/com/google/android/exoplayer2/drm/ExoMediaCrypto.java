// Stand-in for ExoPlayer 2.9.6 ExoMediaCrypto: the crypto object of a DRM session.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
