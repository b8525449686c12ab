/*
 * onCreated copies the intent extras into static fields, which other screens read through the
 * getters, and into instance fields. It then calls initPlayer, which builds the track selector,
 * data source, DRM session, player and media source and prepares playback, sometimes wrapped in an
 * IMA ads source. Only then does it create the control bar and start the one-second checkTask
 * loop. The player field is torn down by releasePlayer and rebuilt by initPlayer after a live
 * error or a successful revalidation. Every exit path clears the handler before releasing, so no
 * queued retry or check outlives the screen.
 */
package com.talribex.sctv.tv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.alravo.sdk.AlraVo;
import com.altevel.drm.SigmaDataSourceFactory;
import com.altevel.drm.SigmaHelper;
import com.altevel.player.HlsMediaSource;
import com.altevel.player.playlist.DefaultHlsPlaylistParserFactory;
import com.altevel.player.playlist.HlsPlaylistParser;
import com.altevel.qnetdrmtoday.SdkQnet;
import com.talribex.application.TVApplication;
import com.talribex.sctv.tv.popup.AdsCountdownPopup;
import com.talribex.sctv.tv.popup.ConfirmPopup;
import com.talribex.sctv.tv.popup.PopupManager;
import com.talribex.sctv.tv.popup.ProgramGuidePopup;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.ChannelController;
import com.talribex.tv.custom.view.ChooseChannelIndex;
import com.velrilio.activity.R;

import java.util.Collections;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelCache;
import app.channel.ChannelPlayer;
import app.channel.MultiDrmManifestParser;
import app.channel.PlaylistFingerprint;
import app.drm.SigmaMediaDrm;
import app.focus.FocusableView;
import app.pilot.Md5China;
import app.tracking2.AdTrackingManager;
import app.player.ChannelControlPanel;
import app.player.MultiDrmLicenseCallback;
import app.player.PlaybackController;

/**
 * Plays what ChannelPlayer hands over, by the "type" extra: 1 live channel, 2 VOD episode, 3 live
 * event, 4 clip, 1001 programme. The player is built as the test player builds it (sigma,
 * drmtoday or multidrm DRM, pilot signing, P2P, fingerprinted HLS) with an optional IMA ad tag.
 * PlaybackController is the control bar; live channels also get the channel overlay, channel
 * up/down and number entry. While it plays, the entitlement is checked again whenever "endToken"
 * passes, the stream is reloaded when the DRM licence ("drmExpire") runs out, a guest is stopped
 * after "guestControl" allows, and a stream the fingerprint check denies is closed.
 */
public class PlayerActivity extends PopupKeyActivity {
    /**
     * One static meter is shared by every player and data source, so the bandwidth estimate
     * carries over from one playback to the next.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /** True while the current stream carries interactive content; banners stay off it. */
    public static boolean haveInteractive = false;

    /**
     * Licence server used only by the multidrm Widevine callback.
     */
    private static final String WIDEVINE_LICENSE_URL = "https://license.sigmadrm.com/license/verify/widevine";

    /**
     * These static fields describe the playback last opened here and stay set after the activity
     * closes, until the next onCreated overwrites them.
     */
    private static String from = "";
    private static String mediaId = "";
    private static String nodeId = "";
    private static String parentId = "";
    private static int mediaType = 0;
    private static int sessionId = 0;
    /** How long a guest has watched under guestControl; kept across players until a login. */
    private static long guestWatchedMs = 0;

    /**
     * Created on the UI thread with the activity, so checkTask, live retries and source callbacks
     * all run on the main looper.
     */
    private final Handler handler = new Handler();
    private SimpleExoPlayer player;
    private PlaybackEventLogger eventLogger;
    private DataSource.Factory dataSourceFactory;
    private ExoMediaDrm<FrameworkMediaCrypto> mediaDrm;
    private ImaAdsLoader adsLoader;
    private PlayerView playerView;
    private PlaybackController controller;
    private ChannelControlPanel channelPanel;
    private ChannelController channelController;
    private ChooseChannelIndex channelIndex;
    private BaseTextView phoneText;
    private ConfirmPopup guestPopup;

    /**
     * Per-playback state, filled from the extras in onCreated.
     */
    private String url = "";
    private String sourceId = "";
    private String drmType = "";
    private JsonObject drmInfo = new JsonObject("{}");
    private JsonObject baseDrm = new JsonObject("{}");
    private JsonObject guestControl = new JsonObject("{}");
    /**
     * A wall-clock time in ms after which the entitlement is checked again; 0 disables the check.
     */
    private long endToken;
    /**
     * The length of the original token period, reused when a revalidation answer gives no
     * interval.
     */
    private long tokenPeriodMs;
    /**
     * The wall-clock time at which the DRM licence expires; 0 means none, or already handled.
     */
    private long drmExpire;
    /**
     * The start of this activity, used to phase the phone watermark.
     */
    private long startTimeMs;
    /**
     * Set while a revalidation request is in flight, so the per-second check does not send a
     * second one.
     */
    private boolean revalidating = false;
    /**
     * Reset by every initPlayer, so the first READY of each new player is seen once.
     */
    private boolean started = false;

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Dropping any pending copy before reposting keeps a single one-second chain, even
            // when run is called directly as onCreated does.
            handler.removeCallbacks(this);
            checkPlayback();
            handler.postDelayed(this, 1000);
        }
    };

    public static String getFrom() {
        return from;
    }

    /** The source of the next playback, sent with its analytics ("list", "voice", "splash" ...). */
    public static void setFrom(String value) {
        from = value;
    }

    /** Called after a login: the guest viewing time starts again. */
    public static void resetRevalidateData() {
        guestWatchedMs = 0;
    }

    public static String getID() {
        return mediaId;
    }

    public static String getNodeId() {
        return nodeId;
    }

    public static String getParentId() {
        return parentId;
    }

    public static int getMediaType() {
        return mediaType;
    }

    /**
     * True only when the activity ScreenScaler currently holds is a player with its control bar
     * visible.
     */
    public static boolean playControlIsShowing() {
        return ScreenScaler.activity instanceof PlayerActivity && ((PlayerActivity) ScreenScaler.activity).controlsShowing();
    }

    /** Counts player sessions, so work queued for one playback can tell it is still current. */
    public static int CURRENT_SESSIONID() {
        return sessionId;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_player;
    }

    @Override
    protected void onCreated() {
        Intent in = getIntent();
        // Bumped before anything else, so popups and queued work tagged with the previous value
        // can see that they are stale.
        sessionId++;
        mediaType = in.getIntExtra("type", 1);
        mediaId = extra("id");
        // The plural "nodeRefs" extra wins when present; otherwise the single "nodeRef" is used.
        nodeId = extra("nodeRefs").length() > 0 ? extra("nodeRefs") : extra("nodeRef");
        parentId = extra("parentId");
        haveInteractive = extra("interactiveUrl").length() > 0;

        url = extra("url");
        sourceId = extra("sourceId");
        // Each JSON extra replaces its empty default only when present, so drmInfo, baseDrm and
        // guestControl are never null.
        if (extra("drmInfo").length() > 0) drmInfo = new JsonObject(extra("drmInfo"));
        if (extra("baseDrm").length() > 0) baseDrm = new JsonObject(extra("baseDrm"));
        if (extra("guestControl").length() > 0) guestControl = new JsonObject(extra("guestControl"));
        drmType = drmInfo.getString("drmType");
        drmExpire = drmInfo.getLong("drmExpire");
        startTimeMs = System.currentTimeMillis();
        endToken = in.getLongExtra("endToken", 0);
        // With no token (endToken 0) the difference is negative and the floor gives 10000 ms; a
        // token ending 60 s from now gives 60000 ms.
        tokenPeriodMs = Math.max(endToken - startTimeMs, 10000);

        playerView = findViewById(R.id.playerView);
        phoneText = findViewById(R.id.phoneText);
        // The user id shown as a watermark; checkPlayback decides when it is visible.
        phoneText.setText(TvHelper.getPrefString("uid_tv", ""));
        // Only live channels get the overlay and number-entry views; for other types these stay
        // null, and the key handling tests for that.
        if (mediaType == 1) {
            channelController = findViewById(R.id.channelController);
            channelPanel = new ChannelControlPanel(channelController, _contentView);
            channelIndex = findViewById(R.id.channelIndex);
        }

        initPlayer();
        // initPlayer leaves player null on an empty url, an unsupported DRM or missing drmtoday
        // ids; it has already shown a toast, and no controller or check loop starts.
        if (player == null) return;
        createController();
        // A reload of the same channel skips the overlay even when showInfo is set.
        if (mediaType == 1 && in.getBooleanExtra("showInfo", false) && !in.getBooleanExtra("isReload", false)) {
            showChannelInfo();
        }
        // Runs the first check at once and schedules the rest.
        checkTask.run();
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        // Missing extras become "", so the length checks elsewhere treat absent and empty alike.
        return value == null ? "" : value;
    }

    /**
     * Builds the player and prepares the stream. A DRM that cannot be set up stops here with a
     * message.
     */
    private void initPlayer() {
        // initPlayer is also the live retry and the rebuild after revalidation, so any old player,
        // ads loader and MediaDrm are freed first.
        releasePlayer();
        started = false;
        if (url.length() == 0) {
            ChannelPlayer.showToast(TvHelper.getStringRes(R.string.sourceNotFound));
            return;
        }
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER));
        eventLogger = new PlaybackEventLogger(trackSelector);
        // The HTTP factory reports transfers to the same meter the adaptive selector reads, which
        // is what lets it pick bitrates.
        dataSourceFactory = new SigmaDataSourceFactory(this, BANDWIDTH_METER,
                new DefaultHttpDataSourceFactory(userAgent(), BANDWIDTH_METER));

        // A stream the fingerprint check denies (or a kicked device) is closed.
        PlaylistFingerprint.setKick(baseDrm.getString("checkKick"));
        // The listener is replaced on every build, so only the current player's screen reacts to a
        // denial.
        PlaylistFingerprint.getInstance().setDenialListener(new PlaylistFingerprint.FingerprintListener() {
            @Override
            public void onDenied(final String message) {
                // Denials can arrive from the playlist parsing thread; runOnUiThread moves the
                // toast and doFinish to the main thread.
                runOnUiThread(() -> {
                    ChannelPlayer.showToast(message.length() > 0 ? message : TvHelper.getStringRes(R.string.playbackDenied));
                    doFinish();
                });
            }
        });

        // This stays null for sigma and unknown types, and the player is then built without a DRM
        // session manager.
        DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
        try {
            switch (drmType) {
                case "sigma":
                    SigmaHelper.instance().configure(baseDrm.getString("merchantId"), baseDrm.getString("appId"),
                            baseDrm.getString("userId"), drmInfo.getString("sessionId"));
                    // The JWT token is read once per build, and the adapter lambda returns that
                    // captured value whenever it is asked.
                    final String token = extra("jwtToken");
                    SigmaHelper.instance().setAdapter(() -> token);
                    break;
                case "drmtoday":
                    drmSessionManager = buildDrmTodaySession();
                    // A null return means the ids were missing and the toast has already been
                    // shown; returning leaves player null.
                    if (drmSessionManager == null) return;
                    break;
                case "multidrm":
                    MultiDrmLicenseCallback callback = new MultiDrmLicenseCallback(WIDEVINE_LICENSE_URL,
                            new DefaultHttpDataSourceFactory(userAgent()), baseDrm.getString("userId"),
                            drmInfo.getString("sessionId"), baseDrm.getString("merchantId"), baseDrm.getString("appId"));
                    // Kept in the field so that releasePlayer can free it.
                    mediaDrm = SigmaMediaDrm.newInstance(C.WIDEVINE_UUID);
                    drmSessionManager = new DefaultDrmSessionManager<>(C.WIDEVINE_UUID, mediaDrm,
                            callback, null, false);
                    break;
                default:
                    break;
            }
        } catch (UnsupportedDrmException e) {
            ChannelPlayer.showToast(TvHelper.getStringRes(R.string.drmNotSupported));
            return;
        }

        // The same session manager goes to both the renderers and the player, so encrypted tracks
        // and DRM sessions agree.
        player = ExoPlayerFactory.newSimpleInstance(this,
                new DefaultRenderersFactory(this, drmSessionManager, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF),
                trackSelector, new DefaultLoadControl(), drmSessionManager);
        player.addListener(eventLogger);
        player.addMetadataOutput(eventLogger);
        player.setAudioDebugListener(eventLogger);
        player.setVideoDebugListener(eventLogger);
        player.addListener(new PlayerEventListener());
        playerView.setPlayer(player);
        // The controller exists only on rebuilds, since createController runs after the first
        // initPlayer; it is pointed at the new player.
        if (controller != null) controller.setPlayer(player);

        int continueSecond = getIntent().getIntExtra("continueSecond", 0);
        if (continueSecond > 0) {
            // The seek is set before prepare, and prepare below keeps the position; for example,
            // continueSecond 90 starts playback at 90000 ms.
            player.seekTo(continueSecond * 1000L);
        }
        player.setPlayWhenReady(true);
        // The source is built from the signed or P2P url, not the raw one.
        MediaSource source = buildMediaSource(Uri.parse(playableUrl(url)));
        String adTagUrl = extra("adTagUrl");
        if (adTagUrl.length() > 0) {
            source = withAds(source, adTagUrl);
        }
        // resetPosition false preserves the seek above, and resetState false keeps the ads source
        // and selection.
        player.prepare(source, false, false);
        if (getIntent().hasExtra("intervalTrackingSeconds")) {
            // A server-side ad inserted stream: its ad beacons follow the play position.
            AdTrackingManager.getInstance().setTrackingInterval(getIntent().getIntExtra("intervalTrackingSeconds", 10) * 1000L);
            // This reports 0 once the player is released, so a late tracking tick does not touch a
            // dead player.
            AdTrackingManager.getInstance().setTimeProvider(() -> player == null ? 0 : player.getCurrentPosition());
            AdTrackingManager.getInstance().start();
        }
    }

    /**
     * The url as played: signed for the pilot CDN when the source names one and pilot is on, and
     * routed through the P2P engine when the source allows P2P and it is on.
     */
    private String playableUrl(String source) {
        // Signing happens before the P2P step, so the P2P engine receives the signed url.
        String playUrl = source;
        if (extra("idSPilot").length() > 0 && TvHelper.getPrefString("KEY_PILOT", "").length() > 0) {
            playUrl = Md5China.signUrl(playUrl, extra("idSPilot"));
        }
        // isP2P may arrive as a boolean or an int extra, so both true and 1 switch it on.
        Object p2p = getIntent().getExtras().get("isP2P");
        if ((Boolean.TRUE.equals(p2p) || Integer.valueOf(1).equals(p2p))
                && TvHelper.getPrefString("cdnbye", "").length() > 0 && AlraVo.getInstance() != null) {
            playUrl = AlraVo.getInstance().parseStreamUrl(playUrl);
        }
        return playUrl;
    }

    private String userAgent() {
        return Util.getUserAgent(this, TvHelper.getStringRes(R.string.appName));
    }

    /**
     * drmtoday needs the user and session ids; without them the stream cannot play.
     */
    private DefaultDrmSessionManager<FrameworkMediaCrypto> buildDrmTodaySession() throws UnsupportedDrmException {
        // Both ids come from the extras: the user from baseDrm and the session from drmInfo.
        String userId = baseDrm.getString("userId");
        String session = drmInfo.getString("sessionId");
        if (userId.length() == 0 || session.length() == 0) {
            ChannelPlayer.showToast(TvHelper.getStringRes(R.string.drmCredentialsMissing));
            return null;
        }
        // The Qnet SDK supplies the callback that fetches Widevine licences for this user and
        // session.
        MediaDrmCallback callback = SdkQnet.getInstance().qnetCallback(userId, session, new DefaultHttpDataSourceFactory(userAgent()));
        mediaDrm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID);
        return new DefaultDrmSessionManager<>(C.WIDEVINE_UUID, mediaDrm, callback, null, false);
    }

    /**
     * The stream type comes from the "extension" extra when given, else from the url. HLS
     * playlists pass through the fingerprint check.
     */
    private MediaSource buildMediaSource(Uri uri) {
        String extension = extra("extension");
        // The extension is given a leading dot so that it matches as a file name: "m3u8" becomes
        // ".m3u8", which yields TYPE_HLS.
        int type = TextUtils.isEmpty(extension) ? Util.inferContentType(uri) : Util.inferContentType("." + extension);
        switch (type) {
            case C.TYPE_DASH:
                // Multidrm DASH manifests go through MultiDrmManifestParser; the empty stream key
                // list leaves the manifest unfiltered.
                if (drmType.equals("multidrm")) {
                    return new DashMediaSource.Factory(dataSourceFactory).setManifestParser(
                            new FilteringManifestParser<>(new MultiDrmManifestParser(), Collections.emptyList())
                    ).createMediaSource(uri);
                }
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                // The older constructor takes the handler and logger, so this source's load errors
                // reach the logger on the main thread.
                return new SsMediaSource(uri, dataSourceFactory, new DefaultSsChunkSource.Factory(dataSourceFactory), handler, eventLogger);
            case C.TYPE_HLS:
                // Every playlist parse reports its start, each line and its end to
                // PlaylistFingerprint, which can deny the stream; the delegate adds no segments of
                // its own.
                HlsMediaSource source = new HlsMediaSource.Factory(dataSourceFactory)
                        .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(new HlsPlaylistParser.ParserDelegate() {
                            @SuppressLint("LongLogTag")
                            @Override
                            public void onEndParser(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                                PlaylistFingerprint.getInstance().onEndParse(playlist.mediaSequence, playlist.encryptionKeyUri);
                            }

                            @SuppressLint("LongLogTag")
                            @Override
                            public void onBeginParse(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                                PlaylistFingerprint.getInstance().onBeginParse(playlist.mediaSequence, playlist.encryptionKeyUri);
                            }

                            @Override
                            public HlsPlaylistParser.SegmentInfo newSegment(long sequence, HlsPlaylistParser.PlaylistInfo playlist) {
                                return null;
                            }

                            @Override
                            public void processLine(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                                PlaylistFingerprint.getInstance().processLine(line, playlist.mediaSequence, playlist.encryptionKeyUri);
                            }

                            @Override
                            public boolean isCustomTag(String line, HlsPlaylistParser.PlaylistInfo playlist) {
                                // Lines the fingerprint claims as sigma tags are treated as custom
                                // tags by the parser.
                                return PlaylistFingerprint.getInstance().handleSigmaLine(line, playlist);
                            }

                            @Override
                            public boolean hasNewSegment(HlsPlaylistParser.PlaylistInfo playlist) {
                                return false;
                            }
                        })).createMediaSource(uri);
                source.setContext(getApplicationContext());
                return source;
            default:
                // Progressive files, or any url whose type is not recognised, use the extractor
                // source.
                return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), handler, eventLogger);
        }
    }

    /**
     * Plays the ad tag before the content. With a skip time the countdown popup appears when an ad
     * starts; skipping it plays the content without the ads.
     */
    private MediaSource withAds(final MediaSource content, String adTagUrl) {
        // The "skipTime" extra is preferred, then "adSkipTime"; with neither, skipTime is 0 and no
        // countdown is shown.
        final int skipTime = getIntent().getIntExtra("skipTime", getIntent().getIntExtra("adSkipTime", 0));
        adsLoader = new ImaAdsLoader.Builder(this)
                .setAdEventListener(event -> {
                    // This fires on every ad that starts, not only the first, as long as skipTime
                    // is positive.
                    if (event.getType() == AdEvent.AdEventType.STARTED && skipTime > 0) {
                        AdsCountdownPopup popup = new AdsCountdownPopup(this, skipTime, 0);
                        popup.setAdsControllerListener(new AdsCountdownPopup.AdsControllerListener() {
                            @Override
                            public void onAdsHidden() {
                                // Re-preparing with the bare content source drops the
                                // AdsMediaSource, so the remaining ads do not play.
                                if (player != null) player.prepare(content, false, false);
                            }
                        });
                        popup.showPopup();
                    }
                })
                .buildForAdTag(Uri.parse(adTagUrl));
        // Attached before the returned source is prepared in initPlayer.
        adsLoader.setPlayer(player);
        // Ad media uris are built through buildMediaSource, so ads get the same data source, DRM
        // and HLS handling as the content.
        return new AdsMediaSource(content, new AdsMediaSource.MediaSourceFactory() {
            @Override
            public MediaSource createMediaSource(Uri uri) {
                return buildMediaSource(uri);
            }

            @Override
            public int[] getSupportedTypes() {
                return new int[]{C.TYPE_DASH, C.TYPE_SS, C.TYPE_HLS, C.TYPE_OTHER};
            }
        }, adsLoader, playerView.getOverlayFrameLayout());
    }

    /**
     * The control bar: live channels and events get the live controls (time-shift when the source
     * has a start-over window); VOD, clips and programmes get the episode, related and seek
     * controls.
     */
    private void createController() {
        Intent in = getIntent();
        View view = findViewById(R.id.playerControls);
        String name = extra("name");
        if (mediaType == 1 || mediaType == 3) {
            // A missing "startDuration" is -1, and only a positive value turns on the start-over
            // window.
            int startDuration = in.getIntExtra("startDuration", -1);
            controller = new PlaybackController(player, view, mediaId, sourceId, name, 1, mediaId, extra("sourceModes"),
                    extra("qualityId"), extra("thumbnail"), startDuration > 0, extra("categories"), "");
            if (startDuration > 0) {
                // minSeconds defaults to 30 when the extra is absent.
                controller.initPlayback(extra("queryKeyName"), startDuration, name, in.getIntExtra("minSeconds", 30));
            }
            controller.setBaseUrl(url);
            // Moving in the start-over window plays the same channel from another offset.
            controller.setPlaybackListener((newUrl, isInitial) -> {
                // A new offset resets position and state, so playback starts from the head of the
                // new url; isInitial is not used.
                if (player != null) player.prepare(buildMediaSource(Uri.parse(playableUrl(newUrl))), true, true);
            });
        } else {
            // For programmes (1001) the channel id takes the place of the source id.
            controller = new PlaybackController(player, view, mediaId, mediaType == 1001 ? extra("channelId") : sourceId,
                    extra("episodeName"), name, parentId, in.getIntExtra("episodeNumber", 0), mediaType);
            controller.setEpisodeList(extra("chapter"));
            controller.setRelateList(extra("relate"), mediaType);
            if (mediaType == 1001) {
                controller.setChannelCategories(extra("channelId"));
            }
            // The intro and outro extras are in seconds; introFrom 15 becomes 15000 ms.
            controller.setSeekThreshold(in.getIntExtra("introFrom", 0) * 1000);
            controller.setResumeSeek(in.getIntExtra("introTo", 0) * 1000);
            controller.setEndOffset(in.getIntExtra("outro", 0) * 1000);
        }
        // The bar starts hidden, and the keys open it.
        view.setVisibility(View.GONE);
    }

    private boolean controlsShowing() {
        return controller != null && controller.isVisible();
    }

    /** The channel overlay with the current programme from the extras. */
    private void showChannelInfo() {
        Intent in = getIntent();
        // The time range shows only when both ends are present, for example "20:00 - 21:00";
        // otherwise it is empty.
        String time = extra("startTime").length() > 0 && extra("endTime").length() > 0 ? extra("startTime") + " - " + extra("endTime") : "";
        channelController.showDetail(mediaId, in.getIntExtra("pressedIndex", 0), extra("name"), "LIVE", time,
                extra("programSub"), in.getIntExtra("progress", 0), "");
        channelPanel.show();
    }

    /**
     * Runs every second: entitlement, DRM licence and guest time checks, and the phone watermark.
     */
    private void checkPlayback() {
        long now = System.currentTimeMillis();
        // Licence expiry is checked first and returns, so it never runs in the same tick as
        // revalidation; zeroing drmExpire makes the reload fire once.
        if (drmExpire > 0 && now > drmExpire) {
            drmExpire = 0;
            reloadSource();
            return;
        }
        if (endToken > 0 && now > endToken && !revalidating) {
            revalidate();
        }
        // Only time actually playing counts, for users who are not logged in and only when
        // guestControl sets a positive duration; each tick adds 1000 ms.
        if (isPlaying() && !ChannelPlayer.isLoggedIn() && guestControl.getInt("duration") > 0) {
            guestWatchedMs += 1000;
            // A duration of 300 trips after 300 playing ticks. Because guestWatchedMs stays past
            // the limit until resetRevalidateData, the next playing tick shows the prompt again
            // once it is closed.
            if (guestWatchedMs >= guestControl.getInt("duration") * 1000L && guestPopup == null) {
                showGuestLimit();
            }
        }
        long interval = getIntent().getLongExtra("showPhoneInterval", 0);
        long showTime = getIntent().getLongExtra("showPhoneTime", 0);
        // With an interval of 60000 and a showTime of 5000, the watermark shows for the first 5 s
        // of each minute: an elapsed 122000 gives 2000 and is shown, while 125000 gives 5000 and
        // is hidden.
        boolean showPhone = interval > 0 && showTime > 0 && (now - startTimeMs) % interval < showTime;
        phoneText.setVisibility(showPhone ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Asks for the source again. A good answer moves endToken on; any other closes playback and
     * shows why (login, purchase or notice), with this check as the retry.
     */
    private void revalidate() {
        revalidating = true;
        ResponseCallback callback = (ok, code, info, json) -> {
            // Cleared before the outcome is handled, so the next expiry can trigger another
            // request.
            revalidating = false;
            if (code == 200 && ChannelPlayer.isSuccessResponse(json)) {
                // requestInterval is in seconds: 300 moves endToken to now plus 300000 ms, while 0
                // or a missing "data" falls back to tokenPeriodMs.
                long interval = json.getObject("data") == null ? 0 : json.getObject("data").getInt("requestInterval") * 1000L;
                endToken = System.currentTimeMillis() + (interval > 0 ? interval : tokenPeriodMs);
                // The player is null here when an earlier failed check released it, so a good
                // answer rebuilds playback.
                if (player == null) {
                    initPlayer();
                }
            } else {
                // No further checks until the retry (after a login or purchase) asks again.
                endToken = 0;
                releasePlayer();
                // Passes this method as the retry action, so a later login or purchase runs the
                // check again.
                ChannelPlayer.processSourceError(code, mediaId, null, json, this::revalidate);
            }
        };
        switch (mediaType) {
            // Each media type checks with its own request; types 1, 3 and 1001 use checkLastMode
            // with the current quality setting.
            case 2:
                ApiRequests.checkVideoForId(this, sourceId, callback, () -> { });
                break;
            case 4:
                ApiRequests.getListOfFavorite(this, mediaId, callback);
                break;
            default:
                ApiRequests.checkLastMode(this, mediaId, TvHelper.getQualitySetting(), sourceId, callback, () -> { });
                break;
        }
    }

    /**
     * The DRM licence ran out: a live channel is opened again with a fresh source; anything else
     * stops with a message.
     */
    private void reloadSource() {
        if (mediaType == 1) {
            // Live channels are reopened through ChannelPlayer, which fetches a source and licence
            // again.
            ChannelPlayer.playChannelQuiet(mediaId, true);
        } else {
            releasePlayer();
            ChannelPlayer.showToast(TvHelper.getStringRes(R.string.playbackExpired));
            doFinish();
        }
    }

    /**
     * A guest reached the time guestControl allows: playback pauses behind a prompt that closes
     * the player when its countdown ends, or continues after a login.
     */
    private void showGuestLimit() {
        // This is reached only while isPlaying is true, so player is non-null here.
        player.setPlayWhenReady(false);
        String message = guestControl.getString("message");
        guestPopup = new ConfirmPopup(this, message.length() > 0 ? message : TvHelper.getStringRes(R.string.guestLimitMessage),
                guestControl.getInt("countdown", 10));
        // Tags the popup with this playback, so it can tell when a newer player has replaced it.
        guestPopup.setSessionId(sessionId);
        // The first listener resumes playback and the second closes the player; both clear
        // guestPopup, so a later tick can show the prompt again.
        guestPopup.setButtonListeners(v -> {
            guestPopup = null;
            if (player != null) player.setPlayWhenReady(true);
        }, v -> {
            guestPopup = null;
            doFinish();
        });
        guestPopup.showPopup();
    }

    /**
     * Plays the channel before or after the current one in the channel list.
     */
    private void changeChannel(boolean up) {
        // The "pressedIndex" extra takes precedence; the cache lookup by media id is only its
        // default.
        int index = getIntent().getIntExtra("pressedIndex", ChannelCache.getInstance().getPressedIndex(mediaId));
        String id = up ? ChannelCache.getInstance().getUpChannelId(index) : ChannelCache.getInstance().getPreviousChannelId(index);
        // A null id, for example past either end of the list, leaves the current channel playing.
        if (id != null) {
            ChannelPlayer.playChannel(id);
        }
    }

    /** Digits typed on the remote choose a live channel by number. */
    @Override
    public boolean onTextDown(String text) {
        // Number entry sees typed digits before the base class does.
        if (channelIndex != null && channelIndex.onTextDown(text)) return true;
        return super.onTextDown(text);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // The order matters. Number entry comes first, then the control bar's own keys, then back:
        // back closes the bar or the overlay before it finishes the player.
        if (channelIndex != null && channelIndex.handleChannelKey(keyCode)) return true;
        if (controller != null && controller.handleKey(keyCode)) return true;
        if (FocusableView.isBackKey(keyCode)) {
            if (controlsShowing() && controller.handleBack()) return true;
            if (channelPanel != null && channelPanel.isVisible()) return channelPanel.handleBack();
            doFinish();
            return true;
        }
        // While the bar is showing, the remaining keys go to normal focus handling instead of the
        // shortcuts below.
        if (controlsShowing()) {
            return super.onKeyDown(keyCode);
        }
        boolean live = mediaType == 1;
        // Up and down change the channel before the direction check below, so on live channels
        // only left, right and OK open the start-over bar.
        if (live && (keyCode == KeyEvent.KEYCODE_CHANNEL_UP || FocusableView.isUpKey(keyCode))) {
            changeChannel(true);
            return true;
        }
        if (live && (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN || FocusableView.isDownKey(keyCode))) {
            changeChannel(false);
            return true;
        }
        if (live && keyCode == KeyEvent.KEYCODE_INFO) {
            showChannelInfo();
            return true;
        }
        // The programme guide is offered for live channels and live events.
        if ((mediaType == 1 || mediaType == 3) && (keyCode == KeyEvent.KEYCODE_GUIDE || keyCode == KeyEvent.KEYCODE_MENU)) {
            ProgramGuidePopup.getInstance(this).setMediaInfo(mediaId, extra("thumbnail"));
            return true;
        }
        // With the channel overlay up, OK goes to it (the channel list).
        if (channelPanel != null && channelPanel.isVisible()) {
            return super.onKeyDown(keyCode);
        }
        // OK or an arrow opens the live start-over bar or the VOD bar, according to the media
        // type.
        if (controller != null && (FocusableView.isSelectKey(keyCode) || FocusableView.isDirectionKey(keyCode))) {
            if (mediaType == 1 || mediaType == 3) {
                controller.showStartOver();
            } else {
                controller.showControllerVod();
            }
            return true;
        }
        return super.onKeyDown(keyCode);
    }

    /** A popup over the player takes the keys, so the controls step aside. */
    public void onShowPopup() {
        if (controlsShowing()) controller.hideController();
        if (channelPanel != null && channelPanel.isVisible()) channelPanel.handleBack();
    }

    /** With the popup gone, queued banners may show again. */
    public void onHidePopup() {
        // Waits 2000 ms before re-checking, so a popup that follows straight after is not covered
        // by a banner.
        PopupManager.getInstance().postCheck(2000);
    }

    public boolean isPlaying() {
        // A paused player or one that is still buffering does not count as playing.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * Stops the player and its helpers (ads, SSAI tracking, DRM, the control bar's reports). Safe
     * to call more than once.
     */
    public void releasePlayer() {
        if (controller != null) {
            controller.release();
        }
        // Each helper is nulled after release, which is what makes repeated calls harmless.
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
        }
        if (player != null) {
            player.release();
            player = null;
            eventLogger = null;
        }
        // The MediaDrm is freed after the player whose sessions use it.
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
        // Tracking is stopped only for playbacks whose intent started it.
        if (getIntent().hasExtra("intervalTrackingSeconds")) {
            AdTrackingManager.getInstance().stop();
        }
    }

    public void doFinish() {
        doFinish(true);
    }

    /**
     * Stops playback and closes the player. With leaveApp, a player opened from outside the app
     * closes every screen, as the VOD detail does.
     */
    public void doFinish(boolean leaveApp) {
        // Pending checks and the 5 s live retries are removed first, so nothing rebuilds a player
        // after finish.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (controller != null) {
            controller.removeReportCallbacks();
        }
        finish();
        // The app-wide flag is cleared once all screens are gone, so the next launch from outside
        // starts fresh.
        if (leaveApp && ((TVApplication) getApplication()).isFromOutApp()) {
            ((TVApplication) getApplication()).destroyAllActivity();
            ((TVApplication) getApplication()).setFromOutApp(false);
        }
    }

    @Override
    protected void onDestroy() {
        // This repeats the doFinish cleanup for closes that bypass it, such as the system
        // destroying the activity.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (controller != null) {
            controller.removeReportCallbacks();
        }
        super.onDestroy();
    }

    /**
     * Starts the control bar's one-second refresh at the first READY of each player; keeps the VOD end state
     * (replay, auto-next) in step; a failed live stream is tried again after 5 s.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The started guard limits this to once per player, since initPlayer resets started on
            // each build.
            if (playbackState == Player.STATE_READY && !started && controller != null) {
                started = true;
                controller.onHide();
            }
            // The end-of-VOD state is refreshed on every READY and ENDED for VOD, clips and
            // programmes.
            if (controller != null && mediaType != 1 && mediaType != 3
                    && (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED)) {
                controller.showEndVod();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            ChannelPlayer.addLogLine("PlayerEventListener onPlayerError: " + error.getMessage() + " -- " + error.type);
            if (mediaType == 1 || mediaType == 3) {
                // initPlayer releases the failed player before building a new one; VOD only shows
                // a toast and keeps its failed player.
                handler.postDelayed(PlayerActivity.this::initPlayer, 5000);
            } else {
                ChannelPlayer.showToast(TvHelper.getStringRes(R.string.playError));
            }
        }
    }
}
