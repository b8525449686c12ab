/*
 * Extends SimpleExoPlayer to keep the buffered-ahead time near a target by slightly speeding up or
 * slowing down playback. checkBufferTime first runs from init during construction. It reposts
 * _checkBuffer on _handler every DELTA_BUFFER_TIME ms while the manifest is null or of type n.
 * While playing, it copies the playlist's sigmaDelayTime into the target through setBufferLength,
 * which recomputes the thresholds. The gap between buffered and current position then picks one of
 * five rates kept in _playbackRate. Both prepare overloads reset the rate to normal, release stops
 * further posts, and the static setters only forward values to c_2.
 */
package com.google.android.exoplayer2.source.shls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.a.a_2;
import com.google.android.exoplayer2.drm.q;
import com.google.android.exoplayer2.drm.u;
import com.google.android.exoplayer2.h.f_2;
import com.google.android.exoplayer2.source.F;
import com.google.android.exoplayer2.source.shls.playlist.SHlsExtraDataListener;
import com.google.android.exoplayer2.source.shls.playlist.SHlsMediaPlaylist;
import com.google.android.exoplayer2.trackselection.l;

import java.util.Vector;

public class SHlsExoPlayer extends SimpleExoPlayer {

	private boolean _inited = false;
	private boolean _released = false;
	/**
	 * Posted on _handler by checkBufferTime; removing it by identity cancels the pending check.
	 */
	private Runnable _checkBuffer = new k(this);
	/**
	 * Last rate passed to setRate, compared against the rate constants through checkRate.
	 */
	private float _playbackRate = 1.0f;

	private final float NORMAL_RATE = 1.0f;
	private final float DECREASE_RATE = 0.95f;
	private final float INCREASE_RATE = 1.05f;
	private final float DECREASE_RATE2 = 0.93f;
	private final float INCREASE_RATE2 = 1.07f;

	private Handler _handler = new Handler();

	private long DELTA_BUFFER_TIME = 1000;

	/**
	 * Target buffered-ahead time in ms; the initial -1 makes checkBufferTime skip rate changes
	 * until a playlist or setBufferLength supplies a value.
	 */
	private long NORMAL_BUFFER_TIME = -1;
	/**
	 * Thresholds derived from the target; refreshBufferData recomputes them, with a smaller upper
	 * margin, whenever the target changes.
	 */
	private long MAX_BUFFER_TIME = NORMAL_BUFFER_TIME + DELTA_BUFFER_TIME;
	private long MAX2_BUFFER_TIME = MAX_BUFFER_TIME + DELTA_BUFFER_TIME;
	private long MIN_BUFFER_TIME = NORMAL_BUFFER_TIME - DELTA_BUFFER_TIME / 2;
	private long MIN2_BUFFER_TIME = NORMAL_BUFFER_TIME - DELTA_BUFFER_TIME;

	protected SHlsExoPlayer(Context context, RenderersFactory renderersFactory, l trackSelector,
			LoadControl loadControl, f_2 bandwidthMeter,
			q<u> drmSessionManager, Looper looper) {
		super(context, renderersFactory, trackSelector, loadControl, bandwidthMeter, drmSessionManager, looper);

		init();
	}

	protected SHlsExoPlayer(Context context, RenderersFactory renderersFactory, l trackSelector,
			LoadControl loadControl, q<u> drmSessionManager,
			f_2 bandwidthMeter, a_2.a_3 analyticsCollector, Looper looper) {
		super(context, renderersFactory, trackSelector, loadControl, drmSessionManager, bandwidthMeter,
				analyticsCollector, looper);

		init();
	}

	protected SHlsExoPlayer(Context context, RenderersFactory renderersFactory, l trackSelector,
			LoadControl loadControl, q<u> drmSessionManager,
			f_2 bandwidthMeter, a_2.a_3 analyticsCollector, com.google.android.exoplayer2.i.f_2 clock,
			Looper looper) {
		super(context, renderersFactory, trackSelector, loadControl, drmSessionManager, bandwidthMeter,
				analyticsCollector, clock, looper);

		init();
	}

	/**
	 * 用来检测缓冲时间
	 */
	final void checkBufferTime() {

		// Drops any pending check so repeated calls through startCheckBufferTime or init never
		// stack two polling chains.
		_handler.removeCallbacks(_checkBuffer);

		final Object manifest = getCurrentManifest();
		if (manifest == null) {
			_handler.postDelayed(_checkBuffer, DELTA_BUFFER_TIME);
			return;
		}
		// Any other manifest type ends polling, since nothing is reposted on this path.
		if (!(manifest instanceof n)) {
			return;
		}
		_handler.postDelayed(_checkBuffer, DELTA_BUFFER_TIME);

		if (getPlayWhenReady()) {

			// 设置目标缓冲时间
			n m = (n) getCurrentManifest();
			if (m != null) {
				final SHlsMediaPlaylist h = m.b;
				if(h!=null)
				{
					final long sigmaDelayTime = h.sigmaDelayTime;
					// unset time value
					if (sigmaDelayTime == -9223372036854775807L) {
						return;
					}
					setBufferLength(sigmaDelayTime);
				}
			}

			if (NORMAL_BUFFER_TIME < 0) {
				return;
			}

			// 比较缓冲时间
			long delta = getBufferedPosition() - getCurrentPosition();
			// A non-positive gap leaves the current rate unchanged.
			if (delta > 0) {
				if (checkRate(NORMAL_RATE)) {
					if (delta > MAX2_BUFFER_TIME) {
						setRate(INCREASE_RATE2);
					} else if (delta > MAX_BUFFER_TIME) {
						setRate(INCREASE_RATE);
					} else if (delta < MIN2_BUFFER_TIME) {
						setRate(DECREASE_RATE2);
					} else if (delta < MIN_BUFFER_TIME) {
						setRate(DECREASE_RATE);
					}

				} else if (checkRate(INCREASE_RATE)) {
					// Falls back from 1.05 only once the gap is within 30% of the way from target
					// to MAX; with a target of 3000 that is (3250*3 + 3000*7)/10 = 3075 ms, so the
					// rate does not flip back and forth at the 3250 boundary.
					if (delta <= (MAX_BUFFER_TIME * 3 + NORMAL_BUFFER_TIME * 7) / 10) {
						setRate(NORMAL_RATE);

					} else if (delta > MAX2_BUFFER_TIME) {
						setRate(INCREASE_RATE2);
					}
				} else if (checkRate(INCREASE_RATE2)) {
					// From 1.07 the rate steps down to 1.05, not straight to normal.
					if (delta < MAX2_BUFFER_TIME) {
						setRate(INCREASE_RATE);
					}
				} else if (checkRate(DECREASE_RATE)) {
					// Slow rates return to normal only once the gap has regrown to the full
					// target, not merely to MIN.
					if (delta >= NORMAL_BUFFER_TIME) {
						setRate(NORMAL_RATE);
					}
				} else if (checkRate(DECREASE_RATE2)) {
					if (delta >= MIN_BUFFER_TIME) {
						setRate(DECREASE_RATE);
					}
				}
			}
		}
	}

	private boolean checkRate(float rate) {
		// A ±0.01 band absorbs float rounding; neighbouring rate constants differ by 0.02, so each
		// band matches one constant.
		return _playbackRate >= rate - 0.01f && _playbackRate <= rate + 0.01f;
	}

	private void init() {
		// The guard makes init run once. Release does not reset it.
		if (_inited) {
			return;
		}
		_inited = true;

		// Starts the first check during construction.
		checkBufferTime();
	}

	/**
	 * 已经修改了 缓冲时间
	 */
	private void refreshBufferData() {
		// With a target of 3000 ms this gives MAX 3250, MAX2 4250, MIN 2500 and MIN2 2000; at
		// normal speed a gap of 4500 selects 1.07 and a gap of 2200 selects 0.95.
		MAX_BUFFER_TIME = NORMAL_BUFFER_TIME + DELTA_BUFFER_TIME / 4;
		MAX2_BUFFER_TIME = MAX_BUFFER_TIME + DELTA_BUFFER_TIME;
		MIN_BUFFER_TIME = NORMAL_BUFFER_TIME - DELTA_BUFFER_TIME / 2;
		MIN2_BUFFER_TIME = NORMAL_BUFFER_TIME - DELTA_BUFFER_TIME;
	}

	public static void removeSHlsExtraDataListener(SHlsExtraDataListener Listener) {
		// Forwards to c_2 without touching any player state.
		com.google.android.exoplayer2.source.shls.playlist.c_2.a(Listener);
	}

	private void setRate(final float rate) {
		_playbackRate = rate;
		// Field and player parameters change together so checkRate compares against the speed just
		// applied.
		setPlaybackParameters(new PlaybackParameters(_playbackRate));
	}

	public static void setSHlsExtraDataListener(SHlsExtraDataListener Listener) {
		com.google.android.exoplayer2.source.shls.playlist.c_2.b(Listener);
	}

	public static void setSigmaDrmUrl(Vector<String> url) {
		com.google.android.exoplayer2.source.shls.playlist.c_2.a(url);
	}

	public static void setSigmaUid(String uid) {
		com.google.android.exoplayer2.source.shls.playlist.c_2.b(uid);
	}

	public float getRate() {
		return _playbackRate;
	}

	public float getTargetBufferTime() {
		// Converts ms to seconds: a target of 3000 gives 3.0, and the unset -1 gives -0.001.
		return 1.0f * NORMAL_BUFFER_TIME / 1000.0f;
	}

	public void prepare(F mediaSource) {
		super.prepare(mediaSource);
		// New media starts at normal speed, so a rate left from the previous source is not carried
		// over.
		setRate(NORMAL_RATE);
	}

	@Override
	public void release() {
		// Set before releasing so startCheckBufferTime refuses to restart polling.
		_released = true;
		super.release();
		_handler.removeCallbacks(_checkBuffer);
	}

	public void setBufferLength(final long value) {
		// An unchanged target skips recomputing thresholds; checkBufferTime calls this on every
		// tick with the playlist value.
		if (NORMAL_BUFFER_TIME == value) {
			return;
		}
		NORMAL_BUFFER_TIME = value;
		refreshBufferData();
	}

	public void startCheckBufferTime() {
		// Nothing is checked again once the player is released.
		if (!_released) {
			// Can restart polling after it stopped, such as when the manifest was not of type n.
			checkBufferTime();
		}
	}

	public void prepare(F mediaSource, boolean resetPosition, boolean resetState) {
		super.prepare(mediaSource, resetPosition, resetState);
		// Same rate reset as the single-argument prepare.
		setRate(NORMAL_RATE);
	}
}
