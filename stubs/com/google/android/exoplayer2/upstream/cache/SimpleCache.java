// Stand-in for ExoPlayer 2.9.6 SimpleCache: a cache in one folder. The stand-in keeps whole items only: the file
// "<folder>/<hex of key>.exo" holds the data of a key; data is found there or is a hole (read upstream).
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.nio.charset.StandardCharsets;

public final class SimpleCache implements Cache {
    private final File cacheDir;
    private final CacheEvictor evictor;
    private boolean released;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
        evictor.onCacheInitialized();
    }

    @Override
    public synchronized CacheSpan startReadWrite(String key, long position) throws CacheException {
        if (released) {
            throw new IllegalStateException();
        }
        File file = new File(cacheDir, hex(key) + ".exo");
        if (file.isFile() && position < file.length()) {
            return new CacheSpan(key, position, file.length() - position, file.lastModified(), file);
        }
        return new CacheSpan(key, position, C.LENGTH_UNSET, C.TIME_UNSET, null);
    }

    @Override
    public void releaseHoleSpan(CacheSpan holeSpan) {
    }

    @Override
    public File getCacheDirectory() {
        return cacheDir;
    }

    @Override
    public synchronized void release() {
        released = true;
    }

    private static String hex(String key) {
        StringBuilder builder = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
