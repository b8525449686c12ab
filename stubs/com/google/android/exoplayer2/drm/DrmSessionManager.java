// Stand-in for ExoPlayer 2.9.6 DrmSessionManager: gives renderers DRM sessions for protected content. The
// stand-in player decodes no media, so no renderer ever asks for a session.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
