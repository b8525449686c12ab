/*
 * Keeps the amount of media buffered ahead of the playhead near a target by nudging playback
 * speed. Once startCheckBufferTime is called, checkBufferTime reposts itself on a Handler every
 * NORMAL_BUFFER_TIME / 2 ms, reads buffered minus current position, and moves the rate among 0.93,
 * 0.95, 1, 1.05 and 1.07 through setRate. The thresholds are static, so setBufferLength and
 * setBufferDelta change them for every instance, and release stops the polling loop.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

public class LHlsExoPlayer extends SimpleExoPlayer {
    /**
     * Target lead in ms; half of it is also the polling interval, so checks run every 1000 ms by
     * default.
     */
    private static long NORMAL_BUFFER_TIME = 2000;
    private static long DELTA_BUFFER_TIME = 1000;

    /**
     * These initial values match what refreshBufferData derives from the defaults: 2000 + 1000,
     * 2000 + 2000, 2000 - 500 and 2000 - 1000.
     */
    private static long MAX_BUFFER_TIME = 3000;
    private static long MAX2_BUFFER_TIME = 4000;
    private static long MIN_BUFFER_TIME = 1500;
    private static long MIN2_BUFFER_TIME = 1000;

    private boolean _inited = false;

    private Runnable _checkBuffer = new Runnable() {
        @Override
        public void run() {
            checkBufferTime();
        }
    };

    /**
     * checkBufferTime compares _playbackRate against these exact constants with ==, which works
     * because setRate is only ever called with one of them.
     */
    private final float NORMAL_RATE = 1f;
    private final float DECREASE_RATE = 0.95f;
    private final float INCREASE_RATE = 1.05f;
    private final float DECREASE_RATE2 = 0.93f;
    private final float INCREASE_RATE2 = 1.07f;
    private float _playbackRate = NORMAL_RATE;

    /**
     * Created without a Looper argument, so callbacks run on the looper of the thread that
     * constructs the player.
     */
    private Handler _handler = new Handler();

    protected LHlsExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl, BandwidthMeter bandwidthMeter, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, Looper looper) {
        super(context, renderersFactory, trackSelector, loadControl, bandwidthMeter, drmSessionManager, looper);
    }

    protected LHlsExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, BandwidthMeter bandwidthMeter, AnalyticsCollector.Factory analyticsCollectorFactory, Looper looper) {
        super(context, renderersFactory, trackSelector, loadControl, drmSessionManager, bandwidthMeter, analyticsCollectorFactory, looper);
    }

    protected LHlsExoPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, BandwidthMeter bandwidthMeter, AnalyticsCollector.Factory analyticsCollectorFactory, Clock clock, Looper looper) {
        super(context, renderersFactory, trackSelector, loadControl, drmSessionManager, bandwidthMeter, analyticsCollectorFactory, clock, looper);
    }


    /**
     * Each tick moves the rate at most one step, with hysteresis. With the default thresholds, at
     * 1.0 a lead above 4000 ms gives 1.07, above 3000 ms gives 1.05, below 1000 ms gives 0.93 and
     * below 1500 ms gives 0.95. 1.05 returns to 1.0 only once the lead falls to 2000, 1.07 drops
     * to 1.05 at 3000, and the slow rates climb back the same way. For example, a 3500 ms lead at
     * 1.0 switches to 1.05 and stays there until the lead reaches 2000.
     */
    private void checkBufferTime() {
        // While paused, the rate is left unchanged and only the next check is scheduled.
        if (!getPlayWhenReady()) {
            _handler.removeCallbacks(_checkBuffer);
            _handler.postDelayed(_checkBuffer, NORMAL_BUFFER_TIME / 2);
            return;
        }

        long duration = getBufferedPosition() - getCurrentPosition();

        // A lead of zero or less, such as before anything is buffered, also skips adjustment.
        if (duration <= 0) {
            _handler.removeCallbacks(_checkBuffer);
            _handler.postDelayed(_checkBuffer, NORMAL_BUFFER_TIME / 2);
            return;
        }

        if (_playbackRate == NORMAL_RATE) {
            if (duration > MAX2_BUFFER_TIME) {
                setRate(INCREASE_RATE2);
            } else if (duration > MAX_BUFFER_TIME) {
                setRate(INCREASE_RATE);
            } else if (duration < MIN2_BUFFER_TIME) {
                setRate(DECREASE_RATE2);
            } else if (duration < MIN_BUFFER_TIME) {
                setRate(DECREASE_RATE);
            }
        } else if (_playbackRate == INCREASE_RATE) {
            if (duration <= NORMAL_BUFFER_TIME) setRate(NORMAL_RATE);
        } else if (_playbackRate == INCREASE_RATE2) {
            if (duration <= MAX_BUFFER_TIME) setRate(INCREASE_RATE);
        } else if (_playbackRate == DECREASE_RATE) {
            if (duration >= NORMAL_BUFFER_TIME) setRate(NORMAL_RATE);
        } else if (_playbackRate == DECREASE_RATE2) {
            if (duration >= MIN_BUFFER_TIME) setRate(DECREASE_RATE);
        }

        // Removing before posting keeps a single pending check even when this runs while one is
        // already queued.
        _handler.removeCallbacks(_checkBuffer);
        _handler.postDelayed(_checkBuffer, NORMAL_BUFFER_TIME / 2);
    }

    private void init() {
        // This guard keeps repeated startCheckBufferTime calls from starting a second polling
        // chain.
        if (_inited) return;
        _inited = true;
        checkBufferTime();
    }

    private void refreshBufferData() {
        // Derives all four thresholds from the target and the delta; a target of 4000 with delta
        // 1000 gives 5000, 6000, 3500 and 3000. DELTA_BUFFER_TIME / 2 is integer division, so a
        // delta of 1001 yields 500.
        MAX_BUFFER_TIME = NORMAL_BUFFER_TIME + DELTA_BUFFER_TIME;
        MAX2_BUFFER_TIME = NORMAL_BUFFER_TIME + DELTA_BUFFER_TIME * 2;
        MIN_BUFFER_TIME = NORMAL_BUFFER_TIME - DELTA_BUFFER_TIME / 2;
        MIN2_BUFFER_TIME = NORMAL_BUFFER_TIME - DELTA_BUFFER_TIME;
    }

    private void setRate(float rate) {
        this._playbackRate = rate;
        this.setPlaybackParameters(new PlaybackParameters(_playbackRate));
    }

    @Override
    public void release() {
        super.release();
        // Cancels the pending check; otherwise checkBufferTime would keep reposting itself on the
        // released player.
        _handler.removeCallbacks(_checkBuffer);
    }

    /**
     * Both setters write static fields, so they affect every instance and take effect on the next
     * tick, including the polling interval.
     */
    public void setBufferDelta(long bufferTime) {
        DELTA_BUFFER_TIME = bufferTime;
        refreshBufferData();
    }
    public void setBufferLength(long bufferTime) {
        NORMAL_BUFFER_TIME = bufferTime;
        refreshBufferData();
    }
    /**
     * Until this is called, no checks run and the rate stays at 1.0.
     */
    public void startCheckBufferTime() {
        init();
    }
}
