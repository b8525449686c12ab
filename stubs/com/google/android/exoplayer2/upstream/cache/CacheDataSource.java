// Stand-in for ExoPlayer 2.9.6 CacheDataSource: reads a key's data from the cache when it is cached there and
// from the upstream source otherwise (no cache writes are made by the stand-in).
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;
    public static final int FLAG_IGNORE_CACHE_FOR_UNSET_LENGTH_REQUESTS = 1 << 2;

    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);
    }

    private final Cache cache;
    private final DataSource upstreamDataSource;
    private final DataSource cacheReadDataSource;
    private final EventListener eventListener;
    private DataSource currentDataSource;
    private long cachedBytesRead;

    /**
     * The write sink and flags are dropped: nothing is written to the cache, and the blocking and
     * ignore-cache flags have no effect, unlike the library.
     */
    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource, DataSink cacheWriteDataSink,
                           int flags, EventListener eventListener) {
        this.cache = cache;
        this.upstreamDataSource = upstream;
        this.cacheReadDataSource = cacheReadDataSource;
        this.eventListener = eventListener;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // Only the upstream source gets the listener; the library also adds it to the cache read
        // source.
        upstreamDataSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String key = dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
        CacheSpan span;
        try {
            span = cache.startReadWrite(key, dataSpec.absoluteStreamPosition);
        } catch (InterruptedException e) {
            throw new java.io.InterruptedIOException();
        }
        if (span.isCached) {
            currentDataSource = cacheReadDataSource;
            long length = dataSpec.length == C.LENGTH_UNSET ? span.length : Math.min(span.length, dataSpec.length);
            return currentDataSource.open(new DataSpec(Uri.fromFile(span.file), dataSpec.absoluteStreamPosition,
                    dataSpec.absoluteStreamPosition, length, key, dataSpec.flags));
        }
        cache.releaseHoleSpan(span);
        currentDataSource = upstreamDataSource;
        return currentDataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = currentDataSource.read(buffer, offset, readLength);
        if (read > 0 && currentDataSource == cacheReadDataSource) {
            cachedBytesRead += read;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return currentDataSource == null ? null : currentDataSource.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return currentDataSource == upstreamDataSource ? upstreamDataSource.getResponseHeaders()
                : Collections.<String, List<String>>emptyMap();
    }

    @Override
    public void close() throws IOException {
        try {
            if (currentDataSource != null) {
                currentDataSource.close();
            }
        } finally {
            currentDataSource = null;
            if (eventListener != null && cachedBytesRead > 0) {
                // The directory File's length is passed here, not the cache's used space, which
                // the library reports.
                eventListener.onCachedBytesRead(cache.getCacheDirectory().length(), cachedBytesRead);
                cachedBytesRead = 0;
            }
        }
    }
}
