package com.google.android.exoplayer2.source.shls;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.a.a_2;
import com.google.android.exoplayer2.drm.q;
import com.google.android.exoplayer2.drm.u;
import com.google.android.exoplayer2.h.f_2;
import com.google.android.exoplayer2.h.o;
import com.google.android.exoplayer2.i.K;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.l;

/**
 * Static factory only. Every overload ends in the last one, which is the only place an
 * SHlsExoPlayer is constructed.
 */
public class SHlsExoPlayerFactory {

	private SHlsExoPlayerFactory() {
	}

	private static f_2 singletonBandwidthMeter;

	/**
	 * Synchronized lazy creation, so concurrent first calls still produce one meter. All players
	 * built without an explicit meter share it.
	 */
	private static synchronized f_2 getDefaultBandwidthMeter() {
		if (singletonBandwidthMeter == null) {
			singletonBandwidthMeter = new com.google.android.exoplayer2.h.q.a_2().a();
		}
		return singletonBandwidthMeter;
	}

	@Deprecated
	public static SHlsExoPlayer newSHlsInstance(Context context, l trackSelector,
			LoadControl loadControl) {
		// Uses a new DefaultRenderersFactory for the context and no DRM session manager.
		return newSHlsInstance(context, new DefaultRenderersFactory(context), trackSelector, loadControl);
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance with a {@link DefaultRenderersFactory}.
	 *
	 * @param context A {@link Context}.
	 * @param trackSelector The track selector that will be used by the instance.
	 * @param drmSessionManager An optional {@link q} for sessions with DRM
	 *     protected content.
	 */
	@Deprecated
	public static SHlsExoPlayer newSHlsInstance(Context context, l trackSelector,
			LoadControl loadControl, q<u> drmSessionManager) {
		return newSHlsInstance(context, new DefaultRenderersFactory(context), trackSelector, loadControl,
				drmSessionManager);
	}

	@Deprecated
	public static SHlsExoPlayer newSHlsInstance(Context context, l trackSelector,
			LoadControl loadControl, q<u> drmSessionManager,
			@DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode) {
		// The extension renderer mode is applied to a fresh DefaultRenderersFactory before
		// delegating.
		return newSHlsInstance(
				context,
				new DefaultRenderersFactory(context).setExtensionRendererMode(extensionRendererMode),
				trackSelector,
				loadControl,
				drmSessionManager);
	}

	@Deprecated
	public static SHlsExoPlayer newSHlsInstance(Context context, l trackSelector,
			LoadControl loadControl, q<u> drmSessionManager,
			@DefaultRenderersFactory.ExtensionRendererMode int extensionRendererMode, long allowedVideoJoiningTimeMs) {
		// Like the overload above, but also sets the allowed video joining time in milliseconds on
		// the new factory.
		return newSHlsInstance(
				context,
				new DefaultRenderersFactory(context)
						.setExtensionRendererMode(extensionRendererMode)
						.setAllowedVideoJoiningTimeMs(allowedVideoJoiningTimeMs),
				trackSelector,
				loadControl,
				drmSessionManager);
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance with a {@link DefaultTrackSelector}.
	 *
	 * @param context A {@link Context}.
	 */
	public static SHlsExoPlayer newSHlsInstance(Context context) {
		// Each call creates its own DefaultTrackSelector, so selectors are never shared between
		// players.
		return newSHlsInstance(context, new DefaultTrackSelector());
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance with a default {@link RenderersFactory} and {@link
	 * LoadControl}.
	 *
	 * @param context A {@link Context}.
	 * @param trackSelector The track selector that will be used by the instance.
	 */
	public static SHlsExoPlayer newSHlsInstance(Context context, l trackSelector) {
		return newSHlsInstance(context, new DefaultRenderersFactory(context), trackSelector);
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance with a default {@link LoadControl}.
	 *
	 * @param context A {@link Context}.
	 * @param renderersFactory A factory for creating renderers to be used by the
	 *     instance.
	 * @param trackSelector The track selector that will be used by the instance.
	 */
	public static SHlsExoPlayer newSHlsInstance(
			Context context, RenderersFactory renderersFactory, l trackSelector) {
		// A new DefaultLoadControl per call. Load controls are not shared, unlike the bandwidth
		// meter.
		return newSHlsInstance(
				/* context= */ context,
				renderersFactory,
				trackSelector,
				new DefaultLoadControl());
	}

	@Deprecated
	public static SHlsExoPlayer newSHlsInstance(
			RenderersFactory renderersFactory, l trackSelector) {
		return newSHlsInstance(
				/* context= */ null,
				renderersFactory,
				trackSelector,
				new DefaultLoadControl());
	}

	/**
	 * A positive bufferForPlaybackMs replaces the default load control with one that uses it as the
	 * buffer needed to start and to resume playback.
	 */
	public static SHlsExoPlayer newSHlsInstance(Context context, RenderersFactory renderersFactory,
			l trackSelector, q<u> drmSessionManager,
			int bufferForPlaybackMs) {
		// Zero or negative values fall back to DefaultLoadControl defaults instead of a
		// zero-length start buffer.
		if (bufferForPlaybackMs <= 0) {
			return newSHlsInstance(context, renderersFactory, trackSelector, new DefaultLoadControl(),
					drmSessionManager);
		}
		// DefaultLoadControl arguments in order: an allocator built with 64*1024 = 65536, a 15000
		// ms minimum buffer, and a 50000 ms maximum buffer. Then bufferForPlaybackMs is used for
		// both first start and resume after rebuffer, followed by -1 target bytes and time
		// thresholds taking priority over size.
		return newSHlsInstance(context, renderersFactory, trackSelector, new DefaultLoadControl(
				new o(true, 64*1024), 15000,50000, bufferForPlaybackMs, bufferForPlaybackMs, -1, true
		), drmSessionManager);
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance with a default {@link LoadControl}.
	 *
	 * @param context A {@link Context}.
	 * @param renderersFactory A factory for creating renderers to be used by the
	 *     instance.
	 * @param trackSelector The track selector that will be used by the instance.
	 * @param drmSessionManager An optional {@link q} for sessions with DRM
	 *     protected content.
	 */
	public static SHlsExoPlayer newSHlsInstance(
			Context context,
			RenderersFactory renderersFactory,
			l trackSelector,
			q<u> drmSessionManager) {
		return newSHlsInstance(
				/* context= */ context,
				renderersFactory,
				trackSelector,
				new DefaultLoadControl(),
				drmSessionManager);
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance without a DRM session manager.
	 *
	 * @param context A {@link Context}.
	 * @param renderersFactory A factory for creating renderers to be used by the
	 *     instance.
	 * @param trackSelector The track selector that will be used by the instance.
	 * @param loadControl The {@link LoadControl} that will be used by the instance.
	 */
	public static SHlsExoPlayer newSHlsInstance(Context context,
			RenderersFactory renderersFactory, l trackSelector, LoadControl loadControl) {
		// No DRM session manager. The looper comes from K.a(), as in the other overloads that take
		// no looper.
		return newSHlsInstance(
				/* context= */ context,
				renderersFactory,
				trackSelector,
				loadControl,
				/* drmSessionManager= */ null,
				/* looper= */ K.a());
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance.
	 *
	 * @param context A {@link Context}.
	 * @param renderersFactory A factory for creating renderers to be used by the
	 *     instance.
	 * @param trackSelector The track selector that will be used by the instance.
	 * @param loadControl The {@link LoadControl} that will be used by the instance.
	 * @param drmSessionManager An optional {@link q} for sessions with DRM
	 *     protected content.
	 */
	public static SHlsExoPlayer newSHlsInstance(
			Context context,
			RenderersFactory renderersFactory,
			l trackSelector,
			LoadControl loadControl,
			q<u> drmSessionManager) {
		return newSHlsInstance(
				/* context= */ context,
				renderersFactory,
				trackSelector,
				loadControl,
				drmSessionManager,
				/* looper= */ K.a());
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance that uses the given {@link f_2}.
	 *
	 * @param context A {@link Context}.
	 * @param renderersFactory A factory for creating renderers to be used by the
	 *     instance.
	 * @param trackSelector The track selector that will be used by the instance.
	 * @param loadControl The {@link LoadControl} that will be used by the instance.
	 * @param drmSessionManager An optional {@link q} for sessions with DRM
	 *     protected content.
	 * @param bandwidthMeter The {@link f_2} that will be used by the instance.
	 */
	public static SHlsExoPlayer newSHlsInstance(
			Context context,
			RenderersFactory renderersFactory,
			l trackSelector,
			LoadControl loadControl,
			q<u> drmSessionManager,
			f_2 bandwidthMeter) {
		// Each player gets a new analytics collector, while the bandwidth meter is the one passed
		// in.
		return newSHlsInstance(
				/* context= */ context,
				renderersFactory,
				trackSelector,
				loadControl,
				drmSessionManager,
				bandwidthMeter,
				new a_2.a_3(),
				/* looper= */ K.a());
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance.
	 *
	 * @param context A {@link Context}.
	 * @param renderersFactory A factory for creating renderers to be used by the
	 *     instance.
	 * @param trackSelector The track selector that will be used by the instance.
	 * @param loadControl The {@link LoadControl} that will be used by the instance.
	 * @param drmSessionManager An optional {@link q} for sessions with DRM
	 *     protected content.
	 * @param analyticsCollector An {@link a_2.a_3} passed to the instance.
	 */
	public static SHlsExoPlayer newSHlsInstance(
			Context context, RenderersFactory renderersFactory, l trackSelector,
			LoadControl loadControl, q<u> drmSessionManager,
			a_2.a_3 analyticsCollector) {
		return newSHlsInstance(
				/* context= */ context,
				renderersFactory,
				trackSelector,
				loadControl,
				drmSessionManager,
				analyticsCollector,
				/* looper= */ K.a());
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance with a custom {@link Looper}.
	 *
	 * @param context A {@link Context}.
	 * @param renderersFactory A factory for creating renderers to be used by the
	 *     instance.
	 * @param trackSelector The track selector that will be used by the instance.
	 * @param loadControl A {@link LoadControl} that will be used by the instance.
	 * @param drmSessionManager An optional {@link q} for sessions with DRM
	 *     protected content.
	 * @param looper The {@link Looper} passed to the instance.
	 */
	public static SHlsExoPlayer newSHlsInstance(
			Context context,
			RenderersFactory renderersFactory,
			l trackSelector,
			LoadControl loadControl,
			q<u> drmSessionManager,
			Looper looper) {
		// A fresh analytics collector per player is paired with the caller's looper.
		return newSHlsInstance(
				/* context= */ context,
				renderersFactory,
				trackSelector,
				loadControl,
				drmSessionManager,
				new a_2.a_3(),
				looper);
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance with a {@link f_2} singleton instance that
	 * will be shared by all players created via this method.
	 *
	 * @param context A {@link Context}.
	 * @param renderersFactory A factory for creating renderers to be used by the
	 *     instance.
	 * @param trackSelector The track selector that will be used by the instance.
	 * @param loadControl The {@link LoadControl} that will be used by the instance.
	 * @param drmSessionManager An optional {@link q} for sessions with DRM
	 *     protected content.
	 * @param analyticsCollector An {@link a_2.a_3} passed to the instance.
	 * @param looper The {@link Looper} passed to the instance.
	 */
	public static SHlsExoPlayer newSHlsInstance(
			Context context,
			RenderersFactory renderersFactory,
			l trackSelector,
			LoadControl loadControl,
			q<u> drmSessionManager,
			a_2.a_3 analyticsCollector,
			Looper looper) {
		// Substitutes the shared singleton meter, so bandwidth estimates from all players built
		// this way feed the same instance.
		return newSHlsInstance(
				/* context= */ context,
				renderersFactory,
				trackSelector,
				loadControl,
				drmSessionManager,
				getDefaultBandwidthMeter(),
				analyticsCollector,
				looper);
	}

	/**
	 * Creates an {@link SHlsExoPlayer} instance.
	 *
	 * @param context A {@link Context}.
	 * @param renderersFactory A factory for creating renderers to be used by the
	 *     instance.
	 * @param trackSelector The track selector that will be used by the instance.
	 * @param loadControl The {@link LoadControl} that will be used by the instance.
	 * @param drmSessionManager An optional {@link q} for sessions with DRM
	 *     protected content.
	 * @param bandwidthMeter The {@link f_2} that will be used by the instance.
	 * @param analyticsCollector An {@link a_2.a_3} passed to the instance.
	 * @param looper The {@link Looper} passed to the instance.
	 */
	public static SHlsExoPlayer newSHlsInstance(
			Context context,
			RenderersFactory renderersFactory,
			l trackSelector,
			LoadControl loadControl,
			q<u> drmSessionManager,
			f_2 bandwidthMeter,
			a_2.a_3 analyticsCollector,
			Looper looper) {
		// Uses the constructor overload without a clock argument, and the constructor starts
		// buffer checking immediately.
		return new SHlsExoPlayer(
				/* context= */ context,
				renderersFactory,
				trackSelector,
				loadControl,
				drmSessionManager,
				bandwidthMeter,
				analyticsCollector,
				looper);
	}

}
