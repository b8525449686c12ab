// Stand-in for ExoPlayer 2.9.6 Cache: a cache of media data, looked up by key.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.io.IOException;

public interface Cache {

    class CacheException extends IOException {
        public CacheException(String message) {
            super(message);
        }

        public CacheException(Throwable cause) {
            super(cause);
        }
    }

    /** Returns the span holding the start of the data for key at position (cached or a hole). */
    CacheSpan startReadWrite(String key, long position) throws InterruptedException, CacheException;

    void releaseHoleSpan(CacheSpan holeSpan);

    File getCacheDirectory();

    void release() throws CacheException;
}
