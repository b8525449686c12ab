/*
 * Drives the on-screen playback controls around one SimpleExoPlayer in modes picked by playType: 1
 * (labelled "live" in events), 2 ("vod"), and 1001 or 4 ("programme"). A self-reposting runnable
 * calls onHide once a second. Each tick refreshes the time text and progress bar and, from the
 * player position, opens the skip panel and the next-episode countdown or calls
 * InterstitialAdManager.showAds. Separate handler chains send watch history every 180 s and
 * analytics duration events every 60 s. Button tags and playState form the state that click
 * handlers, handleKey and handleBack read and change. Views must be bound before setupControls,
 * and release stops the timers and callbacks it started.
 */
package app.player;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.VodDetailActivity;
import com.talribex.sctv.tv.popup.PopupBannerView;
import com.talribex.sctv.tv.popup.PopupManager;
import com.talribex.sctv.tv.popup.ProgramGuidePopup;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.NewCateList;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVGridView;
import com.talribex.tv.custom.view.TVHorizonGridView;
import com.talribex.tv.custom.view.TVProgressBar;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ActivityEventReporter;
import app.channel.AnalyticsTracker;
import app.channel.ApiRequests;
import app.channel.ChannelManager;
import app.channel.InterstitialAdManager;
import app.focus.FocusListener;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import app.launcher.ButtonDrawables;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Playback controller for VOD, programme and channel playback.
 * Manages the playback UI controls, auto-next, progress tracking and popup coordination.
 */
public class PlaybackController extends BaseController {

    // Saved state for resume context across playback sessions
    public static int savedPosition = -1;
    /**
     * -1 and an empty id mean nothing is saved. saveState fills all three on release, and
     * resetStatics clears them in each constructor, so the values describe only the most recently
     * released controller.
     */
    public static int savedEpisode = -1;
    public static String savedVodId = "";
    /**
     * Holds one entry per key passed to saveRelatedTime, updated in place when the key repeats.
     * Nothing in this class removes entries, so the list lives for the whole process.
     */
    public static ArrayList<RelatedEntry> watchedEntries = new ArrayList<>();

    // ---- View references (initialized after calling bindViews()) ----
    BaseTextView episodeNameView;
    /**
     * Reused Period and Window holders for the timeline lookups in the live branch of onHide.
     * initPlayback creates them, and that branch is skipped while either is null.
     */
    private Timeline.Period periodHolder;
    BaseView gridContainer;
    private Timeline.Window windowHolder;
    BaseView nextEpisodeView;
    TVBaseButton nextEpisodeButton;
    TVHorizonGridView sourceGrid;
    BaseTextView sourceDescription;
    BaseTextView timeText;
    BaseView sourcePanel;
    BaseView autoNextPanel;
    NewCateList relatedList;
    BaseView focusSink;
    BaseView autoNextOverlay;
    BaseTextView countdownText;
    BaseTextView titleText;
    TVBaseButton autoNextYesButton;
    TVBaseButton autoNextNoButton;
    BaseTextView autoNextTitle;
    /**
     * Rounded player duration in seconds. progressReportRunnable and reportProgress rewrite it
     * before each history request and read it again inside their response callbacks for the log
     * line.
     */
    int durationSeconds;
    /**
     * End-of-episode countdown built by startEndCountdown; its onFinish calls playNextEpisode, so
     * every path that dismisses the countdown cancels it first.
     */
    private CountDownTimer seekTimer;
    /**
     * 15-second countdown started by showAutoNext whose onFinish calls playAutoNext; the no
     * button, the yes button losing focus, and release cancel it.
     */
    private CountDownTimer autoNextTimer;
    private TVProgressBar progressBar;
    View panelView;
    TVBaseButton continueButton;
    TVBaseButton endCountButton;
    BaseTextView titleView;
    BaseTextView infoText;
    BaseView leftPanel;
    BaseTextView startOverText;
    BaseView bottomPanel;
    TVBaseButton menuButton;
    BaseView controlBar;
    TVBaseButton playButton;
    /**
     * Receives the stream URL chosen by playAtPosition. With no listener set, no URL is sent and
     * seekPositionSeconds and trimOffsetMs keep their values.
     */
    private PlaybackListener playbackListener;
    BaseImageView imageView;
    BaseView rightPanel;
    TVBaseButton skipButton;

    // Current controller state
    public int playState = -1;
    /**
     * Resting Y of sourcePanel. Several checks compare sourcePanel.getY() with it to tell the
     * collapsed panel (at this offset) from the raised one that showSourceList places at -350
     * scaled units.
     */
    public int panelOffsetY = ScreenScaler.scaleSize(620);
    /**
     * Runs onHide, which re-posts this runnable after 1000 ms, so together they form the
     * one-second refresh loop. Removing it from handler stops progress updates, the skip panel,
     * the end countdown and ad triggers.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            onHide();
        }
    };

    // ---- Playback state variables ----
    JsonObject episodes = null;
    /**
     * Neighbours of the current episode in episodes, found by setEpisodeList. They are null at
     * either end of the list or when no entry matches episodeNumber, and the prev/next actions
     * then do nothing.
     */
    private JsonObject nextEpisode = null;
    private JsonObject previousEpisode = null;
    JsonObject relateData = null;
    private boolean autoPlayFlag = true;
    private boolean playbackStarted = false;
    /**
     * Set by showAutoNext and cleared by restartPlayback. While true, showEndVod does not reopen
     * the overlay, and the related-list focus animations use the overlay layout.
     */
    private boolean autoNextShown = false;
    /**
     * First item of the first related row, taken by setRelateList or setRelateData; without it
     * showAutoNext does nothing.
     */
    private JsonObject autoNextItem = null;
    /**
     * autoNextEnabled and nextReady are both reset to true by restartPlayback and recomputed from
     * pendingSeekMs on the next tick. nextReady gates the end countdown, and autoNextEnabled gates
     * the auto-next overlay in showEndVod.
     */
    private boolean autoNextEnabled = true;
    private boolean nextReady = true;
    /**
     * Target of the last seekFromActivity. onHide consumes it once; zero means no seek is pending.
     */
    private long pendingSeekMs = 0L;
    private boolean liveMode = false;
    /**
     * playAtPosition appends urlParamName and a count of seconds to baseUrl to request a stream
     * that starts that far behind the edge.
     */
    private String baseUrl = "";
    private String urlParamName = "";
    private String rawTitle = "";
    /**
     * Milliseconds derived from the seconds passed to initPlayback. Together with startTimeMs, it
     * lets onHide grow totalDurationSeconds with wall-clock time.
     */
    private int startOffsetMs = 0;
    /**
     * Offsets of at most this many seconds play baseUrl unchanged. initPlayback replaces the
     * default of 40.
     */
    private int resumeThresholdSeconds = 40;
    int totalDurationSeconds = 0;
    private long startTimeMs = 0L;
    /**
     * Seconds behind the edge of the current stream request; resumeAtSavedPosition adds the pause
     * length to it.
     */
    private int seekPositionSeconds = 0;
    /**
     * Set to startOffsetMs by initPlayback and to totalDurationSeconds minus the requested offset
     * by playAtPosition. onHide multiplies it by 1000 when placing the playhead.
     */
    private int trimOffsetMs = 0;
    /**
     * True while playing baseUrl itself. It selects the live indicator style and whether the live
     * tick shows the skip-button panel or the remaining-time text.
     */
    private boolean controlsVisible = true;
    /**
     * Wall-clock time of the last pauseWithTimestamp; resumeAtSavedPosition measures the pause
     * from it.
     */
    private long pauseStartMs = 0L;
    /**
     * Start of the interval that both duration events measure. It is reset at construction and at
     * each pauseAndShowControls.
     */
    private long sessionStartMs = 0L;
    private String categoriesText = "";
    private String mainCategory = "";
    Runnable pendingRunnable = null;
    private Runnable deferredRunnable = null;
    int resumeCount = 0;

    // ---- Periodically reports the watch position ----
    private Runnable progressReportRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here, before scheduleProgressCheck, ends the 180-second chain for playType
            // 1 or while an ad plays. The chain resumes only after another scheduleProgressCheck
            // call.
            if (playType == 1 || player.isPlayingAd()) return;
            SimpleExoPlayer simpleExoPlayer = player;
            // Adding 500 before dividing rounds to the nearest second: 12,499 ms gives 12 and
            // 12,500 ms gives 13. A missing player counts as 0.
            final int currentPosition = (int) (((simpleExoPlayer == null ? 0L : simpleExoPlayer.getCurrentPosition()) + 500L) / 1000L);

            SimpleExoPlayer simpleExoPlayer2 = player;
            durationSeconds = (int) (((simpleExoPlayer2 != null ? simpleExoPlayer2.getDuration() : 0L) + 500L) / 1000L);
            // Nothing is sent unless both rounded values are positive. An unknown duration is a
            // large negative value in ExoPlayer, so it sends nothing.
            if (currentPosition > 0 && durationSeconds > 0) {
                ApiRequests.reportVodHistory(ScreenScaler.activity, vodId, contentId, "" + durationSeconds, episodeNumber, currentPosition, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean z, int i, ResponseInfo responseInfo, JsonObject jsonObject) {
                        ChannelManager.log("RequestTime: 1 " + System.currentTimeMillis() + " -- " + jsonObject + "\n -- " + vodId + " -- " + contentId + " -- " + durationSeconds + " -- " + episodeNumber + " -- " + currentPosition);
                    }
                });
            }
            // Re-posts itself, so while the conditions hold a history entry goes out every 180
            // seconds.
            scheduleProgressCheck();
        }
    };
    private Runnable vodDurationReporter = new Runnable() {
        @Override
        public void run() {
            // As in the history runnable, returning here skips the re-post at the end, so the
            // 60-second chain stops.
            if (playType == 1 || player.isPlayingAd()) return;
            Bundle bundle = new Bundle();
            bundle.putString("vod_id", vodId);
            bundle.putString("vod_name", title);
            bundle.putString("platform", TvHelper.getPlatform());
            // Seconds since sessionStartMs. That value is reset only on construction and pause, so
            // successive events during uninterrupted play report growing totals: 60, 120, 180.
            bundle.putInt("duration", (int) ((System.currentTimeMillis() - sessionStartMs) / 1000L));
            bundle.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
            AnalyticsTracker.getInstance().logEventWithParams("watch_vod_duration", bundle);
            // Re-posts itself after 60 s through scheduleVodReport, which schedules nothing unless
            // the activity is a PlayerActivity.
            scheduleVodReport(60000);
        }
    };
    private Runnable channelDurationReporter = new Runnable() {
        @Override
        public void run() {
            // Unlike the VOD reporter, this one is skipped only during ads, not for playType 1.
            if (player.isPlayingAd()) return;
            Bundle bundle = new Bundle();
            bundle.putString("channel_id", vodId);
            bundle.putString("channel_name", title);
            bundle.putString("main_category", mainCategory);
            bundle.putString("categories", categoriesText);
            bundle.putString("platform", TvHelper.getPlatform());
            bundle.putString("plf_tv", "3");
            bundle.putInt("duration", (int) ((System.currentTimeMillis() - sessionStartMs) / 1000L));
            bundle.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
            AnalyticsTracker.getInstance().logEventWithParams("watch_channel_duration", bundle);
            // runSchedule re-posts this after 60 s, again only when the activity is a
            // PlayerActivity.
            runSchedule(60000);
        }
    };
    /**
     * Player positions in ms at which showAds is requested. onHide removes each one once the
     * position passes it, so each fires at most once.
     */
    private Vector<Integer> pendingSkipTimes = new Vector<>();
    /**
     * Sorted stream list for playType 1, shown in the source grid. currentIndex points at the
     * entry whose id equals currentEpisodeId.
     */
    private List<JsonObject> episodeList = new ArrayList<>();
    private String currentEpisodeId = "";
    private int currentIndex = 0;
    /**
     * onHide opens the skip panel while the position lies strictly between seekThresholdMs (1000
     * when left at 0) and resumeSeekMs. The continue button then seeks to resumeSeekMs.
     */
    int seekThresholdMs = 0;
    int resumeSeekMs = 0;
    /**
     * The end countdown may start once the position passes duration minus this many ms.
     */
    int endOffsetMs = 0;

    // ---- Related/episodes fetch state ----
    boolean hasEpisodeSeries = false;
    JsonObject episodesData = null;
    JsonObject pagesData = null;
    String fetchedTitle = "";
    int episodeNumberValue = 1;
    int sourceIndex = 0;
    JsonObject episodeDetail = null;
    String subTitle = "";
    String extraTitle = "";
    JsonObject firstEpisode = null;

    // Controller modes
    int playType;
    String vodId;
    String channelId;
    String title;
    private String sourceUrl;
    private String episodesJson;
    private String pagesJson;
    private String extraInfo;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    int episodeNumber;
    private String contentId;

    /**
     * Builds a controller for the mode given in i2, with a closeDelay of 5000 ms. str is the VOD
     * id, str2 the channel id, str3 an optional heading, str4 the title, str5 the content id and i
     * the episode number.
     */
    public PlaybackController(SimpleExoPlayer simpleExoPlayer, View view, String str, String str2, String str3, String str4, String str5, int i, int i2) {
        // sessionStartMs must be set before the first duration report is scheduled, because the
        // reporter measures from it.
        this.sessionStartMs = System.currentTimeMillis();
        scheduleVodReport(60000);
        this.handler.removeCallbacks(this.hideControlsRunnable);
        // Clears the previous controller's saved position, so the statics reflect only this
        // session once release runs.
        resetStatics();
        this.player = simpleExoPlayer;
        this.view = view;
        this.playType = i2;
        this.vodId = str;
        this.channelId = str2;
        this.title = str4;
        this.episodeNumber = i;
        this.contentId = str5;
        this.closeDelay = 5000L;
        // Views must be bound before setupControls and the visibility calls below, which all
        // dereference these fields.
        bindViews();
        if (this.formatBuilder == null) {
            this.formatBuilder = new StringBuilder();
            this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
        }
        this.autoNextShown = false;
        this.playState = 0;
        setupControls();
        // Both calls return at once for null. No next-episode button or related rows exist until
        // the setters are called with data.
        setEpisodeList(null);
        setRelateList(null, i2);
        // Initial tags: play 0 (playing, pause icon), continue 1 (skip panel may open), end count
        // 4 (countdown may start). onHide and the click handlers test these values.
        this.playButton.setTag(0);
        this.continueButton.setTag(1);
        this.endCountButton.setTag(4);
        // 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE.
        this.controlBar.setVisibility(0);
        this.titleView.setVisibility(0);
        this.infoText.setVisibility(8);
        this.leftPanel.setVisibility(8);
        this.bottomPanel.setVisibility(8);
        this.rightPanel.setVisibility(8);
        this.nextEpisodeView.setVisibility(8);
        this.timeText.setVisibility(0);
        this.startOverText.setVisibility(8);
        this.progressBar.setVisibility(0);
        this.sourcePanel.setVisibility(8);
        this.autoNextPanel.setVisibility(8);
        this.autoNextOverlay.setVisibility(8);
        // A non-empty str3 is used for the heading; otherwise the title is used.
        this.titleView.setText(str3 != null && str3.length() > 0 ? str3 : this.title);
        this.playButton.takeFocus();
        Bundle bundle = new Bundle();
        bundle.putString("vod_id", this.vodId);
        bundle.putString("vod_name", this.title);
        bundle.putString("platform", TvHelper.getPlatform());
        bundle.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
        // A recommendation id for this VOD is attached once and removed from the shared map, so a
        // later watch event for the same id does not carry it.
        if (PopupBannerView.recommendIds != null && PopupBannerView.recommendIds.containsKey(this.vodId)) {
            bundle.putString("recommId", PopupBannerView.recommendIds.get(this.vodId));
            PopupBannerView.recommendIds.remove(this.vodId);
        }
        AnalyticsTracker.getInstance().logEventWithParams("watch_vod", bundle);
    }

    /**
     * Chooses the stream for an offset of i seconds. Above resumeThresholdSeconds it appends the
     * offset as a query parameter, using & if baseUrl already has a ?. For example, baseUrl "s"
     * with urlParamName "t" and i 120 gives "s?t=120". At or below the threshold it plays baseUrl
     * with isInitial true. The live indicator is refreshed in both cases.
     */
    private void playAtPosition(int i) {
        if (i > this.resumeThresholdSeconds) {
            this.controlsVisible = false;
            int i2 = 0;
            // Scans the whole string; any ? sets the flag.
            for (int i3 = 0; i3 < this.baseUrl.length(); i3++) {
                if (this.baseUrl.charAt(i3) == '?') {
                    i2 = 1;
                }
            }
            String str = i2 != 0 ? this.baseUrl + "&" + this.urlParamName + "=" + i : this.baseUrl + "?" + this.urlParamName + "=" + i;
            if (playbackListener != null) {
                this.seekPositionSeconds = i;
                // Holds totalDurationSeconds minus the offset, such as 7260 - 120 = 7140. onHide
                // uses it to place the playhead.
                this.trimOffsetMs = this.totalDurationSeconds - i;
                playbackListener.onSourceChanged(str, false);
            }
        } else if (playbackListener != null) {
            this.seekPositionSeconds = 0;
            this.trimOffsetMs = this.totalDurationSeconds - 0;
            this.controlsVisible = true;
            playbackListener.onSourceChanged(this.baseUrl, true);
        }
        updateLiveIndicator();
    }

    /**
     * Used by checkResumePosition and resumeAtSavedPosition; it only forwards to playAtPosition.
     */
    final void seekToSecond(int i) {
        playAtPosition(i);
    }

    /**
     * Starts a different VOD item. It records a click when the item carries contextString. For a
     * non-empty id it then shows loading and calls fetchVodType, handing SourceAdCallback the id
     * and item plus a runnable that fetches ads for that id. An empty id leaves playback
     * untouched.
     */
    final void playEpisodeData(JsonObject jsonObject) {
        final String id = jsonObject.getString("id");
        if (jsonObject.has("contextString")) {
            VodEventController.recordClick(jsonObject.optString("id", ""), jsonObject.optInt("episodeNumber", 0), jsonObject.getString("contextString"));
        }
        if (id.length() > 0) {
            ChannelManager.showLoading();
            ApiRequests.fetchVodType(ScreenScaler.activity, id, new PlaybackController$SourceAdCallback(this, id, jsonObject), new Runnable() {
                @Override
                public void run() {
                    ChannelManager.fetchAds(ScreenScaler.activity, ChannelManager.vodType, id, "");
                }
            });
        }
    }

    /**
     * One-off history report, called from release. Unlike progressReportRunnable, it needs a token
     * but sends even when a value is 0. It always stores the position locally through
     * saveRelatedTime.
     */
    private void reportProgress() {
        if (player.isPlayingAd() || playType == 1) return;
        SimpleExoPlayer simpleExoPlayer = player;
        final int currentPosition = (int) (((simpleExoPlayer == null ? 0L : simpleExoPlayer.getCurrentPosition()) + 500L) / 1000L);

        SimpleExoPlayer simpleExoPlayer2 = player;
        durationSeconds = (int) (((simpleExoPlayer2 != null ? simpleExoPlayer2.getDuration() : 0L) + 500L) / 1000L);
        if (ChannelManager.hasToken()) {
            ApiRequests.reportVodHistory(ScreenScaler.activity, vodId, contentId, "" + durationSeconds, episodeNumber, currentPosition, new ResponseCallback() {
                @Override
                public void onResponse(boolean z, int i, ResponseInfo responseInfo, JsonObject jsonObject) {
                    ChannelManager.log("RequestTime: 1 " + System.currentTimeMillis() + " -- " + jsonObject + "\n -- " + vodId + " -- " + contentId + " -- " + durationSeconds + " -- " + episodeNumber + " -- " + currentPosition);
                }
            });
        }
        // The local key is contentId when an episode list is loaded, else vodId; the third
        // argument carries the episode number.
        saveRelatedTime(this.episodes != null ? contentId : vodId, currentPosition, episodeNumber);
    }

    /**
     * Wires click handlers by mode. playType 1 gets pause/resume, a source grid and a guide
     * button; 1001 and 4 get play/pause/replay plus SeekBarListener; 2 adds next-episode,
     * skip-panel, end-countdown and auto-next buttons. Other values get focus styling and links
     * only. It must run after bindViews and, for playType 1, after episodesJson and pagesJson are
     * set.
     */
    private void setupControls() {
        setupFocusListeners();
        updateButtonFocus();

        if (playType == 1) {
            episodeList.clear();

            // Only a non-empty stream list replaces episodeList. currentEpisodeId comes from
            // pagesJson so that sortEpisodes can locate the playing entry.
            if (episodesJson.length() > 0) {
                JsonObject episodesJsonObject = new JsonObject(episodesJson);
                currentEpisodeId = pagesJson;
                episodeList = sortEpisodes(episodesJsonObject);
                episodeNameView.setFont(4);
            }

            playButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (player == null) return;
                    // Tag 0 means playing, so the click pauses and notes the time. Tag 1 resumes
                    // at the offset plus the pause length, so a live pause continues behind the
                    // edge.
                    if (((Integer) playButton.getTag()).intValue() == 0) {
                        pauseWithTimestamp();
                    } else if (((Integer) playButton.getTag()).intValue() == 1) {
                        resumeAtSavedPosition();
                    }
                }
            });

            skipButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSourceSelector();
                }
            });

            menuButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The controls are hidden before the guide popup receives its media info.
                    hideController();
                    ProgramGuidePopup.getInstance(ScreenScaler.activity).setMediaInfo(sourceUrl, extraInfo);
                }
            });

            menuButton.takeFocus();
        } else if (playType == 1001 || playType == 4) {
            playButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tag 2 is set by showEndVod after playback ends, turning the button into
                    // replay from 0.
                    if (((Integer) playButton.getTag()).intValue() == 0) {
                        pauseAndShowControls();
                    } else if (((Integer) playButton.getTag()).intValue() == 1) {
                        resumePlayback();
                    } else if (((Integer) playButton.getTag()).intValue() == 2) {
                        restartPlayback();
                    }
                }
            });
            progressBar.setOnProgressBarListener(new PlaybackController$SeekBarListener(this));
        } else if (playType == 2) {
            playButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((Integer) playButton.getTag()).intValue() == 0) {
                        pauseAndShowControls();
                    } else if (((Integer) playButton.getTag()).intValue() == 1) {
                        resumePlayback();
                    } else if (((Integer) playButton.getTag()).intValue() == 2) {
                        restartPlayback();
                    }
                }
            });

            nextEpisodeButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playNextEpisode();
                }
            });

            continueButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With the panel at panelOffsetY, only the panel closes. Otherwise the full
                    // control layout is restored and the controller hidden. In both cases the
                    // player jumps to resumeSeekMs.
                    if (sourcePanel.getY() == panelOffsetY) {
                        sourcePanel.setVisibility(8);
                        playButton.takeFocus();
                    } else {
                        controlBar.setVisibility(0);
                        titleView.setVisibility(0);
                        infoText.setVisibility(8);
                        leftPanel.setVisibility(8);
                        bottomPanel.setVisibility(8);
                        rightPanel.setVisibility(8);
                        timeText.setVisibility(0);
                        startOverText.setVisibility(8);
                        progressBar.setVisibility(0);

                        if (nextEpisode != null) {
                            nextEpisodeView.setVisibility(0);
                        }
                        if (relateData != null) {
                            relatedList.setVisibility(0);
                        }
                        hideController();
                    }
                    playState = 0;
                    player.seekTo(resumeSeekMs);
                }
            });

            endCountButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is cancelled so its onFinish does not call playNextEpisode a
                    // second time.
                    if (seekTimer != null) {
                        seekTimer.cancel();
                    }
                    autoNextPanel.setVisibility(8);
                    controlBar.setVisibility(0);
                    titleView.setVisibility(0);
                    infoText.setVisibility(8);
                    leftPanel.setVisibility(8);
                    bottomPanel.setVisibility(8);
                    rightPanel.setVisibility(8);
                    timeText.setVisibility(0);
                    startOverText.setVisibility(8);
                    progressBar.setVisibility(0);

                    if (nextEpisode != null) {
                        nextEpisodeView.setVisibility(0);
                    }
                    if (relateData != null) {
                        relatedList.setVisibility(0);
                    }
                    hideController();
                    playNextEpisode();
                }
            });

            progressBar.setOnProgressBarListener(new PlayerSeekListener(this));

            autoNextYesButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAutoNext();
                }
            });

            autoNextNoButton.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining auto-next cancels the 15 s timer, hides the overlay, returns the
                    // related list to its resting Y and restarts the current item from 0.
                    countdownText.setVisibility(8);
                    if (autoNextTimer != null) {
                        autoNextTimer.cancel();
                    }
                    ((BaseView) PlaybackController.this.view).resetFocus();
                    autoNextOverlay.setVisibility(8);
                    relatedList.setY(ScreenScaler.scaleSize(912));

                    // Focus is posted so it lands after the resetFocus and visibility changes have
                    // been applied.
                    ChannelManager.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.takeFocus();
                        }
                    });
                    if (relateData != null) {
                        relatedList.setVisibility(0);
                        relatedList.setTopFocus(playButton);
                    }
                    restartPlayback();
                }
            });
        }
    }

    /**
     * Reads the data object of a detail response. hasEpisodeSeries is true only for a non-empty
     * episodes entry. pagesData and episodesData are kept only when both keys exist. subTitle
     * changes only when title exists, while fetchedTitle is always rewritten (empty when absent).
     * handleRelateData then picks the episode to load.
     */
    final void handleRelateResponse(JsonObject jsonObject, final String id) {
        ChannelManager.log("CheckRelate: " + jsonObject);
        JsonObject data = jsonObject.getObject("data");

        if (data.has("episodes")) {
            hasEpisodeSeries = data.getObject("episodes").length() > 0;
        } else {
            hasEpisodeSeries = false;
        }

        if (data.has("pages") && data.has("episodes")) {
            pagesData = data.getObject("pages");
            episodesData = data.getObject("episodes");
        }

        if (data.has("title")) {
            subTitle = data.optString("title", "");
        }
        fetchedTitle = data.optString("title", "");

        handleRelateData(data, id);
    }

    /**
     * Replaces the live control layout with a horizontal grid of episodeList entries. Focusing an
     * entry highlights it and shows its textDescription. Clicking an entry other than currentIndex
     * reloads the channel through loadSourceById with the entry's id and sourceUrl.
     */
    private void showSourceSelector() {
        controlBar.setVisibility(8);
        titleView.setVisibility(8);
        leftPanel.setVisibility(8);

        view.findViewById(ViewIds.channelInfo).setVisibility(8);
        menuButton.setVisibility(8);
        view.findViewById(ViewIds.channelInfoDivider).setVisibility(8);
        gridContainer.setVisibility(0);
        progressBar.setVisibility(8);
        sourceDescription.setFont(4);
        sourceGrid.setPadding(ScreenScaler.scaleSize(51));
        startOverText.setVisibility(8);

        sourceGrid.setAdapter(new TVGridView.GridAdapter() {
            @Override
            public int getCount() {
                // The count follows episodeList at the time the grid asks, so a replaced list
                // shows on the next layout.
                return episodeList.size();
            }

            @Override
            public View newView(final int position) {
                final BaseView itemView = (BaseView) TvHelper.inflateView(ScreenScaler.activity, LayoutIds.sourceItem, null);
                final JsonObject item = episodeList.get(position);
                ChannelManager.log("checkSourceMode: " + item);

                BaseTextView nameView = (BaseTextView) itemView.findViewById(ViewIds.infoText);
                nameView.setFont(4);
                nameView.setText(item.getString("name"));

                itemView.setFocusViewListener(new FocusListener() {
                    @Override
                    public void onFocusGained() {
                        itemView.findViewById(ViewIds.itemBackground).setBackground(ButtonDrawables.smallPrimaryButton());
                        TvHelper.scaleView(itemView.findViewById(ViewIds.itemBackground), 100, 1.1f);
                        sourceDescription.setText(item.optString("textDescription", ""));
                        ChannelManager.log("checkSourceSelect: " + position + " ss");
                    }

                    @Override
                    public void onFocusLost() {
                        itemView.findViewById(ViewIds.itemBackground).setBackgroundResource(DrawableIds.smallButtonNormal);
                        TvHelper.scaleView(itemView.findViewById(ViewIds.itemBackground), 100, 1.0f);
                    }
                });

                // isVip 1 shows the badge. Other values hide it with INVISIBLE, so the item keeps
                // its layout.
                if (item.optInt("isVip", 0) == 1) {
                    itemView.findViewById(ViewIds.vipBadge).setVisibility(0);
                } else {
                    itemView.findViewById(ViewIds.vipBadge).setVisibility(4);
                }

                return itemView;
            }

            @Override
            public int getDefaultHeight() {
                return ScreenScaler.scaleSize(90);
            }

            @Override
            public int getDefaultWidth() {
                return ScreenScaler.scaleSize(249);
            }
        });

        // Posted so the grid has built its items before focus moves to currentIndex.
        ChannelManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                sourceGrid.setCurrentFocus(currentIndex);
                sourceGrid.resetFocus();
                sourceGrid.takeFocus();
            }
        });

        sourceGrid.setItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the entry already playing does nothing.
                if (position == currentIndex) return;
                JsonObject item = episodeList.get(position);
                ChannelManager.log("checkSourceSelect: " + item);
                if (item.has("id")) {
                    loadSourceById(item.getString("id"), sourceUrl);
                }
            }
        });

        sourceGrid.resetFocus();
    }

    public static void resetStatics() {
        savedPosition = -1;
        savedEpisode = -1;
        savedVodId = "";
    }

    /**
     * Restarts the channel duration chain; removing before posting keeps a single pending copy.
     * Outside a PlayerActivity nothing is scheduled.
     */
    private void runSchedule(int i) {
        if (ScreenScaler.activity instanceof PlayerActivity) {
            ChannelManager.getHandler().removeCallbacks(channelDurationReporter);
            ChannelManager.getHandler().postDelayed(channelDurationReporter, i);
        }
    }

    /**
     * Same pattern for the VOD chain. A delay of 0, as release uses, sends the report on the next
     * handler pass.
     */
    private void scheduleVodReport(int i) {
        if (ScreenScaler.activity instanceof PlayerActivity) {
            ChannelManager.getHandler().removeCallbacks(vodDurationReporter);
            ChannelManager.getHandler().postDelayed(vodDurationReporter, i);
        }
    }

    /**
     * Sets D-pad neighbours for the current mode. setLiveMode calls this again because the live
     * layout links play, menu and skip differently.
     */
    private void updateButtonFocus() {
        if (playType == 1) {
            if (liveMode) {
                playButton.linkUp(progressBar, true);
                menuButton.linkUp(progressBar, false);
                skipButton.linkUp(progressBar, false);
                menuButton.linkRight(playButton, true);
                playButton.linkRight(skipButton, true);
            } else {
                menuButton.linkRight(skipButton, true);
            }
        } else if (playType == 2) {
            playButton.linkUp(progressBar, true);
            nextEpisodeButton.linkUp(progressBar, false);
        } else {
            playButton.linkUp(progressBar, true);
        }
    }

    /**
     * Rounds the position to seconds as elsewhere, so 90,600 ms gives 91.
     */
    private void saveState() {
        SimpleExoPlayer simpleExoPlayer = player;
        savedPosition = (int) (((simpleExoPlayer == null ? 0L : simpleExoPlayer.getCurrentPosition()) + 500L) / 1000L);
        savedEpisode = episodeNumber;
        savedVodId = vodId;
    }

    /**
     * Stops the countdown first, so a manual choice and onFinish cannot both load. Loading happens
     * only for playType 2 and an item with an id, passing its contextString or an empty string.
     */
    private void playAutoNext() {
        CountDownTimer countDownTimer = autoNextTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (autoNextItem != null && playType == 2) {
            ChannelManager.log("checkAutoData: " + autoNextItem);
            if (autoNextItem.has("id")) {
                loadVodDetail(autoNextItem.getString("id"), autoNextItem.has("contextString") ? autoNextItem.getString("contextString") : "");
            }
        }
    }

    /**
     * Does nothing at the first episode or when setEpisodeList found no match.
     */
    private void playPreviousEpisode() {
        JsonObject jsonObject = previousEpisode;
        if (jsonObject == null) return;
        playEpisodeData(jsonObject);
    }

    /**
     * Bound to the fast-forward key (90); it only moves the progress bar forward through
     * increaseProgress.
     */
    private void pauseProgress() {
        progressBar.increaseProgress();
    }

    /**
     * Does nothing at the last episode or when setEpisodeList found no match.
     */
    private void playNextEpisode() {
        JsonObject jsonObject = nextEpisode;
        if (jsonObject == null) return;
        playEpisodeData(jsonObject);
    }

    /**
     * Pauses and sets tag 1 so the icon shows play, with playState 5. It logs the pause, then runs
     * the VOD duration reporter at once, which re-posts itself. Finally it restarts the measured
     * interval from now.
     */
    private void pauseAndShowControls() {
        playButton.setTag(1);
        playState = 5;

        player.setPlayWhenReady(false);
        updatePlayIcon();
        // Mode label: 1 live, 2 vod, 1001 or 4 programme, any other value empty. resumePlayback
        // and restartPlayback use the same mapping.
        ActivityEventReporter.addEvent("watch", "paused", playType == 1 ? "live" : playType == 2 ? "vod" : playType == 1001 || playType == 4 ? "programme" : "", vodId);
        VodEventController.recordPause(vodId, episodeNumber, channelId);
        if (ScreenScaler.activity instanceof PlayerActivity) {
            ChannelManager.getHandler().removeCallbacks(vodDurationReporter);
            vodDurationReporter.run();
        }
        sessionStartMs = System.currentTimeMillis();
    }

    /**
     * Opens the skip panel and sets the continue tag to 2, so onHide does not reopen it. With
     * controls visible, the panel is raised to Y -350 and focused (state 12). With controls
     * hidden, only the panel shows (state 11) and every D-pad direction from the continue button
     * leads to focusSink.
     */
    private void showSourceList() {
        continueButton.setTag(2);
        if (isVisible()) {
            panelView.setVisibility(0);
            ((BaseView) view).resetFocus();
            sourcePanel.setVisibility(0);
            sourcePanel.setY(ScreenScaler.scaleSize(-350));

            ChannelManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    continueButton.linkDown(progressBar, true);
                    continueButton.takeFocus();
                }
            });
            playState = 12;
        } else {
            playState = 11;
            panelView.setVisibility(8);
            controlBar.setVisibility(8);
            titleView.setVisibility(8);
            infoText.setVisibility(8);
            leftPanel.setVisibility(8);
            bottomPanel.setVisibility(8);
            rightPanel.setVisibility(8);
            nextEpisodeView.setVisibility(8);
            timeText.setVisibility(8);
            relatedList.setVisibility(8);
            progressBar.setVisibility(8);
            sourcePanel.setVisibility(0);
            autoNextPanel.setVisibility(8);
            ((BaseView) view).resetFocus();

            continueButton.setDownFocus(focusSink);
            continueButton.setTopFocus(focusSink);
            continueButton.setRightFocus(focusSink);
            continueButton.setLeftFocus(focusSink);
            focusSink.setCanFocus(true);
            focusSink.setFocusViewListener(new FocusListener() {
                @Override
                public void onFocusGained() {
                    if (sourcePanel.getY() != panelOffsetY) {
                        // Passes panelOffsetY minus the current Y to slideView; from -350 to 620
                        // scaled units that is 970.
                        TvHelper.slideView(sourcePanel, 300, 0, -((int) sourcePanel.getY()) + panelOffsetY);
                        panelView.setVisibility(0);
                        controlBar.setVisibility(0);
                        titleView.setVisibility(0);
                        infoText.setVisibility(8);

                        if (nextEpisode != null) {
                            nextEpisodeView.setVisibility(0);
                        }
                        timeText.setVisibility(0);
                        progressBar.setVisibility(0);
                        relatedList.setVisibility(0);
                        focusSink.resetFocus();
                        // Disabling the sink after use keeps ordinary focus moves from landing on
                        // it later.
                        focusSink.setCanFocus(false);

                        ChannelManager.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                continueButton.linkDown(progressBar, true);
                                continueButton.takeFocus();
                            }
                        });
                        playState = 12;
                    }
                }

                @Override
                public void onFocusLost() {
                }
            });
            continueButton.takeFocus();
            showController(true);
        }
    }

    /**
     * Live resume: the new offset is the old one plus the whole seconds spent paused. 120 s behind
     * plus a 30,900 ms pause requests 150 s behind.
     */
    private void resumeAtSavedPosition() {
        seekToSecond((int) (seekPositionSeconds + (System.currentTimeMillis() - pauseStartMs) / 1000L));
        playButton.setTag(0);
        player.setPlayWhenReady(true);
        updatePlayIcon();
    }

    /**
     * Starts the next-episode countdown once per window: tag 3 stops onHide from calling it again
     * until hideAndResetControls restores 4. With controls visible, it only clears focus and keeps
     * the panel hidden, leaving playState 0.
     */
    private void startEndCountdown() {
        endCountButton.setTag(3);
        playState = 2;
        if (isVisible()) {
            playState = 0;
            endCountButton.resetFocus();
            autoNextPanel.setVisibility(8);
        } else {
            playState = 2;

            SimpleExoPlayer simpleExoPlayer = player;
            final long duration = simpleExoPlayer == null ? 0L : simpleExoPlayer.getDuration();

            SimpleExoPlayer simpleExoPlayer2 = player;
            final long remaining = duration - (simpleExoPlayer2 != null ? simpleExoPlayer2.getCurrentPosition() : 0L);
            // Counts down the smaller of 10 s and the time left. 5,000 ms left gives a 5 s
            // countdown; any longer remainder gives 10 s.
            final int minDuration = Math.min(10000, (int) remaining);

            ChannelManager.log("checkTimeCount: " + remaining + " -- " + minDuration);

            CountDownTimer countDownTimer = seekTimer;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            seekTimer = new CountDownTimer(minDuration, 1000L) {
                @Override
                public void onFinish() {
                    playNextEpisode();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    ChannelManager.log("checkTimeCount: " + millisUntilFinished + " -- " + minDuration);
                    ((BaseTextView) view.findViewById(ViewIds.endCountLabel)).setText(TvHelper.getStringRes(StringIds.nextEpisodeCountdown) + " " + (millisUntilFinished / 1000L) + "...");
                }
            }.start();

            panelView.setVisibility(8);
            controlBar.setVisibility(8);
            titleView.setVisibility(8);
            infoText.setVisibility(8);
            leftPanel.setVisibility(8);
            bottomPanel.setVisibility(8);
            rightPanel.setVisibility(8);
            nextEpisodeView.setVisibility(8);
            timeText.setVisibility(8);
            relatedList.setVisibility(8);
            progressBar.setVisibility(8);
            // Swaps the progress bar's track drawables while the bar is hidden.
            progressBar.setBackgroundProgress(ButtonDrawables.smallGradientLight());
            progressBar.setBackgroundView(DrawableIds.progressTrack);
            sourcePanel.setVisibility(8);
            autoNextPanel.setVisibility(0);
            ((BaseView) view).resetFocus();

            // Any D-pad press from the panel moves focus to focusSink. Its listener cancels the
            // countdown, restores the controls and focuses next-episode, or play when there is no
            // next episode.
            autoNextPanel.setDownFocus(focusSink);
            autoNextPanel.setTopFocus(focusSink);
            autoNextPanel.setRightFocus(focusSink);
            autoNextPanel.setLeftFocus(focusSink);
            focusSink.setCanFocus(true);
            focusSink.setFocusViewListener(new FocusListener() {
                @Override
                public void onFocusGained() {
                    ChannelManager.log("checkFocus true");
                    seekTimer.cancel();
                    playState = 0;
                    autoNextPanel.setVisibility(8);
                    panelView.setVisibility(0);
                    controlBar.setVisibility(0);
                    titleView.setVisibility(0);
                    infoText.setVisibility(8);

                    if (nextEpisode != null) {
                        nextEpisodeView.setVisibility(0);
                    }
                    timeText.setVisibility(0);
                    progressBar.setVisibility(0);
                    relatedList.setVisibility(0);
                    focusSink.resetFocus();
                    focusSink.setCanFocus(false);

                    ChannelManager.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (nextEpisode != null) {
                                nextEpisodeButton.takeFocus();
                            } else {
                                playButton.takeFocus();
                            }
                        }
                    });
                }

                @Override
                public void onFocusLost() {
                }
            });
            endCountButton.takeFocus();
            showController(true);
        }
    }

    /**
     * Resumes from where the player stopped, sets tag 0 and playState 0, and logs the resume.
     */
    private void resumePlayback() {
        playState = 0;
        playButton.setTag(0);

        player.setPlayWhenReady(true);
        updatePlayIcon();
        ActivityEventReporter.addEvent("watch", "resumed", playType == 1 ? "live" : playType == 2 ? "vod" : playType == 1001 || playType == 4 ? "programme" : "", vodId);
    }

    /**
     * Live pause only records when it began; no event is logged and playState is left as it is.
     */
    private void pauseWithTimestamp() {
        pauseStartMs = System.currentTimeMillis();
        playButton.setTag(1);

        player.setPlayWhenReady(false);
        updatePlayIcon();
    }

    /**
     * Ignored during an ad. It seeks to 0, plays, and re-arms the auto-next overlay and end
     * countdown by resetting the three flags.
     */
    private void restartPlayback() {
        if (player.isPlayingAd()) return;
        playState = 0;
        playButton.setTag(0);

        player.seekTo(0L);
        player.setPlayWhenReady(true);
        updatePlayIcon();

        autoNextShown = false;
        autoNextEnabled = true;
        nextReady = true;
        ActivityEventReporter.addEvent("watch", "reset", playType == 1 ? "live" : playType == 2 ? "vod" : playType == 1001 || playType == 4 ? "programme" : "", vodId);
    }

    private void resumeProgress() {
        progressBar.decreaseProgress();
    }

    /**
     * ExoPlayer's unset time (C.TIME_UNSET) shows as 0. The value is rounded to whole seconds, and
     * h:mm:ss is used only from one hour up: 3,725,400 ms gives 1:02:05 and 65,000 ms gives 01:05.
     */
    private String formatTime(long j) {
        if (j == -9223372036854775807L) j = 0;
        long j2 = (j + 500) / 1000;
        long j3 = j2 % 60;
        long j4 = (j2 / 60) % 60;
        long j5 = j2 / 3600;
        // The shared Formatter appends to formatBuilder, so clearing it first keeps only this
        // call's text.
        formatBuilder.setLength(0);
        return j5 > 0 ? formatter.format("%d:%02d:%02d", Long.valueOf(j5), Long.valueOf(j4), Long.valueOf(j3)).toString() : formatter.format("%02d:%02d", Long.valueOf(j4), Long.valueOf(j3)).toString();
    }

    /**
     * Bound to the stop key (86). It ends paused at position 0, because pauseAndShowControls runs
     * right after the restart.
     */
    private void restartAndPlay() {
        restartPlayback();
        pauseAndShowControls();
    }

    /**
     * Upserts by name: the first entry with an equal name gets the new position and third value,
     * otherwise a new entry is appended.
     */
    public static void saveRelatedTime(String str, int i, int i2) {
        boolean found = false;
        for (int i3 = 0; i3 < watchedEntries.size(); i3++) {
            if (watchedEntries.get(i3).name.equals(str)) {
                watchedEntries.get(i3).position = i;
                watchedEntries.get(i3).duration = i2;
                found = true;
                break;
            }
        }
        if (!found) {
            watchedEntries.add(new RelatedEntry(str, i, i2));
        }
    }

    /**
     * Live-mode setup: shows the start-over text and replaces the progress bar listener with
     * ProgressCheckListener.
     */
    private void showProgressNext() {
        startOverText.setVisibility(0);
        progressBar.setOnProgressBarListener(new ProgressCheckListener(this));
    }

    private void updateLiveIndicator() {
        // At the edge, the label gets one text colour and the on drawable; behind it, a different
        // colour and the off drawable.
        if (controlsVisible) {
            ((BaseTextView) view.findViewById(ViewIds.liveText)).setTextColor(-1);
            view.findViewById(ViewIds.liveIndicator).setBackgroundResource(DrawableIds.liveOn);
        } else {
            ((BaseTextView) view.findViewById(ViewIds.liveText)).setTextColor(-6710887);
            view.findViewById(ViewIds.liveIndicator).setBackgroundResource(DrawableIds.liveOff);
        }
    }

    /**
     * Maps the play button tag to its icon: 1 play, 0 pause, 2 replay. Any other tag leaves the
     * icon unchanged.
     */
    private void updatePlayIcon() {
        if (((Integer) playButton.getTag()).intValue() == 1) {
            ((ImageView) view.findViewById(ViewIds.playIcon)).setImageResource(DrawableIds.iconPlay);
        } else if (((Integer) playButton.getTag()).intValue() == 0) {
            ((ImageView) view.findViewById(ViewIds.playIcon)).setImageResource(DrawableIds.iconPause);
        } else if (((Integer) playButton.getTag()).intValue() == 2) {
            ((ImageView) view.findViewById(ViewIds.playIcon)).setImageResource(DrawableIds.iconReplay);
        }
    }

    /**
     * Cancels pending popup checks and dismisses any popup first, then makes the root visible.
     * super.show runs only when z is true, which the auto-next and end-of-playback paths do not
     * pass.
     */
    private void showController(boolean z) {
        PopupManager.getInstance().cancelCallbacks();
        PopupManager.getInstance().dismissCurrent();
        if (view.getVisibility() != 0) {
            view.setVisibility(0);
        }
        if (z) {
            super.show();
        }
    }

    /**
     * On a 200 response that ChannelManager.isResponseOk accepts, stores data in episodeDetail. It
     * then loads the id itself for a single title, or the first episode for a series. A series
     * with no firstEpisode loads nothing.
     */
    final void requestEpisodeUrl(final String id) {
        ApiRequests.fetchVodComments(ScreenScaler.activity, id, new ResponseCallback() {
            @Override
            public void onResponse(boolean z, int i, ResponseInfo responseInfo, JsonObject jsonObject) {
                if (i != 200 || !ChannelManager.isResponseOk(jsonObject)) return;
                episodeDetail = jsonObject.getObject("data");
                if (!hasEpisodeSeries) {
                    loadEpisodeUrl(id);
                } else if (firstEpisode != null) {
                    loadEpisodeUrl(firstEpisode.getString("id"));
                }
            }
        });
    }

    /**
     * Asks fetchVodType for the playable source of id, handing SourceResponseCallback the id and a
     * runnable that fetches ads for it.
     */
    final void loadEpisodeUrl(final String id) {
        ApiRequests.fetchVodType(ScreenScaler.activity, id, new PlaybackController$SourceResponseCallback(this, id), new Runnable() {
            @Override
            public void run() {
                ChannelManager.fetchAds(ScreenScaler.activity, ChannelManager.vodType, id, "");
            }
        });
    }

    /**
     * With a token, the episode choice goes to LoadEpisodeTask on the main handler. Without one,
     * the first entry of episodesData becomes firstEpisode before requestEpisodeUrl runs;
     * firstEpisode is set only on this path.
     */
    private void handleRelateData(final JsonObject jsonObject, final String id) {
        if (ChannelManager.hasToken()) {
            ChannelManager.getHandler().post(new PlaybackController$LoadEpisodeTask(this, id));
        } else {
            if (episodesData != null && episodesData.length() > 0) {
                firstEpisode = episodesData.get(0);
                episodeNumberValue = episodesData.get(0).getInt("episodeNumber");
            }
            requestEpisodeUrl(id);
        }
    }

    /**
     * Runs on ticks outside the skip window and closes the skip panel if it is open. The continue
     * tag stays 2, so the panel does not reopen until hideAndResetControls sets it back to 1. A
     * collapsed panel just moves focus to play; a raised one also restores the control layout and
     * calls handleBack.
     */
    private void refreshControllerState() {
        if (sourcePanel.getVisibility() == 0 && ((Integer) continueButton.getTag()).intValue() == 2) {
            playState = 0;
            continueButton.setTag(2);

            if (sourcePanel.getY() == panelOffsetY) {
                sourcePanel.setVisibility(8);
                progressBar.setTopFocus(null);
                if (continueButton.isFocusedView()) {
                    continueButton.resetFocus();
                    playButton.takeFocus();
                }
            } else {
                sourcePanel.setVisibility(8);
                panelView.setVisibility(0);
                progressBar.setTopFocus(null);
                controlBar.setVisibility(0);
                titleView.setVisibility(0);
                infoText.setVisibility(8);
                leftPanel.setVisibility(8);
                bottomPanel.setVisibility(8);
                rightPanel.setVisibility(8);
                timeText.setVisibility(0);
                startOverText.setVisibility(8);
                progressBar.setVisibility(0);

                if (nextEpisode != null) {
                    nextEpisodeView.setVisibility(0);
                }
                if (relateData != null) {
                    relatedList.setVisibility(0);
                }
                handleBack();
            }
        }
    }

    /**
     * Looks up every view by id under the root. Every other method assumes these fields are set,
     * so both constructors call this before touching a view.
     */
    private void bindViews() {
        panelView = view.findViewById(ViewIds.panel);
        continueButton = (TVBaseButton) view.findViewById(ViewIds.continueButton);
        endCountButton = (TVBaseButton) view.findViewById(ViewIds.endCountButton);
        titleView = (BaseTextView) view.findViewById(ViewIds.titleText);
        infoText = (BaseTextView) view.findViewById(ViewIds.infoText);
        leftPanel = (BaseView) view.findViewById(ViewIds.leftPanel);
        startOverText = (BaseTextView) view.findViewById(ViewIds.startOverText);
        bottomPanel = (BaseView) view.findViewById(ViewIds.bottomPanel);
        menuButton = (TVBaseButton) view.findViewById(ViewIds.menuButton);
        controlBar = (BaseView) view.findViewById(ViewIds.controlBar);
        playButton = (TVBaseButton) view.findViewById(ViewIds.playButton);
        imageView = (BaseImageView) view.findViewById(ViewIds.playIcon);
        rightPanel = (BaseView) view.findViewById(ViewIds.rightPanel);
        gridContainer = (BaseView) view.findViewById(ViewIds.gridContainer);
        skipButton = (TVBaseButton) view.findViewById(ViewIds.skipButton);
        episodeNameView = (BaseTextView) view.findViewById(ViewIds.episodeName);
        nextEpisodeView = (BaseView) view.findViewById(ViewIds.nextEpisodePanel);
        nextEpisodeButton = (TVBaseButton) view.findViewById(ViewIds.nextEpisodeButton);
        sourceGrid = (TVHorizonGridView) view.findViewById(ViewIds.sourceGrid);
        sourceDescription = (BaseTextView) view.findViewById(ViewIds.sourceDescription);
        timeText = (BaseTextView) view.findViewById(ViewIds.timeText);
        sourcePanel = (BaseView) view.findViewById(ViewIds.sourcePanel);
        autoNextPanel = (BaseView) view.findViewById(ViewIds.autoNextPanel);
        relatedList = (NewCateList) view.findViewById(ViewIds.relatedList);

        progressBar = (TVProgressBar) view.findViewById(ViewIds.progressBar);
        progressBar.setBackgroundProgress(ButtonDrawables.smallGradientLight());
        progressBar.setBackgroundView(ButtonDrawables.smallGrayButton());

        focusSink = (BaseView) view.findViewById(ViewIds.focusSink);
        autoNextOverlay = (BaseView) view.findViewById(ViewIds.autoNextOverlay);
        autoNextYesButton = (TVBaseButton) view.findViewById(ViewIds.autoNextYesButton);
        autoNextNoButton = (TVBaseButton) view.findViewById(ViewIds.autoNextNoButton);
        titleText = (BaseTextView) view.findViewById(ViewIds.nextTitle);
        countdownText = (BaseTextView) view.findViewById(ViewIds.countdownText);
        autoNextTitle = (BaseTextView) view.findViewById(ViewIds.currentTitle);

        endCountButton.setBackground(null);
        continueButton.setBackground(null);
        ((BaseTextView) view.findViewById(ViewIds.continueLabel)).setFont(5);
        ((BaseTextView) view.findViewById(ViewIds.endCountLabel)).setFont(5);
    }

    /**
     * Copies the entries and sorts them by ascending orderIndex. It then sets currentIndex to the
     * entry whose id equals currentEpisodeId, leaving it unchanged when none matches, and shows
     * that entry's name and VIP badge. An empty list leaves the header untouched.
     */
    private List<JsonObject> sortEpisodes(JsonObject jsonObject) {
        int i;
        List<JsonObject> arrayList = new ArrayList<>();
        for (i = 0; i < jsonObject.length(); i++) {
            arrayList.add(jsonObject.get(i));
        }
        // Example with orderIndex 3, 1, 2: position 0 swaps 3 with 1, giving 1, 3, 2; position 1
        // swaps 3 with 2, giving 1, 2, 3.
        for (i = 0; i < arrayList.size(); i++) {
            JsonObject jsonObject2 = arrayList.get(i);
            // Each position is swapped with every later entry whose orderIndex is smaller than the
            // one it currently holds, so it ends with the smallest remaining entry.
            int order = jsonObject2.getInt("orderIndex");
            for (int i2 = i; i2 < arrayList.size(); i2++) {
                JsonObject jsonObject3 = arrayList.get(i2);
                if (jsonObject3.getInt("orderIndex") < order) {
                    arrayList.set(i, jsonObject3);
                    arrayList.set(i2, jsonObject2);
                    jsonObject2 = jsonObject3;
                    order = jsonObject3.getInt("orderIndex");
                }
            }
        }
        for (i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getString("id").equals(currentEpisodeId)) {
                currentIndex = i;
                break;
            }
        }
        if (arrayList.size() > 0) {
            episodeNameView.setText(arrayList.get(currentIndex).optString("name", ""));
            if (arrayList.get(currentIndex).optInt("isVip", 0) == 1) {
                view.findViewById(ViewIds.vipBadge).setVisibility(0);
            } else {
                view.findViewById(ViewIds.vipBadge).setVisibility(4);
            }
        }
        return arrayList;
    }

    /**
     * Sets the list position of related row i to i2.
     */
    public void setRelatedProgress(int i, int i2) {
        relatedList.getItem(i).setListPosition(i2);
    }

    /**
     * Asks checkLastMode for the channel source at the current quality setting, with
     * ChannelSourceCallback holding the id and source URL. The runnable fetches channel ads for
     * the id.
     */
    public void loadSourceById(String str, String str2) {
        final String str3 = str2;
        final String str4 = str;
        ApiRequests.checkLastMode(ScreenScaler.activity, str3, TvHelper.getQualitySetting(), str, new ChannelSourceCallback(this, str4, str3), new Runnable() {
            @Override
            public void run() {
                ChannelManager.fetchAds(ScreenScaler.activity, ChannelManager.adTypeChannel, str4, "");
            }
        });
    }

    /**
     * Turns the bar's fraction into seconds behind the edge: with 3600 s total and 0.75, it seeks
     * to 3600 - 2700 = 900. resumeCount only counts calls for the log.
     */
    public void checkResumePosition() {
        int percent = (int) (((float) totalDurationSeconds) - (progressBar.getPercent() * ((float) totalDurationSeconds)));
        resumeCount++;
        ChannelManager.log("CheckResume: " + resumeCount + " -- " + percent);
        seekToSecond(percent);
    }

    public void scheduleProgressCheck() {
        scheduleProgressCheckDelayed(180000L);
    }

    /**
     * Removing first keeps only one pending report, so each call replaces any earlier schedule.
     */
    public void scheduleProgressCheckDelayed(long delayMs) {
        handler.removeCallbacks(progressReportRunnable);
        handler.postDelayed(progressReportRunnable, delayMs);
    }

    /**
     * Stores sourceUrl, which the guide popup, loadSourceById and the related-row stream events
     * read.
     */
    public void setChannelCategories(String str) {
        sourceUrl = str;
    }

    /**
     * Parses the episode array and finds the neighbours of episodeNumber. Null or empty input
     * keeps the current list and neighbours.
     */
    public void setEpisodeList(String str) {
        if (str == null || str.length() <= 0) return;
        episodes = new JsonObject(str);

        nextEpisode = null;
        previousEpisode = null;
        for (int i = 0; i < episodes.length(); i++) {
            // Only the first matching entry counts. Episodes 1, 2, 3 with current 2 give previous
            // 1 and next 3; current 3 gives no next.
            if (episodes.get(i).getInt("episodeNumber") == episodeNumber) {
                if (i < episodes.length() - 1) {
                    nextEpisode = episodes.get(i + 1);
                }
                if (i > 0) {
                    previousEpisode = episodes.get(i - 1);
                    break;
                }
                break;
            }
        }
        // With a next episode, its button is shown and linked right of play and above the related
        // list; otherwise its panel is hidden.
        if (nextEpisode != null) {
            nextEpisodeButton.setVisibility(0);
            nextEpisodeButton.setBackground(null);
            nextEpisodeView.setVisibility(0);
            nextEpisodeButton.linkDown(relatedList, false);
            playButton.linkRight(nextEpisodeButton, true);
            return;
        }
        nextEpisodeView.setVisibility(8);
    }

    /**
     * Prepares live timing. str is the query parameter name, i the starting window in seconds
     * (stored in ms) and i2 the offset threshold. It also creates the timeline holders onHide
     * needs and fills the progress bar.
     */
    public void initPlayback(String str, int i, String str2, int i2) {
        startTimeMs = System.currentTimeMillis();
        urlParamName = str;
        startOffsetMs = i * 1000;
        rawTitle = str2;
        trimOffsetMs = startOffsetMs;
        resumeThresholdSeconds = i2;
        controlsVisible = true;
        periodHolder = new Timeline.Period();
        windowHolder = new Timeline.Window();
        progressBar.setPercent(1.0f);
    }

    public void setSeekThreshold(int i) {
        seekThresholdMs = i;
    }

    public void setResumeSeek(int i) {
        resumeSeekMs = i;
    }

    /**
     * Re-links the focus for the new mode, and in live mode shows start-over and swaps the
     * progress listener.
     */
    public void setLiveMode(boolean z) {
        liveMode = z;
        updateButtonFocus();
        if (z) {
            showProgressNext();
        }
    }

    /**
     * Copies the entries into pendingSkipTimes, which onHide then removes entries from as they
     * pass.
     */
    public void setSkipTimes(Vector<Integer> vector) {
        pendingSkipTimes.clear();
        for (int i = 0; i < vector.size(); i++) {
            pendingSkipTimes.add(vector.get(i));
        }
    }

    public void setEndOffset(int i) {
        endOffsetMs = i;
    }

    /**
     * Shows loading, fetches the VOD source with VodDetailCallback for id and cid, and logs a view
     * event.
     */
    public void loadVodDetail(final String id, final String cid) {
        ChannelManager.log("fGetVODDetail: showMovie " + id);
        ChannelManager.showLoading();
        ApiRequests.fetchVodSource(ScreenScaler.activity, id, new VodDetailCallback(this, id, cid));
        ActivityEventReporter.addEvent("view", "watch", "vod", id);
    }

    /**
     * Rebuilds the related rows from a JSON array whose entries have title and data. Clicks open
     * media for playType 2 or send a stream event for 1001 and 4; other modes ignore clicks. Null
     * or empty input keeps the existing rows.
     */
    public void setRelateList(String str, int i) {
        if (str == null || str.length() == 0) return;
        relateData = new JsonObject(str);
        relatedList.clearItems();
        for (int i2 = 0; i2 < relateData.length(); i2++) {
            NewCateList.CateItem cateItem = new NewCateList.CateItem(view.getContext());
            relatedList.addItem(cateItem);

            JsonObject jsonObject = relateData;
            JsonObject jsonObject2 = jsonObject.get(i2 % jsonObject.length());
            cateItem.getTextView().setText(jsonObject2.getString("title"));
            ChannelManager.log("checkTitleRelate: " + jsonObject2.getString("title"));
            final VodDetailActivity.RelateRowAdapter relateRowAdapter = new VodDetailActivity.RelateRowAdapter(jsonObject2.getObject("data"), cateItem.getListView());
            cateItem.getListView().setOnItemFocus(relateRowAdapter);
            cateItem.getListView().setOnItemClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (playType == 2) {
                        ChannelManager.openMedia(relateRowAdapter.getItem(position));
                    } else if (playType == 1001 || playType == 4) {
                        ChannelManager.sendStreamEvent(relateRowAdapter.getItem(position).getString("id"), relateRowAdapter.getItem(position).getString("title"), sourceUrl, relateData != null ? relateData.toString() : "", position);
                    }
                }
            });
            cateItem.getListView().setAdapter(relateRowAdapter);
        }
        playButton.linkDown(relatedList, true);
        nextEpisodeButton.setDownFocus(relatedList);
        if (relateData.length() > 0) {
            relatedList.setY(ScreenScaler.scaleSize(912));
            relatedList.setFocusViewListener(new FocusListener() {
                @Override
                public void onFocusGained() {
                    // The 50 ms delay and the isFocusedView check mean focus that leaves the list
                    // before then causes no animation. The layout raised depends on whether the
                    // auto-next overlay is up.
                    relatedList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!relatedList.isFocusedView()) return;
                            if (autoNextShown) {
                                TvHelper.slideView(relatedList, 200, 0, ScreenScaler.scaleSize(350));
                                TvHelper.fadeOut(view.findViewById(ViewIds.noButtonBackground), 200);
                                TvHelper.fadeOut(titleText, 200);
                                TvHelper.fadeOut(countdownText, 200);
                                TvHelper.fadeOut(autoNextTitle, 200);
                                TvHelper.fadeIn(view.findViewById(ViewIds.relatedHint), 200);
                                TvHelper.fadeOut(view.findViewById(ViewIds.yesButtonBackground), 200);
                                TvHelper.fadeOut(sourcePanel, 200);
                            } else {
                                TvHelper.slideView(relatedList, 200, 0, ScreenScaler.scaleSize(500));
                                TvHelper.fadeOut(progressBar, 200);
                                TvHelper.fadeOut(controlBar, 200);
                                TvHelper.fadeOut(nextEpisodeView, 200);
                                TvHelper.fadeOut(timeText, 200);
                                TvHelper.fadeOut(sourcePanel, 200);
                            }
                        }
                    }, 50L);
                }

                @Override
                public void onFocusLost() {
                    // The mirror check: if focus has come back within 50 ms, nothing is restored.
                    relatedList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (relatedList.isFocusedView()) return;
                            if (autoNextShown) {
                                TvHelper.slideView(relatedList, 200, 0, ScreenScaler.scaleSize(550));
                                TvHelper.fadeIn(view.findViewById(ViewIds.noButtonBackground), 200);
                                TvHelper.fadeIn(titleText, 200);
                                TvHelper.fadeIn(autoNextTitle, 200);
                                TvHelper.fadeOut(view.findViewById(ViewIds.relatedHint), 200);
                                TvHelper.fadeIn(view.findViewById(ViewIds.yesButtonBackground), 200);
                                TvHelper.fadeIn(sourcePanel, 200);
                            } else {
                                TvHelper.fadeIn(progressBar, 200);
                                TvHelper.fadeIn(controlBar, 200);
                                TvHelper.fadeIn(nextEpisodeView, 200);
                                TvHelper.fadeIn(timeText, 200);
                                TvHelper.slideView(relatedList, 200, 0, ScreenScaler.scaleSize(912));
                                TvHelper.fadeIn(sourcePanel, 200);
                            }
                        }
                    }, 50L);
                }
            });
        }
        // The first item of the first row becomes the auto-next candidate; rows without data leave
        // the previous candidate.
        if (relateData.length() > 0) {
            JsonObject jsonObject = relateData.get(0);
            if (jsonObject != null && jsonObject.has("data") && jsonObject.getObject("data").length() > 0) {
                autoNextItem = jsonObject.getObject("data").get(0);
            }
        }
    }

    /**
     * Sends a final history report and an immediate duration event. It then stops the tick, the
     * history chain and both countdowns, and saves position, episode and id in the statics. The
     * channel duration chain is left for removeReportCallbacks.
     */
    @Override
    public void release() {
        if (player != null) {
            reportProgress();
            scheduleVodReport(0);
        }
        super.release();
        handler.removeCallbacks(hideControlsRunnable);
        handler.removeCallbacks(progressReportRunnable);
        if (seekTimer != null) {
            seekTimer.cancel();
        }
        if (autoNextTimer != null) {
            autoNextTimer.cancel();
        }
        saveState();
    }

    /**
     * Builds the same rows as setRelateList but passes str2 to each row adapter; the clicks and
     * focus animations behave alike.
     */
    public void setRelateData(String str, final String str2) {
        if (str == null || str.length() == 0) return;
        relateData = new JsonObject(str);
        relatedList.clearItems();
        for (int i = 0; i < relateData.length(); i++) {
            NewCateList.CateItem cateItem = new NewCateList.CateItem(view.getContext());
            relatedList.addItem(cateItem);

            JsonObject jsonObject = relateData;
            JsonObject jsonObject2 = jsonObject.get(i % jsonObject.length());
            ChannelManager.log("setRelateData: " + jsonObject2);

            cateItem.getTextView().setText(jsonObject2.getString("title"));
            final VodDetailActivity.RelateRowAdapter relateRowAdapter = new VodDetailActivity.RelateRowAdapter(jsonObject2.getObject("data"), cateItem.getListView(), str2);
            cateItem.getListView().setOnItemFocus(relateRowAdapter);

            cateItem.getListView().setOnItemClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (playType == 2) {
                        ChannelManager.openMedia(relateRowAdapter.getItem(position));
                    } else if (playType == 1001 || playType == 4) {
                        ChannelManager.sendStreamEvent(relateRowAdapter.getItem(position).getString("id"), relateRowAdapter.getItem(position).getString("title"), sourceUrl, relateData != null ? relateData.toString() : "", position);
                    }
                }
            });
            cateItem.getListView().setAdapter(relateRowAdapter);
        }
        playButton.linkDown(relatedList, true);
        nextEpisodeButton.setDownFocus(relatedList);
        if (relateData.length() > 0) {
            relatedList.setY(ScreenScaler.scaleSize(912));
            relatedList.setFocusViewListener(new FocusListener() {
                @Override
                public void onFocusGained() {
                    relatedList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!relatedList.isFocusedView()) return;
                            if (autoNextShown) {
                                TvHelper.slideView(relatedList, 200, 0, ScreenScaler.scaleSize(350));
                                TvHelper.fadeOut(view.findViewById(ViewIds.noButtonBackground), 200);
                                TvHelper.fadeOut(titleText, 200);
                                TvHelper.fadeOut(countdownText, 200);
                                TvHelper.fadeOut(autoNextTitle, 200);
                                TvHelper.fadeIn(view.findViewById(ViewIds.relatedHint), 200);
                                TvHelper.fadeOut(view.findViewById(ViewIds.yesButtonBackground), 200);
                                TvHelper.fadeOut(sourcePanel, 200);
                            } else {
                                TvHelper.slideView(relatedList, 200, 0, ScreenScaler.scaleSize(500));
                                TvHelper.fadeOut(progressBar, 200);
                                TvHelper.fadeOut(controlBar, 200);
                                TvHelper.fadeOut(nextEpisodeView, 200);
                                TvHelper.fadeOut(timeText, 200);
                                TvHelper.fadeOut(sourcePanel, 200);
                            }
                        }
                    }, 50L);
                }

                @Override
                public void onFocusLost() {
                    relatedList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (relatedList.isFocusedView()) return;
                            if (autoNextShown) {
                                TvHelper.slideView(relatedList, 200, 0, ScreenScaler.scaleSize(550));
                                TvHelper.fadeIn(view.findViewById(ViewIds.noButtonBackground), 200);
                                TvHelper.fadeIn(titleText, 200);
                                TvHelper.fadeIn(countdownText, 200);
                                TvHelper.fadeIn(autoNextTitle, 200);
                                TvHelper.fadeOut(view.findViewById(ViewIds.relatedHint), 200);
                                TvHelper.fadeIn(view.findViewById(ViewIds.yesButtonBackground), 200);
                                TvHelper.fadeIn(sourcePanel, 200);
                            } else {
                                TvHelper.fadeIn(progressBar, 200);
                                TvHelper.fadeIn(controlBar, 200);
                                TvHelper.fadeIn(nextEpisodeView, 200);
                                TvHelper.fadeIn(timeText, 200);
                                TvHelper.slideView(relatedList, 200, 0, ScreenScaler.scaleSize(912));
                                TvHelper.fadeIn(sourcePanel, 200);
                            }
                        }
                    }, 50L);
                }
            });
        }
        if (relateData.length() > 0) {
            JsonObject jsonObject = relateData.get(0);
            if (jsonObject != null && jsonObject.has("data") && jsonObject.getObject("data").length() > 0) {
                autoNextItem = jsonObject.getObject("data").get(0);
            }
        }
    }

    /**
     * States: 0 normal, 2 end countdown, 3 auto-next, 5 paused, 11 panel alone, 12 panel with
     * controls. A hidden controller or a paused live or state-0 controller passes back on by
     * returning false.
     */
    @Override
    public boolean handleBack() {
        if (!isVisible()) return false;
        if (playType == 1) {
            if (((Integer) playButton.getTag()).intValue() == 1) return false;
            hideController();
            return true;
        }
        // Any clickListener from BaseController runs before the state checks for non-live modes.
        if (clickListener != null) {
            clickListener.onClick(null);
        }
        if (playState == 0) {
            if (((Integer) playButton.getTag()).intValue() == 1) return false;
            hideController();
            return true;
        }
        if (playState == 11) return false;

        if (playState != 12) {
            if (playState == 2) return false;
            if (playState == 3) return false;
        } else if (sourcePanel.getVisibility() == 0) {
            playState = 11;
            panelView.setVisibility(8);
            controlBar.setVisibility(8);
            titleView.setVisibility(8);
            infoText.setVisibility(8);
            leftPanel.setVisibility(8);
            bottomPanel.setVisibility(8);
            rightPanel.setVisibility(8);
            nextEpisodeView.setVisibility(8);
            timeText.setVisibility(8);
            relatedList.setVisibility(8);
            progressBar.setVisibility(8);
            sourcePanel.setVisibility(0);
            autoNextPanel.setVisibility(8);
            ((BaseView) view).resetFocus();

            continueButton.setDownFocus(focusSink);
            continueButton.setTopFocus(focusSink);
            continueButton.setRightFocus(focusSink);
            continueButton.setLeftFocus(focusSink);
            focusSink.setCanFocus(true);
            TvHelper.slideView(sourcePanel, 300, 0, ((int) sourcePanel.getY()) - panelOffsetY);

            focusSink.setFocusViewListener(new FocusListener() {
                @Override
                public void onFocusGained() {
                    if (sourcePanel.getY() != panelOffsetY) {
                        TvHelper.slideView(sourcePanel, 300, 0, -((int) sourcePanel.getY()) + panelOffsetY);
                        panelView.setVisibility(0);
                        controlBar.setVisibility(0);
                        titleView.setVisibility(0);
                        infoText.setVisibility(8);
                        if (nextEpisode != null) {
                            nextEpisodeView.setVisibility(0);
                        }
                        timeText.setVisibility(0);
                        progressBar.setVisibility(0);
                        relatedList.setVisibility(0);
                        focusSink.resetFocus();
                        focusSink.setCanFocus(false);

                        ChannelManager.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                continueButton.linkDown(progressBar, true);
                                continueButton.takeFocus();
                            }
                        });
                        playState = 12;
                    }
                }

                @Override
                public void onFocusLost() {
                }
            });
            continueButton.takeFocus();
            return true;
        }

        // Other states, such as 5 or 12 without the panel, fall through to BaseController.
        return super.handleBack();
    }

    public void cancelSeekTimer() {
        if (seekTimer != null) {
            seekTimer.cancel();
        }
    }

    /**
     * Non-positive targets are ignored. A target at or past a known duration is pulled back 2 s:
     * duration 2,400,000 and j 2,500,000 give 2,398,000, and a result below 0 becomes 0.
     * pendingSeekMs lets the next tick recompute nextReady and autoNextEnabled.
     */
    public void seekFromActivity(long j) {
        if (player.isPlayingAd()) return;
        ChannelManager.log("setSeekToFromPlayActivity: " + player.getDuration() + " -- " + player.isPlayingAd());
        if (j > 0) {
            if (j >= player.getDuration() && player.getDuration() > 0) {
                j = player.getDuration() - 2000;
            }
            if (j < 0) j = 0;
            pendingSeekMs = j;
            if (player != null) {
                player.seekTo(j);
            }
        }
    }

    @Override
    public boolean isVisible() {
        return view.getVisibility() == 0;
    }

    public void removeProgressCallbacks() {
        handler.removeCallbacks(hideControlsRunnable);
        handler.removeCallbacks(progressReportRunnable);
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * KeyEvent media codes: 126 play resumes, 85 play/pause always pauses, and 86 stop restarts
     * paused at 0. 87 and 88 go to the next and previous episode, and 89 and 90 move the progress
     * bar back and forward. Other keys go to BaseController.
     */
    @Override
    public boolean handleKey(int keyCode) {
        ChannelManager.log("checkOnkeyDown: " + keyCode);
        if (keyCode != 126) {
            switch (keyCode) {
                case 85:
                    pauseAndShowControls();
                    return true;
                case 86:
                    restartAndPlay();
                    return true;
                case 87:
                    playNextEpisode();
                    return true;
                case 88:
                    playPreviousEpisode();
                    return true;
                case 89:
                    resumeProgress();
                    return true;
                case 90:
                    pauseProgress();
                    return true;
                default:
                    return super.handleKey(keyCode);
            }
        }

        resumePlayback();
        return true;
    }

    /**
     * The buttons have no background of their own. Focus restyles a nearby background view and
     * scales it by 1.1, and losing focus restores it.
     */
    public void setupFocusListeners() {
        menuButton.setBackground(null);
        skipButton.setBackground(null);
        playButton.setBackground(null);
        nextEpisodeButton.setBackground(null);

        menuButton.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                menuButton.setBackground(null);
                view.findViewById(ViewIds.menuBackground).setBackground(ButtonDrawables.largeGradientMutable());
                TvHelper.scaleView(view.findViewById(ViewIds.menuBackground), 100, 1.1f);
            }

            @Override
            public void onFocusLost() {
                menuButton.setBackground(null);
                view.findViewById(ViewIds.menuBackground).setBackgroundResource(DrawableIds.largeButtonNormal);
                TvHelper.scaleView(view.findViewById(ViewIds.menuBackground), 100, 1.0f);
            }
        });

        skipButton.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                skipButton.setBackground(null);
                view.findViewById(ViewIds.skipBackground).setBackground(ButtonDrawables.smallPrimaryButton());
                TvHelper.scaleView(view.findViewById(ViewIds.skipBackground), 100, 1.1f);
            }

            @Override
            public void onFocusLost() {
                skipButton.setBackground(null);
                view.findViewById(ViewIds.skipBackground).setBackgroundResource(DrawableIds.smallButtonNormal);
                TvHelper.scaleView(view.findViewById(ViewIds.skipBackground), 100, 1.0f);
            }
        });

        playButton.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                playButton.setBackground(null);
                controlBar.setBackground(ButtonDrawables.largeGradientMutable());
                TvHelper.scaleView(controlBar, 100, 1.1f);
            }

            @Override
            public void onFocusLost() {
                playButton.setBackground(null);
                controlBar.setBackgroundResource(DrawableIds.largeButtonNormal);
                TvHelper.scaleView(controlBar, 100, 1.0f);
            }
        });

        nextEpisodeButton.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                nextEpisodeButton.setBackground(null);
                nextEpisodeView.setBackground(ButtonDrawables.smallPrimaryButton());
                TvHelper.scaleView(nextEpisodeView, 100, 1.1f);
            }

            @Override
            public void onFocusLost() {
                nextEpisodeButton.setBackground(null);
                nextEpisodeView.setBackgroundResource(DrawableIds.smallButtonNormal);
                TvHelper.scaleView(nextEpisodeView, 100, 1.0f);
            }
        });

        continueButton.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                continueButton.setBackground(null);
                sourcePanel.setBackgroundResource(DrawableIds.panelFocused);
                ((BaseTextView) view.findViewById(ViewIds.continueLabel)).setTextColor(-16777216);
                TvHelper.scaleView(sourcePanel, 100, 1.1f);
            }

            @Override
            public void onFocusLost() {
                continueButton.setBackground(null);
                sourcePanel.setBackgroundResource(DrawableIds.panelNormal);
                ((BaseTextView) view.findViewById(ViewIds.continueLabel)).setTextColor(-1);
                TvHelper.scaleView(sourcePanel, 100, 1.0f);
            }
        });

        endCountButton.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                endCountButton.setBackground(null);
                autoNextPanel.setBackgroundResource(DrawableIds.panelFocused);
                TvHelper.scaleView(autoNextPanel, 100, 1.1f);
            }

            @Override
            public void onFocusLost() {
                endCountButton.setBackground(null);
                autoNextPanel.setBackgroundResource(DrawableIds.panelNormal);
                TvHelper.scaleView(autoNextPanel, 100, 1.0f);
            }
        });

        autoNextNoButton.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                autoNextNoButton.setBackground(null);
                view.findViewById(ViewIds.noButtonBackground).setBackground(ButtonDrawables.largeGradientMutable());
                TvHelper.scaleView(view.findViewById(ViewIds.noButtonBackground), 100, 1.1f);
            }

            @Override
            public void onFocusLost() {
                autoNextNoButton.setBackground(null);
                view.findViewById(ViewIds.noButtonBackground).setBackgroundResource(DrawableIds.largeButtonNormal);
                TvHelper.scaleView(view.findViewById(ViewIds.noButtonBackground), 100, 1.0f);
            }
        });

        autoNextYesButton.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                autoNextYesButton.setBackground(null);
                view.findViewById(ViewIds.yesButtonBackground).setBackground(ButtonDrawables.largeGradientMutable());
                TvHelper.scaleView(view.findViewById(ViewIds.yesButtonBackground), 100, 1.1f);
            }

            @Override
            public void onFocusLost() {
                autoNextYesButton.setBackground(null);
                view.findViewById(ViewIds.yesButtonBackground).setBackgroundResource(DrawableIds.largeButtonNormal);
                TvHelper.scaleView(view.findViewById(ViewIds.yesButtonBackground), 100, 1.0f);
                // Moving away from yes while the overlay is up cancels the auto-next countdown and
                // hides its text.
                if (autoNextShown) {
                    if (autoNextTimer != null) {
                        autoNextTimer.cancel();
                    }
                    countdownText.setVisibility(8);
                }
            }
        });
    }

    public void setBaseUrl(String str) {
        baseUrl = str;
    }

    /**
     * Returns the current flag unchanged for playType 1 or without autoNextItem. Otherwise it sets
     * state 3, shows the overlay without super.show and focuses yes. It loads the next item's
     * title and backgroundImage, starts a 15 s countdown that calls playAutoNext on finish, and
     * returns true.
     */
    public boolean showAutoNext() {
        if (playType == 1 || autoNextItem == null) return autoNextShown;

        playState = 3;
        showController(false);
        autoNextYesButton.linkUp(autoNextNoButton, true);
        autoNextYesButton.linkDown(relatedList, true);
        countdownText.setVisibility(0);
        autoNextShown = true;
        ((BaseView) view).resetFocus();
        autoNextOverlay.setVisibility(0);
        relatedList.setVisibility(0);

        ChannelManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                autoNextYesButton.takeFocus();
            }
        });

        autoNextTitle.setText(title);
        titleText.setText(autoNextItem.getString("title"));

        ((BaseImageView) view.findViewById(ViewIds.thumbnail)).setImageCallback(new BaseImageView.ImageCallback() {
            @Override
            public void onImageCleared(BaseImageView baseImageView) {
                view.findViewById(ViewIds.thumbnailPlaceholder).setVisibility(0);
                view.findViewById(ViewIds.thumbnail).setVisibility(8);
            }

            @Override
            public void onImageLoaded(BaseImageView baseImageView) {
                view.findViewById(ViewIds.thumbnailPlaceholder).setVisibility(8);
                view.findViewById(ViewIds.thumbnail).setVisibility(0);
            }
        });

        // The image callback above shows the placeholder until this image loads, and again if it
        // is cleared.
        TvHelper.loadImageSimple(ScreenScaler.activity, (BaseImageView) view.findViewById(ViewIds.thumbnail), autoNextItem.getString("backgroundImage"));

        CountDownTimer countDownTimer = autoNextTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        autoNextTimer = new CountDownTimer(15000L, 1000L) {
            @Override
            public void onFinish() {
                ChannelManager.log("countTimeAuto: onFinish");
                countdownText.setText("");
                playAutoNext();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ChannelManager.log("countTimeAuto: " + millisUntilFinished);
                // Each tick makes the text visible again in case the related-list animation hid
                // it.
                if (countdownText.getVisibility() != 0) {
                    countdownText.setVisibility(0);
                }
                countdownText.setText(TvHelper.getStringRes(StringIds.autoNextCountdown) + "  " + (millisUntilFinished / 1000L) + "...");
            }
        }.start();

        return autoNextShown;
    }

    @Override
    public boolean show() {
        return super.show();
    }

    // Refreshes the progress UI and re-posts itself every second
    @Override
    public void onHide() {
        SimpleExoPlayer simpleExoPlayer = player;
        // A missing player or an ad returns before the re-post at the end, so the loop stops until
        // hideControlsRunnable is posted again.
        if (simpleExoPlayer == null) return;
        if (simpleExoPlayer.isPlayingAd()) return;
        if (playType == 1) {
            float percent = 1.0f;
            if (liveMode) {
                // The live window grows with wall time: an initPlayback window of 7200 s gives
                // 7260 s 60 s later.
                totalDurationSeconds = (int) (startOffsetMs + System.currentTimeMillis() - startTimeMs) / 1000;
                if (!player.getCurrentTimeline().isEmpty() && periodHolder != null && windowHolder != null) {
                    // Position in the window: the player position minus the period's offset in the
                    // window, minus the window's default position, plus trimOffsetMs times 1000.
                    long currentPosition = player.getCurrentPosition() - player.getCurrentTimeline().getPeriod(player.getCurrentPeriodIndex(), periodHolder).getPositionInWindowMs();
                    long defaultPositionMs = player.getCurrentTimeline().getWindow(player.getCurrentWindowIndex(), windowHolder).getDefaultPositionMs();
                    long position = trimOffsetMs * 1000L + currentPosition - defaultPositionMs;
                    float f = (float) position / (totalDurationSeconds * 1000);
                    long positionSeconds = position / 1000L;
                    ChannelManager.log("checkTimePlayer: " + positionSeconds + " -- " + seekPositionSeconds + " -- " + totalDurationSeconds + "  - " + f);
                    if (!player.getCurrentTimeline().isEmpty()) {
                        ChannelManager.log("checkProgress: t " + (totalDurationSeconds - positionSeconds) + " - position: " + positionSeconds + " -- currentPosition: " + (player.getCurrentPosition() / 1000L) + " -- " + currentPosition + " -- period: " + (player.getCurrentTimeline().getPeriod(player.getCurrentPeriodIndex(), periodHolder).getPositionInWindowMs() / 1000L) + " -- duration: " + player.getDuration());
                    }
                    // The bar moves only while playing. f above 1 keeps 1.0 and below 0 shows 0,
                    // so 7140 s of 7260 s gives about 0.983.
                    if (player.getPlayWhenReady()) {
                        if (!(f > 1.0f)) {
                            percent = f;
                        }
                        progressBar.setPercent(percent < 0.0f ? 0.0f : percent);
                    }
                    // At the edge, the remaining-time text hides and the skip-button panel shows.
                    // Behind it, the text shows time behind the edge, the panel hides and play's
                    // right link is cleared.
                    if (controlsVisible) {
                        if (timeText.getVisibility() == 0) {
                            timeText.setVisibility(8);
                        }
                        if (rightPanel.getVisibility() != 0) {
                            rightPanel.setVisibility(0);
                            playButton.setRightFocus(skipButton);
                        }
                    } else {
                        // Shows -02:00 when the position is 120 s short of totalDurationSeconds.
                        timeText.setText("-" + formatTime(totalDurationSeconds * 1000L - position));
                        if (timeText.getVisibility() != 0) {
                            timeText.setVisibility(0);
                        }
                        if (rightPanel.getVisibility() != 8) {
                            rightPanel.setVisibility(8);
                            playButton.setRightFocus(null);
                        }
                    }
                }
            } else {
                progressBar.setPercent(1.0f);
            }
            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 1000L);
            return;
        }
        boolean z = false;

        SimpleExoPlayer simpleExoPlayer2 = player;
        long duration = simpleExoPlayer2 == null ? 0L : simpleExoPlayer2.getDuration();

        SimpleExoPlayer simpleExoPlayer3 = player;
        long currentPosition2 = simpleExoPlayer3 == null ? 0L : simpleExoPlayer3.getCurrentPosition();
        // An unknown or zero duration returns without re-posting, which ends the loop.
        if (duration <= 0) return;

        if (currentPosition2 > duration) {
            currentPosition2 = duration;
        }

        boolean z2 = false;
        // Walks from the end, so removing an index does not shift entries not yet checked. All
        // passed times go in one tick with a single showAds call: times 60,000 and 300,000 at
        // 61,000 remove only the first.
        for (int size = pendingSkipTimes.size() - 1; size >= 0; size--) {
            if (currentPosition2 > pendingSkipTimes.get(size).intValue()) {
                pendingSkipTimes.remove(size);
                z2 = true;
            }
        }
        if (z2) {
            InterstitialAdManager.getInstance().showAds(null);
        }
        // With duration 3,000,000, a seek to 2,980,000 keeps nextReady true (below 2,990,000) but
        // clears autoNextEnabled (not below 2,970,000).
        if (pendingSeekMs != 0) {
            boolean z3 = pendingSeekMs < duration - 10000;
            nextReady = z3;
            if (pendingSeekMs < duration - 30000) {
                z = true;
            }
            autoNextEnabled = z;
            pendingSeekMs = 0L;
        }
        if (seekThresholdMs == 0) {
            seekThresholdMs = 1000;
        }
        // Playback state 3 is ExoPlayer's STATE_READY, and the skip panel opens only on tag 1, so
        // once per window.
        if (player.getPlaybackState() == 3) {
            if (currentPosition2 < resumeSeekMs && currentPosition2 > seekThresholdMs) {
                if (((Integer) continueButton.getTag()).intValue() == 1) {
                    showSourceList();
                }
            } else {
                refreshControllerState();
            }
        }
        // With duration 2,700,000 and endOffsetMs 60,000, the countdown may start after 2,640,000.
        // With endOffsetMs 0, i2 equals duration and the clamped position never exceeds it.
        int i2 = (int) (duration - endOffsetMs);
        if (player.getPlaybackState() == 3) {
            if (currentPosition2 > i2 && i2 > 0 && nextEpisode != null && nextReady) {
                if (((Integer) endCountButton.getTag()).intValue() == 4) {
                    startEndCountdown();
                }
            } else if (autoNextPanel.getVisibility() == 0) {
                autoNextPanel.setVisibility(8);
                if (seekTimer != null) {
                    seekTimer.cancel();
                }
            }
        }
        if (timeText != null) {
            timeText.setText(formatTime(currentPosition2) + " / " + formatTime(duration));
        }
        if (playType != 1 && player.getPlayWhenReady()) {
            // 600,000 of 2,400,000 ms gives 0.25.
            progressBar.setPercent(((float) currentPosition2) / duration);
        }
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 1000L);
    }

    /**
     * For a hidden live controller, shows the live layout and returns true. With liveMode, the bar
     * and start-over text appear; otherwise the control bar is invisible and the bar is filled on
     * the next pass. Focus goes to menu. In every other case it shows the controller and returns
     * false.
     */
    public boolean showStartOver() {
        if (!isVisible()) {
            if (playType == 1) {
                ChannelManager.log("checkIsStartOver: " + liveMode);
                if (liveMode) {
                    controlBar.setVisibility(0);
                    startOverText.setVisibility(0);
                } else {
                    controlBar.setVisibility(4);
                    ChannelManager.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted so the fill is applied after this call's visibility changes.
                            progressBar.setPercent(1.0f);
                        }
                    });
                    timeText.setVisibility(8);
                    startOverText.setVisibility(8);
                }
                if (controlsVisible) {
                    if (timeText.getVisibility() == 0) {
                        timeText.setVisibility(8);
                    }
                    if (rightPanel.getVisibility() != 0) {
                        rightPanel.setVisibility(0);
                        playButton.setRightFocus(skipButton);
                    }
                } else {
                    if (timeText.getVisibility() != 0) {
                        timeText.setVisibility(0);
                    }
                    if (rightPanel.getVisibility() != 8) {
                        rightPanel.setVisibility(8);
                        playButton.setRightFocus(null);
                    }
                }

                titleView.setVisibility(0);
                infoText.setVisibility(8);
                leftPanel.setVisibility(0);
                view.findViewById(ViewIds.channelInfo).setVisibility(0);
                view.findViewById(ViewIds.channelInfoDivider).setVisibility(0);
                menuButton.setVisibility(0);
                bottomPanel.setVisibility(0);
                nextEpisodeView.setVisibility(8);
                relatedList.setVisibility(4);
                progressBar.setVisibility(0);
                sourcePanel.setVisibility(8);
                autoNextPanel.setVisibility(8);
                gridContainer.setVisibility(4);
                view.findViewById(ViewIds.autoNextPanel).setVisibility(8);
                ((BaseView) view).resetFocus();
                menuButton.takeFocus();
                titleView.setText(title);
                showController(true);
                return true;
            }
            showController(true);
        }
        showController(true);
        return false;
    }

    /**
     * For a hidden non-live controller, picks the focus target and shows the controller, returning
     * true; otherwise it shows it and returns false.
     */
    public boolean showControllerVod() {
        ChannelManager.log("showControllerVod ");
        if (!isVisible()) {
            if (playType != 1) {
                ((BaseView) view).resetFocus();
                if (sourcePanel.getVisibility() == 0) {
                    // A raised skip panel takes focus on continue; a collapsed panel, or none,
                    // leaves focus on play.
                    if (sourcePanel.getY() != panelOffsetY) {
                        continueButton.takeFocus();
                    } else {
                        playButton.takeFocus();
                    }
                } else {
                    playButton.takeFocus();
                }
                showController(true);
                return true;
            }
            showController(true);
        }
        showController(true);
        return false;
    }

    /**
     * Stops both duration chains; release alone leaves the channel chain running.
     */
    public void removeReportCallbacks() {
        ChannelManager.getHandler().removeCallbacks(channelDurationReporter);
        ChannelManager.getHandler().removeCallbacks(vodDurationReporter);
    }

    /**
     * Hides only the root view and asks PopupManager to check again 2 s later. State and timers
     * are left as they are.
     */
    public void hideController() {
        view.setVisibility(8);
        ChannelManager.log("requestShowPopup:  dohideController");
        PopupManager.getInstance().postCheck(2000L);
    }

    /**
     * Playback state 4 (STATE_ENDED) sets the replay tag. Programme modes then show the
     * controller. VOD shows the auto-next overlay when there is no next episode and
     * autoNextEnabled, else the controller, and does nothing while the overlay is already up. In
     * any other state, tag 2 is reset to the pause icon and the controller shown.
     */
    public void showEndVod() {
        ChannelManager.log("doShowEndVod");
        if (playType == 1) return;
        ChannelManager.log("doShowEndVod1");
        if (player.getPlaybackState() == 4) {
            ChannelManager.log("doShowEndVod2");
            playButton.setTag(2);
            updatePlayIcon();
            if (playType == 1001 || playType == 4) {
                ChannelManager.log("doShowEndVod3");
                // Calls takeFocus when play already has focus, otherwise resetFocus; the same
                // pattern recurs below.
                if (playButton.isFocusedView()) {
                    playButton.takeFocus();
                } else {
                    playButton.resetFocus();
                }
                showController(false);
            } else if (playType == 2) {
                ChannelManager.log("doShowEndVod4");
                if (!autoNextShown) {
                    ChannelManager.log("doShowEndVod5");
                    if (nextEpisode == null && autoNextEnabled) {
                        ChannelManager.log("doShowEndVod6");
                        ChannelManager.log("checkShowAutoNext: true");
                        showAutoNext();
                    } else {
                        ChannelManager.log("doShowEndVod7");
                        showController(false);
                        if (playButton.isFocusedView()) {
                            playButton.takeFocus();
                        } else {
                            playButton.resetFocus();
                        }
                    }
                }
            }
            return;
        }
        ChannelManager.log("doShowEndVod8");
        if (((Integer) playButton.getTag()).intValue() == 2) {
            ChannelManager.log("doShowEndVod9");
            playButton.setTag(0);
            updatePlayIcon();
            showController(true);
            if (playButton.isFocusedView()) {
                playButton.takeFocus();
            } else {
                playButton.resetFocus();
            }
        }
    }

    /**
     * Returns the bar's fraction, or 1.0 when no bar exists.
     */
    public float getProgressPercent() {
        if (progressBar != null) {
            return progressBar.getPercent();
        }
        return 1.0f;
    }

    /**
     * Besides hiding, re-arms the skip panel (tag 2 to 1) and the end countdown (tag 3 to 4) so
     * onHide can trigger them again, then runs BaseController's back handling.
     */
    public void hideAndResetControls() {
        hideController();
        if (((Integer) continueButton.getTag()).intValue() == 2) {
            continueButton.setTag(1);
        }
        if (((Integer) endCountButton.getTag()).intValue() == 3) {
            endCountButton.setTag(4);
        }
        super.handleBack();
    }

    public boolean isAutoNextShown() {
        return autoNextShown;
    }

    /**
     * The second constructor: i is playType, str4 the source URL, str5 and str6 the stream list
     * and current id that setupControls reads for playType 1, and str7 extra info for the guide. z
     * is liveMode, str8 and str9 the categories used by the channel duration events, and
     * closeDelay is 10 s.
     */
    public PlaybackController(SimpleExoPlayer simpleExoPlayer, View view, String str, String str2, String str3, int i, String str4, String str5, String str6, String str7, boolean z, String str8, String str9) {
        this.sessionStartMs = System.currentTimeMillis();
        this.mainCategory = str9;
        this.categoriesText = str8;
        this.startTimeMs = System.currentTimeMillis();
        this.playState = 0;
        this.closeDelay = 10000L;
        this.handler.removeCallbacks(this.hideControlsRunnable);
        resetStatics();
        this.liveMode = z;
        this.player = simpleExoPlayer;
        this.view = view;
        this.playType = i;
        this.vodId = str;
        this.channelId = str2;
        this.title = str3;
        this.sourceUrl = str4;
        this.episodesJson = str5;
        this.pagesJson = str6;
        this.extraInfo = str7;
        if (this.formatBuilder == null) {
            this.formatBuilder = new StringBuilder();
            this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
        }
        bindViews();
        this.playButton.setTag(0);
        this.progressBar.setPercent(1.0f);
        // setupControls reads episodesJson and pagesJson, so both are assigned above before it
        // runs.
        setupControls();
        // Starts the 60-second channel duration chain measured from sessionStartMs.
        runSchedule(60000);
        new JsonObject(str8);
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", this.vodId);
        bundle.putString("channel_name", this.title);
        bundle.putString("main_category", str9);
        bundle.putString("categories", str8);
        bundle.putString("platform", TvHelper.getPlatform());
        bundle.putString("device_id", TvHelper.getAndroidId(ScreenScaler.activity));
        AnalyticsTracker.getInstance().logEventWithParams("watch_channel", bundle);
    }

    /**
     * isInitial is true only when playAtPosition plays baseUrl unchanged.
     */
    public interface PlaybackListener {
        void onSourceChanged(String url, boolean isInitial);
    }

    /**
     * Value record for watchedEntries; saveRelatedTime matches on name and overwrites the two
     * ints.
     */
    public static class RelatedEntry {
        public String name;
        public int position;
        public int duration;

        public RelatedEntry(String str, int i, int i2) {
            this.name = str;
            this.position = i;
            this.duration = i2;
        }
    }
}
