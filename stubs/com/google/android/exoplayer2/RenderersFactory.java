// Stand-in for ExoPlayer 2.9.6 RenderersFactory: builds the renderers of a player (the stand-in's signature has no
// TextOutput, as it has no text renderers).
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public interface RenderersFactory {
    Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
                               AudioRendererEventListener audioRendererEventListener, MetadataOutput metadataRendererOutput,
                               DrmSessionManager<FrameworkMediaCrypto> drmSessionManager);
}
