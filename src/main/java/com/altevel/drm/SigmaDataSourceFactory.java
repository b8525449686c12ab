/*
 * Builds SigmaDataSource objects, each wrapping a fresh source from a base factory. All
 * constructors lead to the four-argument one. The two that take a string build a
 * DefaultHttpDataSourceFactory from that string and the listener. Only the application context is
 * kept. A non-null listener is attached to every data source created.
 */
package com.altevel.drm;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class SigmaDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseDataSourceFactory;
    private final Context context;
    private final TransferListener listener;

    public SigmaDataSourceFactory(Context context2, String str) {
        this(context2, str, (TransferListener) null);
    }

    public SigmaDataSourceFactory(Context context2, String str, TransferListener transferListener) {
        this(context2, transferListener, new DefaultHttpDataSourceFactory(str, transferListener));
    }

    public SigmaDataSourceFactory(Context context2, DataSource.Factory factory) {
        this(context2, (TransferListener) null, factory);
    }

    public SigmaDataSourceFactory(Context context2, TransferListener transferListener, DataSource.Factory factory) {
        // Holding the application context keeps a shorter-lived context from being retained by the
        // factory and its sources.
        this.context = context2.getApplicationContext();
        this.listener = transferListener;
        this.baseDataSourceFactory = factory;
    }

    @Override
    public SigmaDataSource createDataSource() {
        // Each call asks the base factory for a new source, so sources share no upstream state.
        SigmaDataSource sigmaDataSource = new SigmaDataSource(this.context, this.baseDataSourceFactory.createDataSource());
        TransferListener transferListener = this.listener;
        if (transferListener != null) {
            sigmaDataSource.addTransferListener(transferListener);
        }
        return sigmaDataSource;
    }
}
