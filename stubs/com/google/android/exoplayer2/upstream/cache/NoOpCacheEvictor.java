// Stand-in for ExoPlayer 2.9.6 NoOpCacheEvictor: an evictor that never drops anything.
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor implements CacheEvictor {
    @Override
    public void onCacheInitialized() {
    }
}
