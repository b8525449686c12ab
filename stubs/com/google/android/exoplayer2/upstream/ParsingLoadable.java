// Stand-in for ExoPlayer 2.9.6 ParsingLoadable: loads a URI through a DataSource and parses it into an object.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library class, this stub does not implement Loader.Loadable and has no cancelLoad, so
 * a Loader cannot run it.
 */
public final class ParsingLoadable<T> {

    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    public final DataSpec dataSpec;
    public final int type;
    private final DataSource dataSource;
    private final Parser<? extends T> parser;
    private volatile T result;
    private volatile long bytesLoaded;

    public ParsingLoadable(DataSource dataSource, Uri uri, int type, Parser<? extends T> parser) {
        this(dataSource, new DataSpec(uri, DataSpec.FLAG_ALLOW_GZIP), type, parser);
    }

    public ParsingLoadable(DataSource dataSource, DataSpec dataSpec, int type, Parser<? extends T> parser) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.type = type;
        this.parser = parser;
    }

    public static <T> T load(DataSource dataSource, Parser<? extends T> parser, Uri uri, int type) throws IOException {
        ParsingLoadable<T> loadable = new ParsingLoadable<>(dataSource, uri, type, parser);
        loadable.load();
        return loadable.getResult();
    }

    public final T getResult() {
        return result;
    }

    public long bytesLoaded() {
        return bytesLoaded;
    }

    public Uri getUri() {
        // The library requires the source to report a URI after opening; this stub falls back to
        // the requested one.
        Uri uri = dataSource.getUri();
        return uri != null ? uri : dataSpec.uri;
    }

    public final void load() throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
        try {
            inputStream.open();
            result = parser.parse(getUri(), inputStream);
        } finally {
            bytesLoaded = inputStream.bytesRead();
            // Errors from close are thrown here, while the library closes the stream quietly.
            inputStream.close();
        }
    }
}
