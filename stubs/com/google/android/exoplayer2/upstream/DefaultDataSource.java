// Stand-in for ExoPlayer 2.9.6 DefaultDataSource: picks a file or asset source by URI scheme and hands any other
// URI (http, https, ...) to the base data source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DefaultDataSource implements DataSource {
    private final Context context;
    private final List<TransferListener> transferListeners = new ArrayList<>();
    private final DataSource baseDataSource;
    private DataSource fileDataSource;
    private DataSource assetDataSource;
    private DataSource dataSource;

    public DefaultDataSource(Context context, TransferListener listener, DataSource baseDataSource) {
        this.context = context.getApplicationContext();
        this.baseDataSource = baseDataSource;
        if (listener != null) {
            addTransferListener(listener);
        }
    }

    public DefaultDataSource(Context context, TransferListener listener, String userAgent, boolean allowCrossProtocolRedirects) {
        this(context, listener, new DefaultHttpDataSource(userAgent, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, allowCrossProtocolRedirects, null));
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        baseDataSource.addTransferListener(transferListener);
        transferListeners.add(transferListener);
        if (fileDataSource != null) {
            fileDataSource.addTransferListener(transferListener);
        }
        if (assetDataSource != null) {
            assetDataSource.addTransferListener(transferListener);
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        if (dataSource != null) {
            throw new IllegalStateException();
        }
        String scheme = dataSpec.uri.getScheme();
        String path = dataSpec.uri.getPath();
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            if (path != null && path.startsWith("/android_asset/")) {
                dataSource = getAssetDataSource();
            } else {
                dataSource = getFileDataSource();
            }
        } else if ("asset".equals(scheme)) {
            dataSource = getAssetDataSource();
        } else {
            // Content URIs also reach the base source here; ExoPlayer's class opens them with
            // ContentDataSource, and routes rtmp and data URIs to their own sources too.
            dataSource = baseDataSource;
        }
        return dataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return dataSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return dataSource == null ? null : dataSource.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return dataSource == null ? java.util.Collections.<String, List<String>>emptyMap() : dataSource.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        if (dataSource != null) {
            try {
                dataSource.close();
            } finally {
                dataSource = null;
            }
        }
    }

    private DataSource getFileDataSource() {
        if (fileDataSource == null) {
            fileDataSource = new FileDataSource();
            for (TransferListener listener : transferListeners) {
                fileDataSource.addTransferListener(listener);
            }
        }
        return fileDataSource;
    }

    private DataSource getAssetDataSource() {
        if (assetDataSource == null) {
            assetDataSource = new AssetDataSource(context);
            for (TransferListener listener : transferListeners) {
                assetDataSource.addTransferListener(listener);
            }
        }
        return assetDataSource;
    }
}
