// Stand-in for ExoPlayer 2.9.6 CacheEvictor: decides which cached data a cache drops.
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
    void onCacheInitialized();
}
