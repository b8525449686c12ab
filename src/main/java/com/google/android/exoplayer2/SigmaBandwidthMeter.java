/*
 * Estimates download bitrate and a suggested buffer length from HLS segment transfers reported to
 * a process-wide singleton. onOpen, onRead and onClose record per-read byte counts and per-segment
 * timings for URIs ending in .ts into two fixed-size ring buffers, under the instance lock.
 * getBitrateEstimate recomputes at most once per second: it takes a throughput from a histogram of
 * per-read speeds in getCurrentBitrate and scales it by how many segment durations the buffer
 * covers. suggestionBuffer uses the slowest recent segment load. setConfig sets the limits and the
 * segment duration, and clears both histories.
 */
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class SigmaBandwidthMeter implements BandwidthMeter {
    /**
     * Supplies the current buffer length in the same units as the segment duration; without a
     * provider, getBitrateEstimate assumes 15.
     */
    public interface BufferTimeProvider {
        float bufferTime();
    }

    /**
     * One histogram bucket, holding the summed speeds and the number of reads that fell into it.
     */
    class SpeedInfo {
        long mBandwidth;
        long mCount;
    }

    /**
     * Converts both times from milliseconds to seconds so they compare with mSegmentDuration.
     */
    class SegmentInfo {
        float mTimeToFirstByte;
        float mLoadTime;

        SegmentInfo (long timeToFirstByte, long loadTime) {
            mTimeToFirstByte = timeToFirstByte / 1000.0f;
            mLoadTime = loadTime / 1000.0f;
        }
    }

    class BytesInfo {
        long mSize;
        long mLoadTime;
        /**
         * One read, holding its byte count and the time value passed to onRead with it.
         */
        BytesInfo (long size, long loadTime) {
            mSize = size;
            mLoadTime = loadTime;
        }
    }

    /**
     * Fixed-capacity ring buffer addressed by a growing logical index. Entries getFrom() to
     * getTo() - 1 are the latest size() items, and get maps a logical index to its slot modulo the
     * capacity.
     */
    class ReuseList<T> {
        private int mIndex;
        private int mCapacity;
        private Object[] mItems;

        public ReuseList(int capacity) {
            mCapacity = capacity;
            mItems = new Object[mCapacity];
        }

        public T get(int i) {
            return (T) mItems[i % mCapacity];
        }

        public int getFrom() {
            return Math.max(mIndex - mCapacity, 0);
        }

        public int getTo() {
            return mIndex;
        }

        public void push(T item) {
            mItems[(mIndex ++) % mCapacity] = item;

            // Keep the index bounded while preserving its position in the ring
            if (mIndex > 2048) {
                // For example, with capacity 128 an index of 2049 becomes 1 + 128 = 129, so
                // getFrom() is 1, getTo() is 129, and the same 128 slots stay readable.
                mIndex %= mCapacity;
                mIndex += mCapacity;
            }
        }

        /**
         * Only rewinds the index; old items stay in the array but fall outside getFrom to getTo,
         * and size() becomes 0.
         */
        public void reset () {
            mIndex = 0;
        }

        public int size() {
            return mIndex < mCapacity ?  mIndex : mCapacity;
        }
    }

    private static SigmaBandwidthMeter mInstance= new SigmaBandwidthMeter();

    public static SigmaBandwidthMeter getInstance() {
        return mInstance;
    }

    private SigmaBandwidthMeter() { }

    /**
     * Each history keeps only the latest 128 samples.
     */
    private ReuseList<BytesInfo> mBytes = new ReuseList<BytesInfo> (128);
    private ReuseList<SegmentInfo> mSegments = new ReuseList<SegmentInfo> (128);

    /**
     * The .ts transfer currently being timed; reads and closes for any other DataSpec, compared by
     * reference, are ignored.
     */
    private DataSpec mWorking;
    private long mFirstByteTime, mStartTime;

    private float mSegmentDuration = 2f;
    private float mMinBufferTime = 3f, mMaxBufferTime = 15f;
    private int mCurrentBitrate;
    private long mLastUpdate;

    private BufferTimeProvider mBufferProvider;

    public void setConfig(float min, float max, float duration) {
        mMinBufferTime = min;
        mMaxBufferTime = max;
        mSegmentDuration = duration;

        mSegments.reset();
        mBytes.reset();
    }

    protected float badRequest(float probability, float bufferLength) {
        synchronized (this) {
            // Looks back over the last floor(bufferLength / probability) segments, never before
            // the oldest one kept, and returns the longest load time among them; with 30 and 2
            // that is the last 15. At least one segment must be stored, which suggestionBuffer
            // checks before calling.
            int n = (int) Math.floor(bufferLength / probability);

            n = Math.max(mSegments.getFrom(), mSegments.getTo() - n);

            float u = mSegments.get(n).mLoadTime;
            for (n++; n < mSegments.getTo(); n++) {
                SegmentInfo info = mSegments.get(n);
                if (u < info.mLoadTime) u = info.mLoadTime;
            }
            return u;
        }
    }

    protected float factor(float probability) {
        return probability + probability * probability;
    }

    public float suggestionBuffer() {
        synchronized (this) {
            // An empty history returns 1.5 segment durations, which is 3 with the default of 2.
            if (mSegments.size() == 0) return mSegmentDuration * 1.5f;
        }

        float u = badRequest(mSegmentDuration, 30);
        // With a 2 s duration and a worst load of 4 s, k = 0.5 + 0.25 = 0.75 and tau = 4 - 1.5 =
        // 2.5, which the clamp raises to the 3 s minimum. A worst load of 10 s gives 10 - 0.48 =
        // 9.52.
        float k = factor(mSegmentDuration / u);
        float tau = u - mSegmentDuration * k;

        if (tau >= mMaxBufferTime) tau = mMaxBufferTime;
        else if (tau < mMinBufferTime) tau = mMinBufferTime;

        return tau;
    }

    @Override
    public long getBitrateEstimate() {
        long now = System.currentTimeMillis();
        // Recomputes at most once per second; mLastUpdate starts at 0, so the first call always
        // computes.
        if (now - mLastUpdate < 1000) {
            return mCurrentBitrate;
        }
        mLastUpdate = now;

        float bufferLength = mBufferProvider != null ? mBufferProvider.bufferTime() : 15f;

        float ttfb = 0;
        int num = 0;
        synchronized (this) {
            for (int i = mSegments.getFrom(); i < mSegments.getTo();i++) {
                ttfb += mSegments.get(i).mTimeToFirstByte;
                num++;
            }
            // With no segments, the average time to first byte comes out as 0 instead of a
            // division by zero.
            if (num == 0) num = 1;
        }

        float ttfb_avg = ttfb / num;
        // Number of segment durations the buffer covers after one average time to first byte,
        // floored at 1 so the estimate is never scaled down. For example, a 15 s buffer, a 0.5 s
        // average and 2 s segments give 7.25.
        float tr = (bufferLength - ttfb_avg) / mSegmentDuration;
        if (tr < 0) tr = 0;
        if (tr < 1) tr = 1;

        long currentBitrate = getCurrentBitrate();
        // The -1 that getCurrentBitrate returns for no samples passes through unscaled.
        int newBitrate = currentBitrate < 0 ? (int) currentBitrate : (int)Math.floor(currentBitrate * tr);

        mCurrentBitrate = newBitrate;
        System.err.println(String.format("Update bitrate: %5d %.1f", mCurrentBitrate / 1024, suggestionBuffer()));
        return mCurrentBitrate;
    }

    protected long getCurrentBitrate() {
        int count;
        BytesInfo[] bytes;
        synchronized(this) {
            count = mBytes.size();
            if (count == 0) return -1;
            // Copies the samples under the lock so the histogram work below runs without holding
            // it.
            bytes = new BytesInfo[count];
            for (int i = mBytes.getFrom(),j = 0; i<  mBytes.getTo(); i++,j++) bytes[j] = mBytes.get(i);
        }

        for(int i=0;i<count - 1;i++) {
            for(int j=i;j<count;j++) {
                if (bytes[i].mSize > bytes[j].mSize) {
                    BytesInfo t = bytes[i]; bytes[i] = bytes[j]; bytes[j] = t;
                }
            }
        }

        Hashtable<Integer, SpeedInfo> speeds = new Hashtable<Integer, SpeedInfo>();

        for(BytesInfo info : bytes) {
            if (info.mLoadTime > 0) {
                // mSize / mLoadTime is long division before widening, so 64000 bytes over 200
                // gives 320, which lands in bucket 300.
                float bw = info.mSize / info.mLoadTime;   // KB/s
                int speed = (int) (Math.floor(bw / 100.0f) * 100);
                SpeedInfo speedInfo = speeds.get(speed);
                if (speedInfo == null) {
                    speedInfo = new SpeedInfo();
                    speeds.put(speed, speedInfo);
                }
                speedInfo.mBandwidth += bw;
                speedInfo.mCount ++;
            }
        }

        ArrayList<Integer> sortedKeys = new ArrayList<Integer>();
        for(Map.Entry<Integer, SpeedInfo> entry : speeds.entrySet()) {
            int key = entry.getKey().intValue();
            // Keys are multiples of 100, so this drops only the 0 bucket, i.e. reads slower than
            // 100 bytes per time unit.
            if (key <= 50) {
                continue;
            }
            SpeedInfo info = entry.getValue();
            int j;
            // Inserting before the first key with an equal or larger count keeps sortedKeys in
            // ascending order of sample count.
            for(j=0;j<sortedKeys.size();j++) {
                SpeedInfo jInfo = speeds.get(sortedKeys.get(j));
                if (jInfo.mCount >= info.mCount) break;
            }
            sortedKeys.add(j, entry.getKey());
        }

        long sum = 0;
        float bandwidth = 0;
        int k = sortedKeys.size() - 1;
        // Walks back from the end over at most four keys, the most populated buckets.
        while (k >= 0 && k > sortedKeys.size() - 5) {
            SpeedInfo info = speeds.get(sortedKeys.get(k));
            bandwidth += info.mBandwidth;
            sum += info.mCount;
            k--;
        }
        // Averages speed over the reads in those buckets and multiplies by 1000 and 8, turning a
        // per-millisecond byte rate into bits per second. When sum is 0 the result is discarded
        // and 0 returned instead.
        bandwidth = bandwidth * 1000 * 8 / sum;

        long currentBitrate = sum > 0 ? (int)Math.floor(bandwidth) : 0;

        return currentBitrate;
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
    }

    @Override
    public TransferListener getTransferListener() {
        // No TransferListener is provided; samples reach this meter only through onOpen, onRead
        // and onClose.
        return null;
    }

    public void onOpen(DataSpec dataSpec) {
        synchronized (this) {

            // Only .ts opens replace mWorking; opening any other URI leaves the current transfer
            // being timed.
            if (!dataSpec.uri.toString().endsWith(".ts")) return;

            mWorking = dataSpec;

            mStartTime = System.currentTimeMillis();
            mFirstByteTime = 0;
        }
    }

    public void onRead(DataSpec dataSpec, long bytesRead, long dataEndMs) {
        synchronized (this) {
            if (dataSpec != mWorking) return;

            // The first read of the transfer marks the time to first byte.
            if (mFirstByteTime == 0) mFirstByteTime = System.currentTimeMillis();
            mBytes.push(new BytesInfo(bytesRead, dataEndMs));
        }
    }

    public void onClose(DataSpec dataSpec) {
        synchronized (this) {
            if (dataSpec != mWorking) return;
            long now = System.currentTimeMillis();
            // If no read arrived, the time to first byte falls back to the whole duration.
            long ttfb = mFirstByteTime != 0 ? mFirstByteTime - mStartTime : now - mStartTime;
            long duration = now - mStartTime;

            mSegments.push(new SegmentInfo(ttfb, duration));

            long sinceStart = System.currentTimeMillis() - mStartTime;

            String uri = dataSpec.uri.toString();
            // Builds a short log name made of the parent directory plus the file name; for
            // x/ab/s.ts, p is 3 and the name is ab/s.ts.
            int p = uri.lastIndexOf("/") - 1;
            String prefix = uri.substring(0, p);
            String name = prefix.substring(prefix.lastIndexOf("/") + 1) + uri.substring(p);
            System.err.println(String.format("Download %12s in %3dms", name, sinceStart));
        }
    }

    public void setBufferTimeProvider(BufferTimeProvider bufferTimeProvider) {
        // Read on each recomputation in getBitrateEstimate.
        mBufferProvider = bufferTimeProvider;
    }
}
