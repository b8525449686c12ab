/*
 * Implements ExoPlayer's DataSource by forwarding reads to an inner upstream source while tracking
 * position and remaining bytes across reopens. read moves both counters forward. It reopens
 * upstream when position reaches nextReopenPosition, or when upstream ends before the expected
 * length. When the length is unknown, a DataSourceException with reason 0 anywhere in the cause
 * chain counts as end of data. close clears the request state before closing upstream. Errors
 * raised with no upstream open, or from the cache, set the failed flag.
 */
package com.altevel.drm;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.util.Assertions;

public final class DrmDataSource implements DataSource {

    @Override
    public void addTransferListener(TransferListener transferListener) {
        throw null;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        throw null;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 before the end check, even when nothing remains.
        if (readLength == 0) {
            return 0;
        } else if (this.bytesRemaining == 0) {
            return -1;
        } else {
            try {
                // The reopen limit comes from the last openUpstream call.
                if (this.position >= this.nextReopenPosition) {
                    openUpstream(true);
                }
                int bytesRead = this.upstream.read(buffer, offset, readLength);
                if (bytesRead != -1) {
                    if (isClosed()) {
                        this.bytesFromCache += (long) bytesRead;
                    }
                    this.position += (long) bytesRead;
                    // -1 means the total length is unknown, so there is nothing to count down.
                    if (this.bytesRemaining != -1) {
                        this.bytesRemaining -= (long) bytesRead;
                    }
                } else if (this.lengthUnknown) {
                    resetRemaining();
                } else if (this.bytesRemaining > 0 || this.bytesRemaining == -1) {
                    closeUpstream();
                    openUpstream(false);
                    return read(buffer, offset, readLength);
                }
                return bytesRead;
            } catch (IOException e) {
                if (this.lengthUnknown) {
                    // Look through the cause chain for a failure whose reason code is 0
                    boolean reasonZero = false;
                    // Walks the whole cause chain, since the DataSourceException may be wrapped
                    // inside other exceptions.
                    for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                        if ((cause instanceof DataSourceException) && ((DataSourceException) cause).reason == 0) {
                            reasonZero = true;
                            break;
                        }
                    }
                    if (reasonZero) {
                        resetRemaining();
                        return -1;
                    }
                }
                // The failed flag is set only with no upstream open or for cache errors. The
                // exception is rethrown either way.
                if (isClosed() || (e instanceof Cache.CacheException)) {
                    this.failed = true;
                }
                throw e;
            }
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map getResponseHeaders() {
        if (!isClosed()) {
            throw null;
        }
        return Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        // Request state is cleared before closing, so it is reset even if closeUpstream throws.
        this.requestUri = null;
        this.uri = null;
        this.httpMethod = 1;
        try {
            closeUpstream();
        } catch (IOException e) {
            if (isClosed() || (e instanceof Cache.CacheException)) {
                this.failed = true;
            }
            throw e;
        }
    }
    private boolean cacheEnabled;
    private boolean failed;
    private boolean lengthUnknown;
    private CacheSpan cacheSpan;
    private String key;
    /**
     * Closed means no upstream is held. Both the failed flag and the cache byte count depend on
     * this.
     */
    private boolean isClosed() {
        return this.upstream == null;
    }

    /**
     * Pins remaining bytes at 0, so read reports end of data on its next call.
     */
    private void resetRemaining() throws IOException {
        this.bytesRemaining = 0L;
        if (isClosed()) {
            throw null;
        }
    }
    private Uri uri;
    private int flags;
    private DataSource upstream;
    private Uri requestUri;
    private int httpMethod;
    private long position;
    private long bytesRemaining;
    private long bytesFromCache;
    /**
     * The finally block clears upstream and lengthUnknown even when close throws, so later calls
     * see the source as closed.
     */
    private void closeUpstream() throws IOException {
        if (this.upstream == null) {
            return;
        }
        try {
            this.upstream.close();
        } finally {
            this.upstream = null;
            this.lengthUnknown = false;
            if (this.cacheSpan != null) {
                throw null;
            }
        }
    }

    private long nextReopenPosition;
    private void openUpstream(boolean checkCache) throws IOException {
        if (!this.cacheEnabled) {
            throw null;
        }
        // Built from the current position and remaining bytes, so a reopen resumes where the last
        // read stopped.
        DataSpec dataSpec = new DataSpec(this.requestUri, this.httpMethod, null, this.position, this.position, this.bytesRemaining, this.key, this.flags);

        // Without cache the next reopen comes 102400 bytes past the current position; for example,
        // position 0 gives 102400. With cache there is no reopen limit.
        this.nextReopenPosition = !this.cacheEnabled ? this.position + 102400 : Long.MAX_VALUE;
        if (!checkCache) {
            this.upstream = null;
            // A length of -1 marks an unknown length. read uses this to treat an upstream end as
            // the true end.
            this.lengthUnknown = dataSpec.length == -1;
            throw null;
        }
        // A new upstream must not be opened while one is still held.
        Assertions.checkState(this.upstream == null);
    }
}
