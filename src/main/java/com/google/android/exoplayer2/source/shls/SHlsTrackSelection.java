/*
 * Chooses HLS variant tracks through an inner delegate that is created only once the first chunk
 * is queued. When the provider's preferred buffer is above 0 and at most 15 s, the delegate is the
 * buffer-driven AdaptiveSelection; otherwise it is built by FixedTrackSelection's factory. Until
 * the delegate exists, this selection reports index 0 with an initial reason. AdaptiveSelection
 * maps the buffered seconds onto a linear bitrate ramp over an ascending ladder, and it shares the
 * selected index, the last switch time and the limits kept in the outer fields.
 */
package com.google.android.exoplayer2.source.shls;

import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.List;

public class SHlsTrackSelection extends BaseTrackSelection {

    private static final String TAG = "SHlsTrackSelection";

    /**
     * Kept so that the delegate can later be built from the same group and tracks.
     */
    private TrackGroup mGroup;
    private int mTracks[];
    /**
     * Index into the ascending mBitrates ladder, not into this selection's track order; it starts
     * at 0, the lowest bitrate.
     */
    private int mSelectedIndex;

    private BaseTrackSelection mTrackSelection;
    private BandwidthMeter mBandwidthMeter;
    private SHlsTrackSelectionBufferProvider mBufferProvider;

    /**
     * Bitrates in ascending order, the reverse of the base class's decreasing-bandwidth format
     * order.
     */
    protected int[] mBitrates;
    private float mPreferBuff;
    /**
     * Uptime in ms of the last adaptive switch, which mDelay throttles against.
     */
    private long mLast;

    private int mDelay;
    private int mMinBitrate;
    private int mMaxBitrate;

    class AdaptiveSelection extends BaseTrackSelection {
        AdaptiveSelection(TrackGroup group, int... tracks)
        {
            super(group, tracks);
        }
        /**
         * Highest ladder bitrate strictly below the argument, or the lowest when there is none;
         * for the ladder 500, 1000, 2000, 4000, an argument of 1500 gives 1000 and 300 gives 500.
         */
        private int bitrateBelow(float bitrate) {
            int ret = mBitrates[0];
            for (int i = 1; i < length; i++) {
                int b = mBitrates[i];
                if (b < bitrate)
                    ret = b;
                else
                    break;
            }
            return ret;
        }
        /**
         * Mirror of bitrateBelow: the lowest ladder bitrate strictly above the argument, or the
         * highest; 1500 gives 2000.
         */
        private int bitrateAbove(float bitrate) {
            int ret = mBitrates[length-1];
            for (int i = length-2; i>-1; i--) {
                int b = mBitrates[i];
                if (b > bitrate)
                    ret = b;
                else
                    break;
            }
            return ret;
        }
        /**
         * Called with x1 = t2, this is a line from y1 at x0 to y0 at x0 + x1, so the maximum is
         * reached at c = 0.8 T.
         */
        private float interpolate(float x0, float x, float x1, int y0, int y1) {
            return y1 + (x - x0) * (y0 - y1) / x1;
        }
        /**
         * Below 0.15 T the result is the minimum, and from 0.8 T it is the maximum. Between these
         * it moves only when the ramp value leaves the band set by rbps's neighbours. With T = 10
         * and c = 5, bps is about 2385: from 1000, the neighbour 2000 is reached, so the result is
         * 2000; from 2000 it lies within 1000..4000, so 2000 stays.
         */
        public int targetBitrate(int rbps, float c, float T) {
            float t1 = T * 0.15f;
            float t2 = T * 0.65f;
            int y0 = rbps == mMaxBitrate ? mMaxBitrate : bitrateAbove(rbps);
            int y1 = rbps == mMinBitrate ? mMinBitrate : bitrateBelow(rbps);
            float bps = interpolate(t1, c, t2, mMaxBitrate, mMinBitrate);

            if (c <= t1)
                return mMinBitrate;
            else if (c >= t1 + t2)
                return mMaxBitrate;
            else if (bps >= y0)
                return bitrateBelow(bps);
            else if (bps <= y1)
                return bitrateAbove(bps);
            else
                return rbps;
        }
        /**
         * Position of the highest ladder entry not above the target, or index if none qualifies.
         */
        private int indexFor(int index, float c, float T) {
            int rbps = mBitrates[index];
            int tbps = targetBitrate(rbps, c, T);
            int ret = index;
            for (int i = 0; i < length; i++) {
                int b = mBitrates[i];
                if (b <= tbps)
                    ret = i;
            }
            return ret;
        }
        @Override
        public int getSelectedIndex() {
            return length - 1 - mSelectedIndex;
        }
        @Override
        public int getSelectionReason() {
            return C.SELECTION_REASON_ADAPTIVE;
        }
        @Override
        public Object getSelectionData() {
            return null;
        }
        @Override
        public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                        List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
            if (availableDurationUs <= 0) return;

            // update buffer release setting
            mBufferProvider.getCurrent();
            float prefer = mBufferProvider.getPreferBuff();
            if (mPreferBuff != prefer)
                mPreferBuff = prefer;
            // The ramp scale is the shorter of the available duration in seconds and the preferred
            // buffer.
            float avail = availableDurationUs / 1000000f;
            float N = Math.min(avail, mPreferBuff);
            int count = indexFor(mSelectedIndex, mBufferProvider.getCurrent(), N);
            // Exclusion is checked in base order. A switch that comes sooner than mDelay ms after
            // the last one is dropped rather than deferred.
            if (count != mSelectedIndex && !isBlacklisted(length - 1 - count, SystemClock.elapsedRealtime())) {
                long now = SystemClock.uptimeMillis();
                if (now - mLast < mDelay)
                    return;
                mLast = now;
                mSelectedIndex = count;
            }
        }
    }

    public SHlsTrackSelection(float prefer, SHlsTrackSelectionBufferProvider provider,
                              TrackGroup group, BandwidthMeter meter, int... tracks) {
        super(group, tracks);
        mGroup = group;
        mBandwidthMeter = meter;
        mTracks = tracks;
        mBitrates = new int[length];
        for(int i=0; i< length; i++)
            mBitrates[i] = getFormat(length - i -1).bitrate;
        mBufferProvider = provider;
        mPreferBuff = prefer;
        // Half the preferred buffer in ms, but at least 2 s; a 10 s preference gives 5000.
        mDelay = Math.max(2000, (int)(mPreferBuff * 1000) / 2);
        mMinBitrate = mBitrates[0];
        mMaxBitrate = mBitrates[length-1];
    }

    @Override
    public boolean blacklist(int index, long exclusionDurationMs) {
        // Records the exclusion in both the delegate and this object.
        if (mTrackSelection != null) mTrackSelection.blacklist(index, exclusionDurationMs);
        return super.blacklist(index, exclusionDurationMs);
    }

    @Override
    public void enable() {
        if (mTrackSelection != null) mTrackSelection.enable();
    }

    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        // Without a delegate, every queued chunk is kept.
        int ret = mTrackSelection != null ? mTrackSelection.evaluateQueueSize(playbackPositionUs, queue) : queue.size();
        return ret;
    }

    @Override
    public int getSelectedIndex() {
        return mTrackSelection != null ?  mTrackSelection.getSelectedIndex() : 0;
    }

    @Override
    public int getSelectionReason() {
        return mTrackSelection != null ? mTrackSelection.getSelectionReason() : C.SELECTION_REASON_INITIAL;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    @Override
    protected boolean isBlacklisted(int index, long nowMs) {
        return super.isBlacklisted(index, nowMs);
    }

    @Override
    public void onPlaybackSpeed(float playbackSpeed) {
        if (mTrackSelection != null) mTrackSelection.onPlaybackSpeed(playbackSpeed);
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                    List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
        float prefer = mBufferProvider.getPreferBuff();
        // A fixed delegate is rebuilt on every call with a non-empty queue while the preference is
        // positive. As a result, a preference that moves into (0, 15] switches to
        // AdaptiveSelection, which is then always reused.
        if (mTrackSelection != null &&
                (!(prefer > 0.0f) || !(mTrackSelection instanceof FixedTrackSelection))) {
            mTrackSelection.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators);
        }
        else if (queue.size() > 0) {
            // buffer-driven selection for a preferred buffer of up to 15 s, otherwise the factory's selection
            if (!(prefer <= 0.0f) && !(prefer > 15.0f))
                mTrackSelection = new AdaptiveSelection(mGroup, mTracks);
            else {
                FixedTrackSelection.Factory factory = new FixedTrackSelection.Factory();
                mTrackSelection = (BaseTrackSelection)
                        factory.createTrackSelection(mGroup, mBandwidthMeter, mTracks);
            }
        }
    }
}
