/*
 * Feeds playback statistics from an attached ExoPlayer into an analytics object (k1.b_2). attach
 * stores the player and URL, registers this object as a player listener and reports a format
 * guessed from the URL. Player events then drive a small PlaybackState2 machine in
 * onPlayerStateChanged that picks which analytics call to make, while the interface callbacks keep
 * counters for dropped frames, video size, bitrate, frame rate and loaded bytes.
 * PlayerInfoAdapter, handed to the analytics object in sendInit, reads those counters back through
 * the public getters. Nearly every path swallows exceptions, and analytics can be null, so most
 * methods check it first.
 */
package cyrevel;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.Locale;

import m2.e_2;
import m2.f_2;

import x3.q_2;

public final class ExoPlayerLoader implements Player.EventListener, q_2, MediaSourceEventListener, f_2, j2.c_2 {

    private static final String loaderVersion = "ExoPlayerLoader-2.8.5";
    private static final String pluginName = "AkamaiExoPlayerLoader";
    /**
     * Lowercase markers searched for in the manifest's toString; entry i pairs with
     * formatLabels[i], so both arrays must keep the same order.
     */
    private static String[] streamingTypes = {"hls", "dash", "smoothstreaming"};
    /**
     * The first three labels pair with streamingTypes; index 3 is the fallback, used for URLs
     * ending in ".mp4" and for manifests with no marker.
     */
    private static String[] formatLabels = {"HLS", "DASH", "MSS", "P"};
    /**
     * Equals 3, one past the last streamingTypes entry, so it selects formatLabels[3]; adding a
     * streaming type without adding a label would push this index out of bounds.
     */
    private static int defaultFormatIndex = streamingTypes.length;

    /**
     * Stays null if the constructor throws, which is why reporting paths check it; replaced with a
     * new instance when buffering starts again after SessionComplete.
     */
    private k1.b_2 analytics = null;
    private PlayerInfoAdapter statsProvider = null;
    private ExoPlayer player = null;

    /**
     * Starts Empty, becomes Init in sendInit, then moves through onPlayerStateChanged,
     * onPositionDiscontinuity and the error callbacks.
     */
    private PlaybackState2 state = PlaybackState2.Empty;

    /**
     * Summed from both J and onDroppedFrames and never reset, not even when a new session starts.
     */
    private int droppedFrames = 0;
    /**
     * Summed from the loadEventInfo.f values passed to b0 and f; never reset.
     */
    private long loadedBytes = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Last Format bitrate seen; compared with each new one so analytics.Y is called only on a
     * change.
     */
    private int bitrate = 0;
    /**
     * Only positive values are stored, so a Format without a frame rate keeps the last known one.
     */
    private float frameRate = 0;
    private String contentUrl = "";
    /**
     * Once true, the manifest check in M and onRenderedFirstFrame is skipped; cleared when a
     * session restarts.
     */
    private boolean formatReported = false;

    /**
     * Kept with configKey so a new analytics object can be built when a finished session starts
     * again.
     */
    private Context context = null;
    private String configKey = "";

    /**
     * Builds the analytics object and the adapter and, when debugLogs is true, calls the static
     * k1.b_2.y. Exceptions are swallowed, leaving the remaining fields at their defaults; a null
     * debugLogs throws on unboxing after analytics and statsProvider are set, so context and
     * configKey stay unset.
     */
    public ExoPlayerLoader(Context context, String configKey, Boolean debugLogs) {

        try {

            // initialize analytics
            analytics = new k1.b_2(context, configKey);

            // create statsProvider
            statsProvider = new PlayerInfoAdapter(this);

            if (debugLogs) {
                k1.b_2.y();
            }

            this.context = context;
            this.configKey = configKey;
        } catch (Exception e) {
            // suppress exception
        }
    }

    /**
     * Moves the session to Init and passes the placeholder deliveryType "-", loaderVersion and
     * statsProvider to the analytics object; the READY branch later sets the real deliveryType.
     * With analytics null the state stays unchanged.
     */
    private void sendInit() {

        if (analytics != null) {

            state = PlaybackState2.Init;

            analytics.G0("deliveryType", "-");
            analytics.K0(loaderVersion);
            analytics.W(statsProvider, true);
        }
    }

    /**
     * Without this registration onPlayerStateChanged and the other Player.EventListener callbacks
     * never fire, so the state machine never leaves Empty.
     */
    private void registerPlayerListener() {

        try {

            if (player != null) {
                player.addListener(this);
            }
        } catch (Exception e) {
            // suppress exception
        }
    }

    /**
     * Lowercases with Locale.ENGLISH so that, for example, "CLIP.M3U8" maps to "HLS" whatever the
     * device locale. Only a match sets formatReported; a URL with anything after the extension,
     * such as a query string, matches nothing and leaves the choice to the manifest check on the
     * first rendered frame.
     */
    private void detectFormat() {

        try {

            if (analytics == null) {
                return;
            }

            String url = contentUrl.toLowerCase(Locale.ENGLISH);

            String streamingType = "";


            if (url.endsWith(".m3u8")) {
                streamingType = formatLabels[0];
            } else if (url.endsWith(".mpd")) {
                streamingType = formatLabels[1];
            } else if (url.endsWith(".ism") || url.endsWith(".isml")) {
                streamingType = formatLabels[2];
            } else if (url.endsWith(".mp4")) {
                streamingType = formatLabels[3];
            }

            if (streamingType.length() > 0) {

                formatReported = true;
                analytics.G0("format", streamingType);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void A(j2.c_2.a_2 eventTime, k2.b_2 value) {

        j2.b_2.a(this, eventTime, value);
    }

    @Override
    public void B(j2.c_2.a_2 eventTime, int value, long first, long second) {

    }

    @Override
    public void C(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                  MediaSourceEventListener.LoadEventInfo loadEventInfo,
                  MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void D(j2.c_2.a_2 eventTime, boolean flag) {

    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                            MediaSourceEventListener.LoadEventInfo loadEventInfo,
                            MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error,
                            boolean wasCanceled) {

    }

    @Override
    public void F(j2.c_2.a_2 eventTime, int value, String text, long time) {

    }

    @Override
    public void G(j2.c_2.a_2 eventTime, int value) {

    }

    /**
     * Stores the decoded size read by getVideoResolution; rotation and pixel ratio are dropped.
     */
    @Override
    public void H(j2.c_2.a_2 eventTime, int width, int height, int unappliedRotationDegrees,
                  float pixelWidthHeightRatio) {

        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void I(j2.c_2.a_2 eventTime, int value, long first, long second) {

    }

    /**
     * Adds to the same counter as onDroppedFrames.
     */
    @Override
    public void J(j2.c_2.a_2 eventTime, int count, long elapsedMs) {

        droppedFrames += count;
    }

    @Override
    public void K(j2.c_2.a_2 eventTime) {

    }

    @Override
    public void L(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    /**
     * Fallback format detection from the manifest, run only while no format has been reported.
     */
    @Override
    public void M(j2.c_2.a_2 eventTime, Surface surface) {

        if (analytics == null) {
            return;
        }

        if (!formatReported) {

            // Dereferences player without a check, so attach must have run before this callback.
            Object manifest = player.getCurrentManifest();
            int formatIdx = defaultFormatIndex;

            if (manifest != null) {

                String manifestStr = manifest.toString();

                int p = 0;

                // First array match wins and indexOf is case-sensitive. Example: a toString
                // containing "dash" but not "hls" gives -1 at i=0, then indexOf from -1 (treated
                // as 0) finds "dash" at i=1, so "DASH" is sent; with no marker formatIdx stays 3
                // and "P" is sent.
                for (int i = 0; i < streamingTypes.length; i++) {

                    p = manifestStr.indexOf(streamingTypes[i], p);

                    if (p > -1) {

                        formatIdx = i;
                        break;
                    }
                }
            }
            analytics.G0("format", formatLabels[formatIdx]);
            formatReported = true;
        }
    }

    @Override
    public void N(j2.c_2.a_2 eventTime) {

        j2.b_2.n(this, eventTime);
    }

    @Override
    public void O(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void P(j2.c_2.a_2 eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void Q(j2.c_2.a_2 eventTime, int value) {

    }

    @Override
    public void R(j2.c_2.a_2 eventTime, int value, Format format) {

    }

    @Override
    public void S(j2.c_2.a_2 eventTime) {

    }

    @Override
    public void T(j2.c_2.a_2 eventTime) {

        j2.b_2.l(this, eventTime);
    }

    @Override
    public void U(j2.c_2.a_2 eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                  MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error,
                  boolean wasCanceled) {

    }

    @Override
    public void V(j2.c_2.a_2 eventTime, ExoPlaybackException error) {

    }

    @Override
    public void W(j2.c_2.a_2 eventTime, int value, l2.f_2 counters) {

    }

    @Override
    public void X() {

        e_2.b(this);
    }

    @Override
    public void Y(j2.c_2.a_2 eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                  MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void Z(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                  MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void a0() {

        e_2.a(this);
    }

    @Override
    public void b(j2.c_2.a_2 eventTime) {

    }

    /**
     * Takes frame rate and bitrate from the loaded Format, reporting each bitrate change through
     * analytics.Y, and adds loadEventInfo.f to loadedBytes even when analytics is null.
     */
    @Override
    public void b0(j2.c_2.a_2 eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                   MediaSourceEventListener.MediaLoadData mediaLoadData) {
        try {

            if (mediaLoadData != null && analytics != null) {

                Format format = mediaLoadData.c;

                if (format != null) {
                    if (format.frameRate > 0) {
                        frameRate = format.frameRate;
                    }
                    if (bitrate != format.bitrate) {
                        bitrate = format.bitrate;
                        analytics.Y(bitrate);
                    }
                }
            }

            if (loadEventInfo != null) {
                loadedBytes += loadEventInfo.f;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void c(j2.c_2.a_2 eventTime, int value) {

    }

    @Override
    public void d(j2.c_2.a_2 eventTime) {

    }

    @Override
    public void e(j2.c_2.a_2 eventTime, int value) {

    }

    /**
     * Same as b0 except a bitrate change seen while state is Init is only stored: a first segment
     * at 800000 sets bitrate quietly, and the READY branch calls analytics.Y(800000) once playback
     * starts.
     */
    @Override
    public void f(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                  MediaSourceEventListener.LoadEventInfo loadEventInfo,
                  MediaSourceEventListener.MediaLoadData mediaLoadData) {
        try {

            if (mediaLoadData != null && analytics != null) {

                Format format = mediaLoadData.c;

                if (format != null) {
                    if (format.frameRate > 0) {
                        frameRate = format.frameRate;
                    }
                    if (bitrate != format.bitrate) {
                        bitrate = format.bitrate;
                        if (state != PlaybackState2.Init) {
                            analytics.Y(bitrate);
                        }
                    }
                }
            }

            if (loadEventInfo != null) {
                loadedBytes += loadEventInfo.f;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void g(j2.c_2.a_2 eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void h(j2.c_2.a_2 eventTime, boolean flag, int value) {

    }

    @Override
    public void i() {

    }

    @Override
    public void j(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void k(j2.c_2.a_2 eventTime, int value, l2.f_2 counters) {

    }

    @Override
    public void l(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                  MediaSourceEventListener.LoadEventInfo loadEventInfo,
                  MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    /**
     * If no session exists yet, sendInit runs first so the error follows the init calls; the state
     * then becomes SessionComplete, so the next buffering event starts a fresh analytics object.
     */
    @Override
    public void m(Exception error) {

        if (analytics == null) {
            return;
        }

        try {

            if (PlaybackState2.Empty == state) {

                sendInit();
            }

            analytics.M("DRM.ERROR");
            state = PlaybackState2.SessionComplete;
        } catch (Exception e) {
        }
    }

    @Override
    public void n(j2.c_2.a_2 eventTime, PlaybackParameters playbackParameters) {

    }

    /**
     * Reports the same error as m but leaves the state as it is, so reporting of the current
     * session goes on.
     */
    @Override
    public void o(j2.c_2.a_2 eventTime, Exception error) {

        if (analytics == null) {
            return;
        }

        try {

            if (PlaybackState2.Empty == state) {

                sendInit();
            }

            analytics.M("DRM.ERROR");
        } catch (Exception e) {
        }
    }

    @Override
    public void p(j2.c_2.a_2 eventTime, Metadata metadata) {

    }

    @Override
    public void q(j2.c_2.a_2 eventTime) {

    }

    @Override
    public void r(j2.c_2.a_2 eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo,
                  MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void s(j2.c_2.a_2 eventTime, int first, int second) {

        j2.b_2.H(this, eventTime, first, second);
    }

    @Override
    public void t(j2.c_2.a_2 eventTime, boolean flag) {

    }

    @Override
    public void u() {

    }

    @Override
    public void v(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                  MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void w(j2.c_2.a_2 eventTime) {

    }

    @Override
    public void x(j2.c_2.a_2 eventTime, float value) {

        j2.b_2.M(this, eventTime, value);
    }

    @Override
    public void y(j2.c_2.a_2 eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void z(j2.c_2.a_2 eventTime) {

    }

    public long getLoadedBytes() {
        return loadedBytes;
    }

    public int getDroppedFrames() {
        return droppedFrames;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /**
     * The player's duration as float, or 0 when no player is attached or the call throws.
     */
    public float getDuration() {

        float duration = 0;

        try {

            if (player != null) {

                duration = player.getDuration();
            }
        } catch (Exception e) {

        }

        return duration;
    }

    /**
     * Same fallback of 0 as getDuration; PlayerInfoAdapter clamps negatives.
     */
    public float getPlayheadPosition() {

        float pt = 0;

        try {

            if (player != null) {

                pt = player.getCurrentPosition();
            }
        } catch (Exception e) {

        }

        return pt;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getVideoResolution() {

        return (new StringBuilder(String.valueOf(videoWidth))).append("x").append(videoHeight).toString();
    }

    public String getSurfaceResolution() {

        return (new StringBuilder(String.valueOf(surfaceWidth))).append("x").append(surfaceHeight).toString();
    }

    /**
     * Dereferences player directly, so attach must have set it.
     */
    public boolean isLiveStream() {

        return player.isCurrentWindowDynamic();
    }

    /**
     * True only in Playing; Pause, Rebuffer and Seek all count as not playing.
     */
    public boolean isPlaying() {

        try {

            return (PlaybackState2.Playing == state);
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Registers the listener, so it must come before any playback events are expected; it also
     * tries URL-based format detection and sends playerVersion.
     */
    public void attach(ExoPlayer exoPlayer, String url) {

        try {

            player = exoPlayer;
            contentUrl = url;

            registerPlayerListener();

            detectFormat();

            if (analytics != null) {

                analytics.G0("playerVersion", "2.8.0");
            }


        } catch (Exception e) {

        }
    }

    /**
     * Calls analytics.L and unregisters from the player; state and counters are left as they are.
     */
    public void detach() {

        try {

            if (analytics != null) {

                analytics.L();
            }

            if (player != null) {
                player.removeListener(this);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Null or empty keys are ignored; a non-empty key goes to the static k1.b_2.N0 rather than to
     * this loader's analytics instance.
     */
    public void setSessionKey(String sessionKey) {

        try {

            if (sessionKey != null && sessionKey.length() > 0) {

                k1.b_2.N0(sessionKey);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {


    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {


    }

    @Override
    public void onLoadingChanged(boolean isLoading) {


    }

    /**
     * Drives the session state from ExoPlayer's state, choosing an analytics call from the new
     * player state and the stored PlaybackState2; IDLE and any other state fall to default and
     * report nothing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        try {

            if (analytics == null) {
                return;
            }

            switch (playbackState) {
                case Player.STATE_BUFFERING:

                    if (PlaybackState2.Seek == state) {
                        // buffering while seeking is not reported
                    } else if (PlaybackState2.Empty == state) {

                        // First buffering of a session runs sendInit, moving Empty to Init.
                        sendInit();
                    } else if (PlaybackState2.SessionComplete == state) {

                        // After ENDED or an error the session starts over: new analytics object,
                        // fresh URL detection, playerVersion and sendInit; the counters carry
                        // over.
                        analytics = new k1.b_2(context, configKey);
                        formatReported = false;
                        detectFormat();
                        analytics.G0("playerVersion", "2.8.0");
                        sendInit();
                    } else {

                        // Every other state, Init included, counts buffering as a rebuffer.
                        state = PlaybackState2.Rebuffer;
                        analytics.K();
                    }
                    break;

                case Player.STATE_ENDED:

                    // The next buffering event restarts the session through the SessionComplete
                    // branch.
                    state = PlaybackState2.SessionComplete;
                    analytics.Q("Play_End_Detected");
                    break;

                case Player.STATE_READY:

                    // READY without playWhenReady is a pause from any prior state.
                    if (!playWhenReady) { // pause

                        analytics.O();
                        state = PlaybackState2.Pause;
                    } else { // playing

                        // The call depends on what playback resumes from; Playing to Playing makes
                        // no call but still stores Playing.
                        if (PlaybackState2.Rebuffer == state) {

                            analytics.J();
                        } else if (PlaybackState2.Pause == state) {

                            analytics.T(false);
                        } else if (PlaybackState2.Seek == state) {

                            analytics.U(getPlayheadPosition());
                        } else if (PlaybackState2.Init == state) {

                            // Example: a window that is seekable but not dynamic still gets "O";
                            // only a window that is neither gets "L". The bitrate that f stored
                            // quietly during Init is reported here before P.
                            if (player.isCurrentWindowDynamic() || player.isCurrentWindowSeekable()) {

                                analytics.G0("deliveryType", "O");
                            } else {

                                analytics.G0("deliveryType", "L");
                            }

                            if (bitrate > 0) {

                                analytics.Y(bitrate);
                            }

                            analytics.P();
                        }

                        state = PlaybackState2.Playing;
                    }
                    break;
                default:
                    new StringBuilder("Unsupported player event, Player State =  ").append(playbackState);
                    break;
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {


    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    /**
     * Closes the session; unlike m it skips sendInit, so an error while Empty still marks
     * SessionComplete.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {

            if (analytics != null) {

                state = PlaybackState2.SessionComplete;
                analytics.M("ExoPlayer_Playback_Error");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counted as a seek only after playback has started (Playing, Pause, Rebuffer or Seek), and
     * the reason is not checked. Buffering that follows is ignored, and the next READY while
     * playing sends U with the new position.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        try {

            if (analytics != null) {

                if (state != PlaybackState2.Empty && state != PlaybackState2.Init
                        && state != PlaybackState2.SessionComplete) {

                    state = PlaybackState2.Seek;
                    analytics.V(getPlayheadPosition());
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onVideoEnabled(l2.f_2 counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        droppedFrames += count;
    }

    /**
     * Writes the same fields as H.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        videoHeight = height;
        videoWidth = width;
    }

    /**
     * Same manifest check as M; see the example there.
     */
    @Override
    public void onRenderedFirstFrame(Surface surface) {

        if (analytics == null) {
            return;
        }

        if (!formatReported) {

            Object manifest = player.getCurrentManifest();
            int formatIdx = defaultFormatIndex;

            if (manifest != null) {

                String manifestStr = manifest.toString();

                int p = 0;

                for (int i = 0; i < streamingTypes.length; i++) {

                    p = manifestStr.indexOf(streamingTypes[i], p);

                    if (p > -1) {

                        formatIdx = i;
                        break;
                    }
                }
            }
            analytics.G0("format", formatLabels[formatIdx]);
            formatReported = true;
        }
    }

    @Override
    public void onVideoDisabled(l2.f_2 counters) {

    }

    /**
     * Empty precedes sendInit; SessionComplete follows ENDED or an error until buffering restarts
     * the session.
     */
    private enum PlaybackState2 {
        Empty, Init, Playing, Pause, Rebuffer, Seek, SessionComplete
    }
}
