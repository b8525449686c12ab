/*
 * Runs a list of playback scenarios one at a time on an ExoPlayer instance and reports the outcome
 * of each. Scenarios come as JSON, either from the launching intent or from a debug-source
 * request. They are held as ScenarioItem rows in checkObjectVector and shown through
 * ScenarioAdapter. requestContinuedCheck advances currentPosition and calls inputPlayer, which
 * copies the scenario's DRM, P2P and source fields into activity fields and then calls initPlayer
 * to build the DRM manager, media source and player. A READY state schedules runnableChecking to
 * pass the item; a player error, P2P engine exception or setup failure fails it instead. Each of
 * these paths appends one record to dataArray and calls requestContinuedCheck again until the list
 * runs out and the report is uploaded.
 */
package com.talribex.sctv.tv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.BackgroundView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVRecycleGridViewLb;
import com.alravo.core.p2p.EngineExceptionListener;
import com.alravo.core.p2p.P2pStatisticsListener;
import com.alravo.core.p2p.PlayerInteractor;
import com.alravo.core.utils.EngineException;
import com.alravo.sdk.AlraVo;
import com.altevel.drm.SigmaDataSourceFactory;
import com.altevel.drm.SigmaHelper;
import com.altevel.player.HlsMediaSource;
import com.altevel.player.playlist.DefaultHlsPlaylistParserFactory;
import com.altevel.player.playlist.HlsPlaylistParser;
import com.altevel.qnetdrmtoday.SdkQnet;

import app.api.JsonObject;
import app.api.ResponseCallback;
import app.api.ResponseInfo;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.channel.MultiDrmManifestParser;
import app.channel.PlaylistFingerprint;
import app.drm.SigmaMediaDrm;
import app.focus.FocusListener;
import app.launcher.ButtonDrawables;
import app.pilot.Md5China;
import app.player.MultiDrmLicenseCallback;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays each scenario in order, measures its time to first READY, marks it passed or failed, and
 * uploads all result records once the list is done. Runs start from onCreated and from the check
 * button.
 */
public class TestPlayerActivity extends PopupKeyActivity implements PlayerControlView.VisibilityListener {
    /**
     * Static, so one cookie store is shared by every instance of this activity. initPlayer
     * installs it as the process-wide CookieHandler, and every scenario played afterwards uses it.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Static and shared. buildDataSourceFactory(true) hands this single meter to each HTTP data
     * source factory, so every player built here feeds the same bandwidth estimate.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // Cookies are accepted only from the server that sent them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Rebuilt together with each player in initPlayer and set to null in releasePlayer.
     */
    private TrackSelectorHolder trackSelectionHelper;

    /**
     * Resolved lazily by getDownloadDirectory and then kept for the life of the activity.
     */
    private File downloadDirectory;
    /**
     * Assigned in initPlayer before buildMediaSource runs. The DASH, SmoothStreaming chunk, HLS
     * and extractor sources all read it, so buildMediaSource must only be called after initPlayer
     * has set it for the current scenario.
     */
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Name of the subdirectory, under the download directory, that holds the SimpleCache files.
     */
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    /**
     * Created per player in initPlayer and set to null in releasePlayer. Low-end CPUs also get
     * custom parameters applied to it.
     */
    private DefaultTrackSelector trackSelector;
    private DefaultLoadControl loadControl;
    /**
     * Null between releasePlayer and the next successful initPlayer. The P2P buffer callback
     * checks it for null before reading positions.
     */
    private SimpleExoPlayer player;
    /**
     * Passed as the event listener to the SmoothStreaming and extractor media sources. It is
     * rebuilt with each player.
     */
    private PlaybackEventLogger eventLogger;
    private PlayerView simpleExoPlayerView;
    /**
     * Created anew in initPlayer on the calling thread. The SmoothStreaming and extractor sources
     * deliver their events through it.
     */
    private Handler mainHandler;
    /**
     * Holds the MediaDrm created for the drmtoday branch, so releaseMediaDrm can free it before
     * the next DRM setup.
     */
    private FrameworkMediaDrm mediaDrm;
    /**
     * Set by each buildDrmSessionManagerV18SigmaMulti call and freed by releaseMediaDrm.
     */
    private SigmaMediaDrm sigmaMediaDrm;
    /**
     * Created once by getDownloadCache and then reused.
     */
    private Cache downloadCache;
    private String mediaExtension = "";
    /**
     * The item under test. The pass runnable and every failure path write its status and read its
     * "id" and "title", so inputPlayer must set it before any of them can run.
     */
    private ScenarioItem currentObject = null;
    /**
     * Copied into every result record, together with playerVersion.
     */
    private String playerName = "ExoPlayer";
    private String playerVersion = "2.9.6-r12";
    /**
     * License endpoint handed to MultiDrmLicenseCallback for the Widevine attempt of the multidrm
     * branch. The next field is used the same way for the PlayReady attempt.
     */
    private String drmWidevineLicenseUrl = "https://license.sigmadrm.com/license/verify/widevine";
    private String drmPlayReadyLicenseUrl = "https://license.sigmadrm.com/license/verify/playready";
    /**
     * The scenario list of the current run. The adapter holds this same Vector, so a change to an
     * element shows up on screen once setItems rebinds the rows.
     */
    private Vector<ScenarioItem> checkObjectVector = new Vector<>();
    /**
     * Error detail for the current item. Each failure path builds it just before writing a record
     * and sets it back to null right after, so it is null between records.
     */
    private JsonObject dataError;
    /**
     * Result records of the current run, one per finished item. The check button replaces it with
     * a new array when it restarts a run, and requestContinuedCheck uploads it when the list is
     * done.
     */
    private JSONArray dataArray = new JSONArray();

    /**
     * One row of the scenario list. initTimeMs stays 0 until the player first reaches READY, and
     * the title shows the time suffix only when it is positive.
     */
    public class ScenarioItem {
        // 0 = waiting, 1 = checking, 2 = passed, 3 = failed
        public int status;
        /**
         * Raw scenario JSON. inputPlayer reads its playback fields, and each result record copies
         * its "id" and "title".
         */
        public JsonObject data;
        public long initTimeMs;

        /**
         * status uses the codes listed above. initTimeMs is always 0 when an item is created here.
         */
        public ScenarioItem(int status, JsonObject data, long initTimeMs) {
            this.status = status;
            this.data = data;
            this.initTimeMs = initTimeMs;
        }
    }

    /**
     * Created only in onCreated, and only when the activity has an intent. Every use checks it for
     * null, so the check button's restart path does nothing until then.
     */
    private ScenarioAdapter checkingAdapter;

    /**
     * Binds each ScenarioItem to one row, choosing the row's look from the item's status. It never
     * skips a position, and it ignores clicks and focus changes.
     */
    private class ScenarioAdapter extends TVRecycleGridViewLb.SkippableAdapter implements AdapterView.OnItemClickListener, TVRecycleGridViewLb.OnItemFocusListener {

        /**
         * The constructor and setItems replace this with the caller's Vector, so the adapter reads
         * the activity's live list.
         */
        Vector<ScenarioItem> items = new Vector<>();
        /**
         * Collects each distinct row view passed to o. setItems empties it.
         */
        Vector<View> attachedViews = new Vector<>();

        public ScenarioAdapter(Vector<ScenarioItem> itemList) {
            items = itemList;
        }

        @Override
        public TVRecycleGridViewLb.ItemViewHolder q(ViewGroup parent, int type) {
            // Inflates the layout whose id arrives as the view type, which i always reports as
            // LayoutIds.itemScenario, with no parent view group.
            return new TVRecycleGridViewLb.ItemViewHolder(TvHelper.inflateView(ScreenScaler.activity, type, null));
        }

        @Override
        public void o(TVRecycleGridViewLb.ItemViewHolder itemHolder, int position) {
            // The cast unboxes the tag, so every inflated row must already carry an Integer tag.
            // The tag is rewritten to the bound position only when it differs.
            if ((int) itemHolder.a.getTag() != position) itemHolder.a.setTag(position);

            // With g() returning items.size(), the modulo leaves position unchanged.
            ScenarioItem scenarioObject = items.get(position % items.size());
            // Status chooses the two indicator views. 0 hides both, 1 shows only the spinner, and
            // 2 and 3 show the icon with the passed or failed drawable. Any other value leaves
            // whatever the recycled view showed last.
            switch (scenarioObject.status) {
                case 0:
                    itemHolder.a.findViewById(ViewIds.itemLoading).setVisibility(View.INVISIBLE);
                    itemHolder.a.findViewById(ViewIds.itemStatusIcon).setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    itemHolder.a.findViewById(ViewIds.itemLoading).setVisibility(View.VISIBLE);
                    itemHolder.a.findViewById(ViewIds.itemStatusIcon).setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    itemHolder.a.findViewById(ViewIds.itemLoading).setVisibility(View.INVISIBLE);
                    itemHolder.a.findViewById(ViewIds.itemStatusIcon).setVisibility(View.VISIBLE);
                    ((BaseImageView) itemHolder.a.findViewById(ViewIds.itemStatusIcon)).setImageResource(DrawableIds.icCheckPassed);
                    break;
                case 3:
                    itemHolder.a.findViewById(ViewIds.itemLoading).setVisibility(View.INVISIBLE);
                    itemHolder.a.findViewById(ViewIds.itemStatusIcon).setVisibility(View.VISIBLE);
                    ((BaseImageView) itemHolder.a.findViewById(ViewIds.itemStatusIcon)).setImageResource(DrawableIds.icCheckFailed);
                    break;
            }
            // Items not yet started show a dimmed title. The checking item uses a different font
            // from all others.
            if (scenarioObject.status == 0) {
                itemHolder.a.findViewById(ViewIds.itemTitle).setAlpha(0.5f);
            } else {
                itemHolder.a.findViewById(ViewIds.itemTitle).setAlpha(1f);
            }

            if (scenarioObject.status == 1) {
                ((BaseTextView) itemHolder.a.findViewById(ViewIds.itemTitle)).setFont(12);
            } else {
                ((BaseTextView) itemHolder.a.findViewById(ViewIds.itemTitle)).setFont(4);
            }
            ((BaseTextView) itemHolder.a.findViewById(ViewIds.itemTitle)).setText(scenarioObject.data.optString("title", "") + ((scenarioObject.initTimeMs > 0) ? (" (" + scenarioObject.initTimeMs + "ms)") : ""));

            // Each bound view is kept once. The list is emptied whenever setItems replaces the
            // items.
            if (!attachedViews.contains(itemHolder.a)) {
                attachedViews.add(itemHolder.a);
            }
        }

        @Override
        public boolean shouldSkip(int position, int m) {
            // Returning false for every position keeps all scenario rows in the list.
            return false;
        }

        @Override
        public int i(int position) {
            // Every row uses the same layout, and this id is also what q receives as its type and
            // inflates.
            return LayoutIds.itemScenario;
        }

        @Override
        public int g() {
            // Row count follows the shared Vector directly, so an empty scenario list shows no
            // rows.
            return items.size();
        }

        /**
         * Clicks and focus changes on rows are ignored. The list only mirrors the progress of the
         * run.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
        }

        @Override
        public void onItemFocused(int position) {
        }

        @Override
        public void onItemUnfocused(int i) {
        }

        /**
         * Every caller passes checkObjectVector itself, so the adapter and the activity share one
         * list.
         */
        public void setItems(Vector<ScenarioItem> itemList) {
            items = itemList;
            attachedViews.clear();
            // Rebinds every row. This is how status and timing changes made elsewhere in the
            // activity reach the screen.
            notifyDataSetChanged();
        }
    }

    @Override
    public int layoutId() {
        // Layout resource used for this screen.
        return LayoutIds.activityScenario;
    }

    @Override
    protected void onCreated() {
        // Kept in a field. Only onCreated reads it, to fetch the "data" extra.
        dataIntent = getIntent();
        initView();
        // With no intent nothing is loaded and no run starts.
        if (dataIntent != null) {
            // The whole scenario set arrives as a single JSON string in the "data" extra.
            String objectData = dataIntent.getStringExtra("data");
            JsonObject dataObject = new JsonObject(objectData);
            // Without a "scenarios" array the list stays empty, and the run below goes straight to
            // the summary with an empty report.
            if (dataObject.has("scenarios") && dataObject.getJson("scenarios").isArray()) {
                // Emptied first so that the list holds only the scenarios from this intent.
                checkObjectVector.clear();
                for (int ii = 0; ii < dataObject.getJson("scenarios").length(); ii++) {
                    // Every item starts waiting (status 0) with no measured time.
                    checkObjectVector.add(new ScenarioItem(0, dataObject.getJson("scenarios").getAt(ii), 0));
                }
            }

            // Built over checkObjectVector itself, so later edits to the Vector are what the rows
            // show.
            checkingAdapter = new ScenarioAdapter(checkObjectVector);
            recycleViewLog.setAdapter(checkingAdapter);
            // currentPosition is -1 here, so the first call starts item 0.
            requestContinuedCheck();
        }
    }

    /**
     * Looks up the list and player views and configures the player view without controls. It also
     * wires the check button, whose click fetches a fresh scenario list and restarts the run.
     */
    private void initView() {
        recycleViewLog = (TVRecycleGridViewLb) findViewById(ViewIds.scenarioList);
        // A single column gives one scenario per row.
        recycleViewLog.setNumColumn(1);
        ((BackgroundView) findViewById(ViewIds.background)).loadBackground();
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(ViewIds.playerView);
        simpleExoPlayerView.setResizeMode(0);
        // This activity receives controller visibility changes, but onVisibilityChange does
        // nothing, and the controller is disabled below.
        simpleExoPlayerView.setControllerVisibilityListener(this);
        // Focus goes to the player view first; the check button is reached by navigation from
        // there.
        simpleExoPlayerView.requestFocus();
        // No playback controls are shown.
        simpleExoPlayerView.setUseController(false);
        ((BaseView) findViewById(ViewIds.checkButton)).setFocusViewListener(new FocusListener() {
            @Override
            public void onFocused() {
                findViewById(ViewIds.checkButton).setBackground(ButtonDrawables.primaryButtonFlat());
            }

            @Override
            public void onUnfocused() {
                findViewById(ViewIds.checkButton).setBackground(ButtonDrawables.whiteOverlayButton());
            }
        });
        ((TVBaseButton) findViewById(ViewIds.checkButton)).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading view covers the request. hideLoading runs first in the callback,
                // whatever the outcome.
                showLoading();
                ApiRequests.requestDebugSource(ScreenScaler.activity, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int code, ResponseInfo info, JsonObject json) {
                        hideLoading();
                        // Only HTTP 200 counts; the success flag passed to the callback is not
                        // consulted.
                        if (code == 200) {
                            // A 200 response without "data" changes nothing and starts no run.
                            if (json.has("data")) {
                                JsonObject data = json.getJson("data");
                                // If the response has no "scenarios" array, the previous items are
                                // kept and run again.
                                if (data.has("scenarios") && data.getJson("scenarios").isArray()) {
                                    checkObjectVector.clear();
                                    for (int ii = 0; ii < data.getJson("scenarios").length(); ii++) {
                                        checkObjectVector.add(new ScenarioItem(0, data.getJson("scenarios").getAt(ii), 0));
                                    }
                                }
                                // When onCreated had no intent, the adapter is still null, so the
                                // new list is loaded but no run starts.
                                if (checkingAdapter != null) {
                                    checkingAdapter.setItems(checkObjectVector);
                                    // Resetting to -1 makes requestContinuedCheck restart from the
                                    // first item.
                                    currentObject = null;
                                    currentPosition = -1;
                                    // A new array means the report for this run holds only records
                                    // from this run.
                                    dataArray = new JSONArray();
                                    requestContinuedCheck();
                                }
                            }
                        } else {
                            // Any status other than 200 goes to ChannelPlayer.showError with the
                            // response body.
                            ChannelPlayer.showError(json);
                        }
                        // Every response, successful or not, is logged.
                        ChannelPlayer.log("fRequestDebugSource: " + json);
                    }
                });
            }
        });
    }

    /**
     * Stops the P2P engine when an engine instance exists. Otherwise it does nothing.
     */
    private void releaseP2p() {
        if (AlraVo.getInstance() != null) {
            AlraVo.getInstance().stopP2p();
        }
    }

    /**
     * Runs after the item has played for timeCheck ms. It marks the item passed, appends its
     * result record and advances to the next item.
     */
    private Runnable runnableChecking = new Runnable() {
        @Override
        public void run() {
            // Reaching this runnable is the only way an item gets status 2.
            currentObject.status = 2;

            // currentObject is normally the element already stored at currentPosition, so the set
            // leaves the list as it is. The refresh through setItems is what redraws the row with
            // its pass icon.
            checkObjectVector.set(currentPosition, currentObject);
            if (checkingAdapter != null) {
                checkingAdapter.setItems(checkObjectVector);
            }

            JSONObject objectData = new JSONObject();
            try {
                // "id" and "title" come from the scenario JSON, and initTimeMs is the time to
                // READY measured in onPlayerStateChanged.
                objectData.put("id", currentObject.data.getString("id"));
                objectData.put("title", currentObject.data.getString("title"));
                objectData.put("initTimeToPlayMs", currentObject.initTimeMs);
                // "error" is always a string: "{}" when no error was captured, otherwise the error
                // object's text.
                objectData.put("error", dataError == null ? "{}" : dataError.toString());
                objectData.put("playerVersion", playerVersion);
                objectData.put("playerName", playerName);
            } catch (JSONException e1) {
                // A JSONException here is rethrown unchecked instead of being written as a result
                // record.
                throw new RuntimeException(e1);
            }
            // Makes sure an array exists before the record is appended.
            if (dataArray == null) {
                dataArray = new JSONArray();
            }
            ChannelPlayer.log("checkDataSend" + objectData);
            dataArray.put(objectData);
            // dataError is cleared after each record so a later item cannot report it again.
            dataError = null;
            // Starts the next scenario, or shows the summary and uploads the report when this was
            // the last one.
            requestContinuedCheck();
        }
    };
    /**
     * Set from getIntent in onCreated.
     */
    Intent dataIntent;
    /**
     * The scenario list view. initView looks it up, and inputPlayer moves its focus to the row
     * under test.
     */
    private TVRecycleGridViewLb recycleViewLog;

    /**
     * Stopping releases the player, the held MediaDrm and P2P, but it leaves a pending
     * runnableChecking in place; only onDestroy removes that.
     */
    @Override
    protected void onStop() {
        releasePlayer();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending pass so it cannot run after the activity is destroyed.
        ChannelPlayer.getHandler().removeCallbacks(runnableChecking);
        super.onDestroy();
    }

    /**
     * Kept empty because setUseController(false) means no controller is shown.
     */
    @Override
    public void onVisibilityChange(int visible) {
    }

    /**
     * Index of the item under test. It is -1 before the first item of a run, and the check button
     * resets it to -1 to restart.
     */
    int currentPosition = -1;

    /**
     * Moves the run forward by one step. It either starts the next scenario or, when none is left,
     * shows the summary and uploads the report. Every pass and fail path ends by calling it, so a
     * run is a chain of these calls.
     */
    private void requestContinuedCheck() {
        // Delayed runnables, P2P listeners and player callbacks can still fire after another
        // activity has become ScreenScaler.activity. This guard stops the sequence there, so no
        // next item starts and no report is uploaded.
        if (!(ScreenScaler.activity instanceof TestPlayerActivity)) {
            return;
        }

        // currentPosition starts at -1 and always points at the item under test. Advancing only
        // while currentPosition + 1 < size means each item is tried exactly once per run, in list
        // order.
        if (checkObjectVector != null && checkObjectVector.size() > currentPosition + 1) {
            currentPosition++;
            // While an item runs, the checking text replaces the result panel and the check button
            // is disabled, so no new run can start before the summary appears.
            findViewById(ViewIds.checkingText).setVisibility(View.VISIBLE);
            findViewById(ViewIds.resultLayout).setVisibility(View.INVISIBLE);
            ((BaseTextView) findViewById(ViewIds.checkingText)).setText("Đang kiểm tra...");
            ((BaseView) findViewById(ViewIds.checkButton)).disable();
            // Clears any error left over before the next item starts.
            dataError = null;
            // inputPlayer marks the item as checking and builds its player. The result arrives
            // later through a callback.
            inputPlayer(checkObjectVector.get(currentPosition));
        } else {
            // End of the list: the checking text is hidden and the result panel with the totals is
            // shown.
            findViewById(ViewIds.checkingText).setVisibility(View.INVISIBLE);
            findViewById(ViewIds.resultLayout).setVisibility(View.VISIBLE);

            ((BaseView) findViewById(ViewIds.checkButton)).enable();

            // Only status 2 counts as success. Every other item, whatever its status, is counted
            // in the failure total.
            int countSuccess = 0;
            // For example, statuses 2, 3, 2 and 1 give 2 successes and 2 failures, because an item
            // still at status 1 also counts as failed.
            for (int jj = 0; jj < checkObjectVector.size(); jj++) {
                if (checkObjectVector.get(jj).status == 2) {
                    countSuccess++;
                }
            }
            ((BaseTextView) findViewById(ViewIds.successText)).setText("Thành công: " + countSuccess);
            ((BaseTextView) findViewById(ViewIds.failureText)).setText("Thất bại: " + (checkObjectVector.size() - countSuccess));

            // The body is built fresh on each call from whatever records dataArray holds at that
            // point.
            JSONObject objectData = new JSONObject();
            try {
                // The report body is {"results": dataArray}, sent as UTF-8 bytes. It holds one
                // record per finished item, pass or fail.
                objectData.put("results", dataArray);
                // The upload's result is only logged; nothing is retried or shown to the user.
                ApiRequests.uploadJsonRaw(ScreenScaler.activity, objectData.toString().getBytes(StandardCharsets.UTF_8), new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, int code, ResponseInfo status, JsonObject json) {
                        ChannelPlayer.log("fPostReport: " + json);
                    }
                });
            } catch (JSONException e) {
                // If building the body throws, the exception is printed and nothing is uploaded.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up one scenario: clears the fields it reads, marks the item as checking, focuses its
     * row and starts playback. checkInitTime is stamped first, so the measured start time includes
     * DRM and player setup.
     */
    private void inputPlayer(ScenarioItem object) {
        checkInitTime = System.currentTimeMillis();
        // Logs the raw scenario JSON as setup begins.
        ChannelPlayer.log("onPlayerStateChanged" + object.data);
        // Every per-item field is reset, so a key missing from this scenario can never reuse a
        // value from the previous one.
        fingerPrint = "";
        checkKick = "";
        userId = "";
        appId = "";
        merchantId = "";
        drmType = "";
        channelId = "";
        sessionId = "";
        expire = 0;
        url = "";
        pilotId = "";
        cdnBye = 0;
        timeCheck = 0;

        // From here on the pass runnable and every failure path act on this item.
        currentObject = object;
        currentObject.status = 1;

        // The set is followed by setItems so the row switches to its spinner and checking font.
        checkObjectVector.set(currentPosition, currentObject);
        if (checkingAdapter != null) {
            checkingAdapter.setItems(checkObjectVector);
        }

        // Moves list focus to the row under test so the row being checked stays in view.
        if (recycleViewLog != null) {
            recycleViewLog.setFocusPosition(currentPosition, true);
        }

        // All per-scenario settings below are read from this JSON.
        JsonObject dataObject = currentObject.data;
        // playTimeSecond is given in seconds and turned into ms, e.g. 20 becomes 20000. A missing
        // key gives 0.
        timeCheck = dataObject.optInt("playTimeSecond", 0) * 1000;

        // getString is used for all five keys of baseDrmInfo. When the block is absent, the fields
        // keep the empty values set above.
        if (dataObject.has("baseDrmInfo")) {
            JsonObject baseDrmInfo = dataObject.getJson("baseDrmInfo");
            fingerPrint = baseDrmInfo.getString("fingerPrint");
            checkKick = baseDrmInfo.getString("checkKick");
            userId = baseDrmInfo.getString("userId");
            appId = baseDrmInfo.getString("appId");
            merchantId = baseDrmInfo.getString("merchantId");
        }

        // Any value other than 1 leaves P2P off later in initPlayer.
        if (dataObject.has("isP2P")) {
            cdnBye = dataObject.optInt("isP2P", 0);
        }

        // Only the first source mode is read, and only the first url of its sources. Later entries
        // are ignored.
        if (dataObject.has("sourceModes") && dataObject.getJson("sourceModes").isArray()) {
            if (dataObject.getJson("sourceModes").length() > 0) {
                JsonObject modeObject = dataObject.getJson("sourceModes").getAt(0);
                if (modeObject.has("drmInfo")) {
                    JsonObject drmInfo = modeObject.getJson("drmInfo");
                    // drmType selects the DRM branch in initPlayer: "sigma", "multidrm" or
                    // "drmtoday". Any other non-empty value builds no DRM manager but still goes
                    // through pilot signing and the P2P steps.
                    drmType = drmInfo.optString("drmType", "");
                    channelId = drmInfo.optString("channelId", "");
                    sessionId = drmInfo.optString("sessionId", "");
                    expire = drmInfo.optInt("expire", 0);
                }
                if (modeObject.has("spilot")) {
                    // pilotId is used only if the KEY_PILOT preference is also set when initPlayer
                    // runs.
                    pilotId = modeObject.getJson("spilot").optString("id", "");
                }
                if (modeObject.has("sources") && modeObject.getJson("sources").isArray()) {
                    if (modeObject.getJson("sources").length() > 0) {
                        url = modeObject.getJson("sources").getAt(0).optString("url", "");
                    }
                }
            }
        }
        // url may later be rewritten by pilot signing and by the P2P engine. urlOld keeps the
        // value from the scenario, and error reports carry both as "url" and "urlCustom".
        urlOld = url;
        // The setup steps above must finish first, because initPlayer reads every field they set.
        initPlayer();
    }

    /**
     * Per-scenario values. inputPlayer resets and fills them, and initPlayer and its helpers read
     * them; the drmtoday and multidrm DRM builders receive userId and sessionId from here.
     */
    String fingerPrint = "";
    String checkKick = "";
    String userId = "";
    String appId = "";
    String merchantId = "";
    String drmType = "";
    String channelId = "";
    String sessionId = "";
    int expire = 0;
    /**
     * The url the player finally loads. Pilot signing and P2P rewriting in initPlayer may replace
     * it, and error records report it as urlCustom.
     */
    String url = "";
    String pilotId = "";
    int cdnBye = 0;
    /**
     * Milliseconds the item must stay playable after READY before it passes.
     */
    int timeCheck = 0;
    private String urlOld = "";

    /**
     * Builds everything one scenario needs, in a fixed order. It releases the old player, then
     * creates the data source factory and track selector, the DRM manager chosen by drmType, the
     * signed and P2P-rewritten url, and finally the player and its media source. Setup failures go
     * through failCurrentItem, which moves the run on.
     */
    private void initPlayer() {
        // The previous scenario's player, MediaDrm and P2P session are freed before anything new
        // is built, so two players never run at once.
        releasePlayer();

        // With an empty url no player is built; the loading view is shown and the item fails.
        if (url.length() > 0) {
            // new Handler() binds to the looper of the calling thread. The SmoothStreaming and
            // extractor sources post their events on it.
            mainHandler = new Handler();
            CookieHandler currentHandler = CookieHandler.getDefault();
            // The shared cookie manager is installed as the process-wide default only if something
            // else is currently set.
            if (currentHandler != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }
            // true hands the shared BANDWIDTH_METER to the HTTP factory, which is then wrapped in
            // SigmaDataSourceFactory.
            mediaDataSourceFactory = buildDataSourceFactory(true);

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // Adaptive selection lets the selector switch video tracks as bandwidth estimates
            // change.
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Low-end CPUs get custom track selection parameters; all other devices keep the
            // selector defaults.
            if (ChannelPlayer.isLowEndCpu()) {
                DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder();
                builder.setPreferredAudioLanguage(null);
                builder.setSelectUndeterminedTextLanguage(false);
                builder.setMaxVideoFrameRate(Integer.MAX_VALUE);
                builder.setMaxVideoBitrate(Integer.MAX_VALUE);
                builder.setDisabledTextTrackSelectionFlags(0);
                builder.setForceLowestBitrate(false);
                builder.setAllowNonSeamlessAdaptiveness(true);
                builder.setAllowMixedMimeAdaptiveness(false);
                // Caps video at 2000 by 1200 pixels. For example, a 1920x1080 track fits and a
                // 3840x2160 track is excluded, but the exceed flags set next still allow a track
                // above the cap when none fits.
                builder.setMaxVideoSize(2000, 1200);
                builder.setExceedRendererCapabilitiesIfNecessary(true);
                builder.setExceedVideoConstraintsIfNecessary(true);
                // A viewport of Integer.MAX_VALUE in both directions places no viewport limit on
                // track choice.
                builder.setViewportSize(Integer.MAX_VALUE, Integer.MAX_VALUE, true);
                builder.setTunnelingAudioSessionId(0);

                trackSelector.setParameters(builder.build());
            }
            // Both objects are rebuilt for every player, and releasePlayer sets them to null.
            trackSelectionHelper = new TrackSelectorHolder(trackSelector, videoTrackSelectionFactory);
            eventLogger = new PlaybackEventLogger(trackSelector);

            // Stays null unless a DRM branch below builds a manager. Null means the player runs
            // without DRM.
            DefaultDrmSessionManager drmSessionManager1 = null;
            ChannelPlayer.log("SigmaHelperinstance: " + drmType);
            // Pilot signing and P2P rewriting sit inside this branch, so a scenario with an empty
            // drmType plays its url unchanged and without P2P.
            if (drmType.length() > 0) {
                switch (drmType) {
                    case "sigma":
                        // The sigma branch builds no DRM session manager here. It only configures
                        // the shared SigmaHelper and fingerprint state, so drmSessionManager1
                        // stays null.
                        SigmaHelper.instance().configure(merchantId, appId, userId, sessionId);
                        SigmaHelper.instance().setAdapter(new com.altevel.drm.TokenAdapter() {
                            @Override
                            public String getToken() {
                                return "";
                            }
                        });

                        // The kick value goes to PlaylistFingerprint, whose denial listener is
                        // empty here, so a denial is not written as a failed result.
                        PlaylistFingerprint.setKick(checkKick);
                        PlaylistFingerprint.getInstance().setDenialListener(new PlaylistFingerprint.FingerprintListener() {
                            @Override
                            public void onDenied(String message) {
                            }
                        });
                        break;
                    case "multidrm":
                        PlaylistFingerprint.setKick(checkKick);
                        PlaylistFingerprint.getInstance().setDenialListener(new PlaylistFingerprint.FingerprintListener() {
                            @Override
                            public void onDenied(String message) {
                            }
                        });

                        // Widevine is tried before PlayReady because of the array order, and the
                        // first manager built without an exception wins. If both fail, a toast is
                        // shown and playback continues with a null DRM manager.
                        releasePlayer();
                        // Cleared before the loop so only a manager built in this loop can reach
                        // the player.
                        drmSessionManager1 = null;
                        String[] names = {"widevine", "playready"};
                        boolean foundDrm = false;
                        for (int i = 0; i < names.length; i++) {
                            String name = names[i];
                            if (name.equals("playready")) {
                                try {
                                    // A successful build also stores its SigmaMediaDrm in
                                    // sigmaMediaDrm, so releaseMediaDrm frees it before the next
                                    // player is built.
                                    drmSessionManager1 = buildDrmSessionManagerV18SigmaMulti(C.PLAYREADY_UUID, drmPlayReadyLicenseUrl, null, false, userId, sessionId, merchantId, appId);
                                    foundDrm = true;
                                    ChannelPlayer.log("UnsupportedDrmException: true -- " + drmSessionManager1);
                                    break;
                                } catch (UnsupportedDrmException error) {
                                    ChannelPlayer.log("UnsupportedDrmException: " + error.getMessage());
                                    error.printStackTrace();
                                }
                            } else if (name.equals("widevine")) {
                                try {
                                    drmSessionManager1 = buildDrmSessionManagerV18SigmaMulti(C.WIDEVINE_UUID, drmWidevineLicenseUrl, null, false, userId, sessionId, merchantId, appId);
                                    foundDrm = true;
                                    ChannelPlayer.log("UnsupportedDrmException: true");
                                    break;
                                } catch (UnsupportedDrmException error) {
                                    ChannelPlayer.log("UnsupportedDrmException: " + error.getMessage());
                                    error.printStackTrace();
                                }
                            }
                        }
                        if (!foundDrm) {
                            // The toast is the only trace of this outcome: the item is not failed
                            // here and playback is attempted without DRM.
                            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmNotSupported));
                        }
                        break;
                    case "drmtoday":
                        PlaylistFingerprint.setKick(checkKick);
                        PlaylistFingerprint.getInstance().setDenialListener(new PlaylistFingerprint.FingerprintListener() {
                            @Override
                            public void onDenied(String message) {
                            }
                        });
                        try {
                            releasePlayer();
                            // drmtoday needs both userId and sessionId. Without them, or if
                            // building the manager throws, the method returns before any player
                            // exists.
                            if (userId != null && userId.length() > 0 && sessionId != null && sessionId.length() > 0) {
                                // Built with the Widevine UUID inside buildDrmSessionManagerV18.
                                // sessionId is passed as the join token.
                                drmSessionManager1 = buildDrmSessionManagerV18(userId, sessionId, false);
                            } else {
                                ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmCredentialsMissing));
                                // The return below is needed because failCurrentItem has already
                                // started the next scenario through requestContinuedCheck.
                                // Continuing here would build a second player over the one just
                                // started.
                                failCurrentItem(TvHelper.getStringRes(StringIds.drmCredentialsMissing));
                                return;
                            }
                        } catch (UnsupportedDrmException e) {
                            e.printStackTrace();
                            // On failure the "channelLast" preference is cleared as well as the
                            // toast being shown.
                            TvHelper.savePrefGlobal("channelLast", "");
                            ChannelPlayer.showToast(TvHelper.getStringRes(StringIds.drmTodayError));
                            // Same reason for the return: the run has already moved to the next
                            // item.
                            failCurrentItem(e.getMessage());
                            return;
                        }
                        break;
                }

                // The url is signed only when the scenario has a pilot id and the KEY_PILOT
                // preference is non-empty.
                if (pilotId.length() > 0 && TvHelper.getPrefString("KEY_PILOT", "").length() > 0) {
                    // The signed url replaces url, so it is what the player loads and what error
                    // records report as urlCustom.
                    url = Md5China.signUrl(url, pilotId);
                    ChannelPlayer.log("checkPilot: " + url);
                }

                // P2P is used only when isP2P is exactly 1, the "cdnbye" preference is non-empty
                // and an engine instance exists.
                if (cdnBye == 1 && TvHelper.getPrefString("cdnbye", "").length() > 0) {
                    if (AlraVo.getInstance() != null) {
                        // The engine returns the url the player should load instead. urlOld still
                        // holds the scenario's own url.
                        url = AlraVo.getInstance().parseStreamUrl(url);
                        ChannelPlayer.log("AlraVo: " + url);
                        // The engine calls back through this interactor to ask for buffered
                        // duration and memory state.
                        AlraVo.getInstance().setPlayerInteractor(new PlayerInteractor() {
                            @Override
                            public long onBufferedDuration() {
                                if (player != null) {
                                    ChannelPlayer.log("AlraVo setPlayerInteractor: " + (player.getBufferedPosition() - player.getCurrentPosition()));

                                    // Buffered media ahead of the playhead, in ms. It returns -1
                                    // when no player is alive.
                                    return player.getBufferedPosition() - player.getCurrentPosition();
                                }
                                return -1;
                            }

                            @Override
                            public boolean onStateLowMemory() {
                                // totalMemory is the heap currently allocated, not the maximum
                                // heap, so the ratio is free over allocated. For example, 10 MB
                                // free of 64 MB gives 0.156, which reports low memory.
                                long max_memory = Runtime.getRuntime().totalMemory();
                                long have_memory = Runtime.getRuntime().freeMemory();
                                float alloc = (float) have_memory / (float) max_memory;
                                ChannelPlayer.log("onStateLowMemory: " + alloc + " -- " + Runtime.getRuntime().freeMemory() + " -- " + Runtime.getRuntime().totalMemory());

                                return alloc < 0.20;
                            }
                        });
                        // New exception listeners are registered every time a scenario sets up
                        // P2P.
                        AlraVo.getInstance().registerExceptionListener(new EngineExceptionListener() {
                            @Override
                            public void onTrackerException(EngineException e) {
                                ChannelPlayer.log("EngineExceptionListener: onTrackerException " + e.getMessage());

                                // Each engine exception fails the current item with code -1 and
                                // moves on. The four handlers differ only in the log prefix.
                                currentObject.status = 3;
                                checkObjectVector.set(currentPosition, currentObject);
                                if (checkingAdapter != null) {
                                    checkingAdapter.setItems(checkObjectVector);
                                }
                                // The error is stored as a JSON string under "error", not as a
                                // nested object.
                                dataError = new JsonObject("{}");
                                dataError.putString("url", urlOld);
                                dataError.putString("urlCustom", url);
                                dataError.putString("message", e.getMessage());
                                dataError.putInt("code", -1);
                                JSONObject objectData = new JSONObject();
                                try {
                                    objectData.put("id", currentObject.data.getString("id"));
                                    objectData.put("title", currentObject.data.getString("title"));
                                    objectData.put("initTimeToPlayMs", currentObject.initTimeMs);
                                    objectData.put("error", dataError != null ? dataError.toString() : "{}");
                                    objectData.put("playerVersion", playerVersion);
                                    objectData.put("playerName", playerName);
                                } catch (JSONException e1) {
                                    throw new RuntimeException(e1);
                                }
                                if (dataArray == null) {
                                    dataArray = new JSONArray();
                                }
                                ChannelPlayer.log("checkDataSend" + objectData);
                                dataArray.put(objectData);
                                dataError = null;
                                requestContinuedCheck();
                            }

                            @Override
                            public void onSchedulerException(EngineException e) {
                                ChannelPlayer.log("EngineExceptionListener: onSchedulerException " + e.getMessage());

                                currentObject.status = 3;
                                checkObjectVector.set(currentPosition, currentObject);
                                if (checkingAdapter != null) {
                                    checkingAdapter.setItems(checkObjectVector);
                                }
                                dataError = new JsonObject("{}");
                                dataError.putString("url", urlOld);
                                dataError.putString("urlCustom", url);
                                dataError.putString("message", e.getMessage());
                                dataError.putInt("code", -1);
                                JSONObject objectData = new JSONObject();
                                try {
                                    objectData.put("id", currentObject.data.getString("id"));
                                    objectData.put("title", currentObject.data.getString("title"));
                                    objectData.put("initTimeToPlayMs", currentObject.initTimeMs);
                                    objectData.put("error", dataError != null ? dataError.toString() : "{}");
                                    objectData.put("playerVersion", playerVersion);
                                    objectData.put("playerName", playerName);
                                } catch (JSONException e1) {
                                    throw new RuntimeException(e1);
                                }
                                if (dataArray == null) {
                                    dataArray = new JSONArray();
                                }
                                ChannelPlayer.log("checkDataSend" + objectData);
                                dataArray.put(objectData);
                                dataError = null;
                                requestContinuedCheck();
                            }

                            @Override
                            public void onSignalException(EngineException e) {
                                ChannelPlayer.log("EngineExceptionListener: onSignalException " + e.getMessage());

                                currentObject.status = 3;
                                checkObjectVector.set(currentPosition, currentObject);
                                if (checkingAdapter != null) {
                                    checkingAdapter.setItems(checkObjectVector);
                                }
                                dataError = new JsonObject("{}");
                                dataError.putString("url", urlOld);
                                dataError.putString("urlCustom", url);
                                dataError.putString("message", e.getMessage());
                                dataError.putInt("code", -1);
                                JSONObject objectData = new JSONObject();
                                try {
                                    objectData.put("id", currentObject.data.getString("id"));
                                    objectData.put("title", currentObject.data.getString("title"));
                                    objectData.put("initTimeToPlayMs", currentObject.initTimeMs);
                                    objectData.put("error", dataError != null ? dataError.toString() : "{}");
                                    objectData.put("playerVersion", playerVersion);
                                    objectData.put("playerName", playerName);
                                } catch (JSONException e1) {
                                    throw new RuntimeException(e1);
                                }
                                if (dataArray == null) {
                                    dataArray = new JSONArray();
                                }
                                ChannelPlayer.log("checkDataSend" + objectData);
                                dataArray.put(objectData);
                                dataError = null;
                                requestContinuedCheck();
                            }

                            @Override
                            public void onOtherException(EngineException e) {
                                ChannelPlayer.log("EngineExceptionListener: onOtherException " + e.getMessage());

                                currentObject.status = 3;
                                checkObjectVector.set(currentPosition, currentObject);
                                if (checkingAdapter != null) {
                                    checkingAdapter.setItems(checkObjectVector);
                                }
                                dataError = new JsonObject("{}");
                                dataError.putString("url", urlOld);
                                dataError.putString("urlCustom", url);
                                dataError.putString("message", e.getMessage());
                                dataError.putInt("code", -1);
                                JSONObject objectData = new JSONObject();
                                try {
                                    objectData.put("id", currentObject.data.getString("id"));
                                    objectData.put("title", currentObject.data.getString("title"));
                                    objectData.put("initTimeToPlayMs", currentObject.initTimeMs);
                                    objectData.put("error", dataError != null ? dataError.toString() : "{}");
                                    objectData.put("playerVersion", playerVersion);
                                    objectData.put("playerName", playerName);
                                } catch (JSONException e1) {
                                    throw new RuntimeException(e1);
                                }
                                if (dataArray == null) {
                                    dataArray = new JSONArray();
                                }
                                ChannelPlayer.log("checkDataSend" + objectData);
                                dataArray.put(objectData);
                                dataError = null;
                                requestContinuedCheck();
                            }
                        });
                        // The statistics listener only logs peers, connection state and byte
                        // counts. It never changes an item's result.
                        AlraVo.getInstance().addP2pStatisticsListener(new P2pStatisticsListener() {
                            @Override
                            public void onPeers(List<String> peers) {
                                ChannelPlayer.log("addP2pStatisticsListener: onPeers " + peers.size());
                            }

                            @Override
                            public void onServerConnected(boolean state) {
                                ChannelPlayer.log("addP2pStatisticsListener: onServerConnected " + state);
                            }

                            @Override
                            public void onHttpDownloaded(int bytes) {
                                ChannelPlayer.log("addP2pStatisticsListener: onHttpDownloaded " + bytes);
                            }

                            @Override
                            public void onP2pDownloaded(int bytes, int peers) {
                                ChannelPlayer.log("addP2pStatisticsListener: onP2pDownloaded " + bytes + " -- " + peers);
                            }

                            @Override
                            public void onP2pUploaded(int bytes, int peers) {
                                ChannelPlayer.log("addP2pStatisticsListener: onP2pUploaded " + bytes + " -- " + peers);
                            }
                        });
                    }
                }
            } else {
                // An empty drmType plays without any DRM session manager.
                drmSessionManager1 = null;
            }
            // Extension renderers are off, so only the built-in renderers are used, with the DRM
            // manager chosen above, or none.
            DefaultRenderersFactory factory = new DefaultRenderersFactory(this, drmSessionManager1, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            // Default buffering settings are used for every scenario.
            loadControl = new DefaultLoadControl();
            // The same manager, or null, goes both to the renderers factory and to the player
            // factory.
            player = ExoPlayerFactory.newSimpleInstance(this, factory, trackSelector, loadControl, drmSessionManager1);
            // This listener decides pass or fail for the item through its READY and error
            // callbacks.
            player.addListener(new PlayerEventListener());

            // Attaching the view before prepare lets the first decoded frame render straight into
            // it.
            simpleExoPlayerView.setPlayer(player);
            // Must be set before prepare. onPlayerStateChanged only treats READY as started when
            // playWhenReady is true.
            player.setPlayWhenReady(true);
            // Parses url after any signing and P2P rewriting. buildMediaSource picks the source
            // type from it.
            MediaSource mediaSource = buildMediaSource(Uri.parse(url), mediaExtension);

            // Both flags false: prepare keeps the current position and state instead of resetting
            // them.
            player.prepare(mediaSource, false, false);
            // The loading view stays on top until onPlayerStateChanged hides it at READY.
            findViewById(ViewIds.loadingView).setVisibility(View.VISIBLE);
            findViewById(ViewIds.loadingView).bringToFront();

        } else {

            findViewById(ViewIds.loadingView).setVisibility(View.VISIBLE);
            findViewById(ViewIds.loadingView).bringToFront();
            // The same message reaches the report as the error "message", with url and urlCustom
            // both empty.
            failCurrentItem("Missing source url");

        }
    }

    /**
     * Safe to call repeatedly: each step checks for null. The player is stopped and released
     * first, then the held MediaDrm, then P2P.
     */
    public void releasePlayer() {
        if (player != null) {
            // Playback is paused before stop and release so the old stream stops producing output
            // first.
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
            // Setting player and its helpers to null lets later null checks, such as the P2P
            // buffer callback, see that nothing is playing.
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
        // Runs even when there was no player, so a MediaDrm kept by a failed DRM setup is still
        // freed.
        releaseMediaDrm();

        // P2P is stopped on every release, including the release at the start of each new
        // scenario.
        releaseP2p();
    }

    /**
     * Releases whichever MediaDrm instances the last DRM setup kept, the drmtoday one and the
     * multidrm one, and clears both fields so a second call does nothing.
     */
    private void releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
        if (sigmaMediaDrm != null) {
            sigmaMediaDrm.release();
            sigmaMediaDrm = null;
        }
    }

    /**
     * Records the current item as failed with the given message, in the same record shape as the
     * other failure paths, then moves the run on. It ends in requestContinuedCheck, which may
     * build the next player before it returns, so callers must return straight after calling it.
     */
    private void failCurrentItem(String message) {
        currentObject.status = 3;
        checkObjectVector.set(currentPosition, currentObject);
        if (checkingAdapter != null) {
            checkingAdapter.setItems(checkObjectVector);
        }
        // The error text carries url, urlCustom, the given message and code -1. For example, an
        // empty source gives the message "Missing source url" with both urls empty.
        dataError = new JsonObject("{}");
        dataError.putString("url", urlOld);
        dataError.putString("urlCustom", url);
        dataError.putString("message", message);
        dataError.putInt("code", -1);
        JSONObject objectData = new JSONObject();
        try {
            objectData.put("id", currentObject.data.getString("id"));
            objectData.put("title", currentObject.data.getString("title"));
            objectData.put("initTimeToPlayMs", currentObject.initTimeMs);
            // dataError was built just above, so no null fallback is needed here.
            objectData.put("error", dataError.toString());
            objectData.put("playerVersion", playerVersion);
            objectData.put("playerName", playerName);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (dataArray == null) {
            dataArray = new JSONArray();
        }
        ChannelPlayer.log("checkDataSend" + objectData);
        dataArray.put(objectData);
        dataError = null;
        // Advances to the next scenario, or to the summary and upload.
        requestContinuedCheck();
    }

    /**
     * Forwards one playlist line to PlaylistFingerprint together with the playlist's media
     * sequence and encryption key uri.
     */
    private void processLineRunUI(String line, HlsPlaylistParser.PlaylistInfo playlistD) {
        PlaylistFingerprint.getInstance().processLine(line, playlistD.mediaSequence, playlistD.encryptionKeyUri);
    }

    /**
     * Reacts to the player for the item under test. READY with playWhenReady schedules the pass,
     * and an error writes a failure and moves on; the other callbacks only log or fall back to the
     * interface defaults.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Loading changes are only logged before the default method runs.
            ChannelPlayer.log("PlayerEventListener onLoadingChanged: " + isLoading);

            Player.EventListener.super.onLoadingChanged(isLoading);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Removes a pending pass so an item that reached READY and then failed is not also
            // marked passed.
            ChannelPlayer.getHandler().removeCallbacks(runnableChecking);
            // A playback error fails the item, records it and starts the next scenario straight
            // away. That next scenario's initPlayer releases this player.
            currentObject.status = 3;
            checkObjectVector.set(currentPosition, currentObject);
            if (checkingAdapter != null) {
                checkingAdapter.setItems(checkObjectVector);
            }
            dataError = new JsonObject("{}");
            dataError.putString("url", urlOld);
            dataError.putString("urlCustom", url);
            dataError.putString("message", error.getMessage());
            dataError.putInt("code", -1);
            JSONObject objectData = new JSONObject();
            try {
                objectData.put("id", currentObject.data.getString("id"));
                objectData.put("title", currentObject.data.getString("title"));
                objectData.put("initTimeToPlayMs", currentObject.initTimeMs);
                objectData.put("error", dataError != null ? dataError.toString() : "{}");
                objectData.put("playerVersion", playerVersion);
                objectData.put("playerName", playerName);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            if (dataArray == null) {
                dataArray = new JSONArray();
            }
            ChannelPlayer.log("checkDataSend" + objectData);
            dataArray.put(objectData);
            dataError = null;
            requestContinuedCheck();

            // Logged after the next scenario has already been started.
            error.printStackTrace();
            ChannelPlayer.logLine("PlayerEventListener onPlayerError: " + error.getMessage() + " -- " + error.type + " --  -- ");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Only logs whether an ad is playing. It reads player without a null check.
            ChannelPlayer.log("PlayerEventListener: onPositionDiscontinuity inads: " + player.isPlayingAd());
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.EventListener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }

        @Override
        public void onSeekProcessed() {
            Player.EventListener.super.onSeekProcessed();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // READY only counts while playWhenReady is true, which initPlayer sets before prepare.
            // Any pending pass timer is removed first, so a later READY (for example after
            // rebuffering) restarts the wait and overwrites initTimeMs with the newer elapsed
            // time.
            if (playbackState == Player.STATE_READY && playWhenReady) {
                ChannelPlayer.getHandler().removeCallbacks(runnableChecking);

                long lastCheck = System.currentTimeMillis();
                ChannelPlayer.logLine("onPlayerStateChanged  end " + lastCheck + " -- " + (lastCheck - checkInitTime));
                // The first READY ends the loading view shown in initPlayer.
                findViewById(ViewIds.loadingView).setVisibility(View.INVISIBLE);
                // Time to first READY, measured from inputPlayer. For example, checkInitTime
                // 1,000,000 and READY at 1,001,500 gives 1500 ms, shown in the row title as "
                // (1500ms)".
                currentObject.initTimeMs = lastCheck - checkInitTime;

                // The scenario passes once it has stayed playable for timeCheck ms after READY.
                // With timeCheck 0 the pass is posted with no delay.
                ChannelPlayer.getHandler().postDelayed(runnableChecking, timeCheck);
            }
        }
    }

    /**
     * Wall-clock milliseconds stamped in inputPlayer. onPlayerStateChanged subtracts it to get the
     * time to READY.
     */
    long checkInitTime = 0;

    /**
     * Reads through the given cache and falls back to upstreamFactory. FileDataSourceFactory reads
     * cached data, and the null sink factory means nothing is ever written to the cache.
     */
    private static CacheDataSourceFactory buildReadOnlyCacheDataSource(
            DefaultDataSourceFactory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                new FileDataSourceFactory(),
                null,
                2,
                null);
    }

    /**
     * Wraps an HTTP factory that uses the given meter, or no meter when it is null, in
     * SigmaDataSourceFactory.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new SigmaDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Cache-backed variant: data comes from the download cache when present, otherwise over HTTP
     * without a bandwidth meter.
     */
    private DataSource.Factory buildDataSourceFactory() {
        return buildReadOnlyCacheDataSource(
                new DefaultDataSourceFactory(this, buildHttpDataSourceFactory()),
                getDownloadCache());
    }

    /**
     * true uses the shared BANDWIDTH_METER; false passes null.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Util.getUserAgent combines the app name string with the app and platform versions.
        // ScreenScaler.activity serves as the context.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(ScreenScaler.activity, TvHelper.getStringRes(StringIds.appName)));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Same user agent as above, with the given meter attached to measure transfers.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(ScreenScaler.activity, TvHelper.getStringRes(StringIds.appName)), bandwidthMeter);
    }

    /**
     * Always uses the Widevine UUID. Any earlier MediaDrm is released first, so the mediaDrm field
     * holds at most one instance.
     */
    private DefaultDrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(
            String userId, String joinToken, boolean multiSession) throws UnsupportedDrmException {
        UUID uuid = C.WIDEVINE_UUID;
        DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, TvHelper.getStringRes(StringIds.appName)));
        // The license callback comes from the SdkQnet singleton and is built from the user id and
        // join token.
        MediaDrmCallback drmCallback = SdkQnet.getInstance().qnetCallback(userId, joinToken, httpFactory);
        // Releases both held MediaDrm instances before a new one is created, so mediaDrm never
        // leaks a previous instance.
        releaseMediaDrm();
        // FrameworkMediaDrm.newInstance throws UnsupportedDrmException when the device lacks the
        // scheme. The drmtoday branch catches it and fails the item.
        mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        // No optional key parameters are passed, and multiSession comes from the caller, which
        // passes false.
        return new DefaultDrmSessionManager<>(uuid, mediaDrm, drmCallback, null, multiSession);
    }

    /**
     * The media type comes from the uri unless an extension is given. mediaExtension is always ""
     * in this class, so the uri decides.
     */
    public MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type;
        if (TextUtils.isEmpty(overrideExtension)) {
            // Decided from the uri's file extension. For example, ".mpd" gives DASH, ".m3u8" gives
            // HLS and ".ism" gives SmoothStreaming; anything else is TYPE_OTHER.
            type = Util.inferContentType(uri);
        } else {
            // The dot makes a bare extension such as "mpd" read like a file name, ".mpd".
            type = Util.inferContentType("." + overrideExtension);
        }
        ChannelPlayer.log("checkTypeDrm: " + type);
        switch (type) {
            case C.TYPE_DASH:
                // Only multidrm DASH streams use MultiDrmManifestParser; other DASH streams use
                // the default parser.
                if (drmType.equals("multidrm")) {
                    // An empty stream key list makes FilteringManifestParser return the parsed
                    // manifest without filtering out any stream.
                    return new DashMediaSource.Factory(mediaDataSourceFactory).setManifestParser(
                            new FilteringManifestParser<>(new MultiDrmManifestParser(), Collections.emptyList())
                    ).createMediaSource(uri);
                } else {
                    return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
                }

            case C.TYPE_SS:
                // The manifest loads through a meter-less factory, while chunks load through
                // mediaDataSourceFactory.
                return new SsMediaSource(
                        uri,
                        buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        mainHandler, eventLogger);
            case C.TYPE_HLS:
                // Parse events of every HLS playlist are forwarded to PlaylistFingerprint.
                // newSegment returns null and hasNewSegment returns false, so the delegate never
                // adds segments.
                HlsMediaSource source1 = new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(
                                new HlsPlaylistParser.ParserDelegate() {

                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public void onEndParser(String line, HlsPlaylistParser.PlaylistInfo masterPlaylist) {
                                        PlaylistFingerprint.getInstance().onEndParse(masterPlaylist.mediaSequence, masterPlaylist.encryptionKeyUri);
                                    }

                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public void onBeginParse(String line, HlsPlaylistParser.PlaylistInfo playlistInfo) {
                                        PlaylistFingerprint.getInstance().onBeginParse(playlistInfo.mediaSequence, playlistInfo.encryptionKeyUri);
                                    }

                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public HlsPlaylistParser.SegmentInfo newSegment(long einfSegmentSequence, HlsPlaylistParser.PlaylistInfo masterPlaylist) {
                                        return null;
                                    }

                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public void processLine(String line, HlsPlaylistParser.PlaylistInfo playlistD) {
                                        processLineRunUI(line, playlistD);
                                    }

                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public boolean isCustomTag(String line, HlsPlaylistParser.PlaylistInfo playlistD) {
                                        // The fingerprint helper decides whether a line is a
                                        // custom tag, and its answer goes back to the parser.
                                        return PlaylistFingerprint.getInstance().handleSigmaLine(line, playlistD);
                                    }

                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public boolean hasNewSegment(HlsPlaylistParser.PlaylistInfo masterPlaylist) {
                                        return false;
                                    }

                                }
                        )).createMediaSource(uri);
                // The HLS source receives the application context before it is returned.
                source1.setContext(getApplicationContext());
                return source1;
            case C.TYPE_OTHER:
                // Plain media files are read with the default extractors and report events through
                // mainHandler and eventLogger.
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(), mainHandler, eventLogger);
            // Any other type throws, and initPlayer does not catch it.
            default:
                // Every other content type ends here; initPlayer lets the exception propagate.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Created lazily once and then reused. It is synchronized so two callers cannot create two
     * caches.
     */
    private synchronized Cache getDownloadCache() {
        // The cache is created on first use in the downloads subdirectory. NoOpCacheEvictor never
        // removes entries, so the cache grows without a size limit.
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor());
        }
        return downloadCache;
    }

    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, so internal
            // storage is used instead.
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    private DefaultDrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18SigmaMulti(
            UUID uuid,
            String licenseUrl,
            String[] keyRequestPropertiesArray,
            boolean multiSession, String userId, String joinToken, String mID, String appId) throws UnsupportedDrmException {
        MultiDrmLicenseCallback drmCallback = createMediaDrmCallback(licenseUrl, keyRequestPropertiesArray, userId, joinToken, mID, appId);
        SigmaMediaDrm drmSessionManager = SigmaMediaDrm.newInstance(uuid);
        // Kept in sigmaMediaDrm so releaseMediaDrm can free it. A failed newInstance leaves the
        // field unchanged.
        sigmaMediaDrm = drmSessionManager;
        // Declared to throw UnsupportedDrmException, which the multidrm loop catches in order to
        // try the next scheme.
        return new DefaultDrmSessionManager<>(uuid, drmSessionManager, drmCallback, null, multiSession);
    }

    public MultiDrmLicenseCallback createMediaDrmCallback(String defaultLicenseUrl, String[] keyRequestPropertiesArray, String userId, String joinToken, String mID, String appId) {
        // License requests go through a plain HTTP factory that sends the app's user agent.
        DefaultHttpDataSourceFactory drmDataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, TvHelper.getStringRes(StringIds.appName)));
        MultiDrmLicenseCallback drmCallback = new MultiDrmLicenseCallback(defaultLicenseUrl, drmDataSourceFactory, userId, joinToken, mID, appId);
        // null means no extra key request properties. Both callers in this class pass null.
        if (keyRequestPropertiesArray != null) {
            // The array holds alternating key and value entries. With an odd length the last entry
            // is dropped, e.g. ["a","1","b"] sets only a=1.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        return drmCallback;
    }
}
