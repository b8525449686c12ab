// Stand-in for ExoPlayer 2.9.6 SinglePeriodTimeline: a timeline of one window holding one period.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

public final class SinglePeriodTimeline extends Timeline {
    private static final Object UID = new Object();

    private final long periodDurationUs;
    private final long windowDurationUs;
    private final long windowPositionInPeriodUs;
    private final long windowDefaultStartPositionUs;
    private final boolean isSeekable;
    private final boolean isDynamic;
    private final Object tag;

    public SinglePeriodTimeline(long durationUs, boolean isSeekable, boolean isDynamic) {
        this(durationUs, durationUs, 0, 0, isSeekable, isDynamic, null);
    }

    public SinglePeriodTimeline(long periodDurationUs, long windowDurationUs, long windowPositionInPeriodUs,
                                long windowDefaultStartPositionUs, boolean isSeekable, boolean isDynamic, Object tag) {
        this.periodDurationUs = periodDurationUs;
        this.windowDurationUs = windowDurationUs;
        this.windowPositionInPeriodUs = windowPositionInPeriodUs;
        this.windowDefaultStartPositionUs = windowDefaultStartPositionUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
        this.tag = tag;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public Window getWindow(int windowIndex, Window window, boolean setTag, long defaultPositionProjectionUs) {
        if (windowIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        long defaultPositionUs = windowDefaultStartPositionUs;
        // A dynamic window with a projection but an unknown duration keeps its unprojected default
        // here, whereas the library returns C.TIME_UNSET.
        if (isDynamic && defaultPositionProjectionUs != 0 && windowDurationUs != C.TIME_UNSET) {
            defaultPositionUs += defaultPositionProjectionUs;
            if (defaultPositionUs > windowDurationUs) {
                defaultPositionUs = C.TIME_UNSET;
            }
        }
        // Presentation and window start times are always C.TIME_UNSET here; the library passes the
        // values its constructor was given.
        return window.set(setTag ? tag : null, C.TIME_UNSET, C.TIME_UNSET, isSeekable, isDynamic,
                defaultPositionUs, windowDurationUs, 0, 0, windowPositionInPeriodUs);
    }

    @Override
    public int getPeriodCount() {
        return 1;
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
        if (periodIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        Object uid = setIds ? UID : null;
        return period.set(null, uid, 0, periodDurationUs, -windowPositionInPeriodUs);
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        return UID.equals(uid) ? 0 : C.INDEX_UNSET;
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        if (periodIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        return UID;
    }
}
