// Stand-in for ExoPlayer 2.9.6 DataSourceException: an IOException of a data source with its reason.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class DataSourceException extends IOException {
    public static final int POSITION_OUT_OF_RANGE = 0;

    public final int reason;

    public DataSourceException(int reason) {
        this.reason = reason;
    }

    public static boolean isCausedByPositionOutOfRange(IOException e) {
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof DataSourceException
                    && ((DataSourceException) cause).reason == POSITION_OUT_OF_RANGE) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
}
