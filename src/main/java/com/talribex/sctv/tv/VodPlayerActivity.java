/*
 * Builds a vertical reel feed from the intent's opening video and explore list, and keeps at most
 * one ExoPlayer, for whichever page the ReelsView reports as current. Each play() resets the
 * favourite display, asks the server for the favourite state, and fetches or reuses the video's
 * source. startPlayback then turns the cached entry's first mode and first source URL into a media
 * source. The play button's tag records the user's play or pause choice; scrolling, popups and
 * onPause override it only for a while. currentId lets late network answers for a page already
 * left be dropped, and scrolling near the end pages in more explore results under the kept
 * recommId.
 */
package com.talribex.sctv.tv;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.altevel.drm.SigmaDataSourceFactory;
import com.altevel.player.HlsMediaSource;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.tv.custom.view.ReelsView;
import com.talribex.tv.custom.view.TVBaseButton;
import com.talribex.tv.custom.view.TVProgressBar;
import com.velrilio.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ApiRequests;
import app.channel.ChannelPlayer;
import app.channel.DrmSupport;
import app.focus.FocusableView;

/**
 * "Reels": a vertical feed of short videos opened on one VOD ("id", "detail") with the explore list
 * that follows it ("explore_data"). Up and down move through the feed, which loads further explore
 * pages near its end; the middle page plays, with play/pause, a seek bar and a favourite button.
 * Sources are fetched per video and cached (one entry) until their DRM expiry.
 */
public class VodPlayerActivity extends PopupKeyActivity {
    /**
     * Null when nothing plays. releasePlayer is where it is released and cleared, and
     * startPlayback calls it before building a new one, so two players never run together.
     */
    SimpleExoPlayer player;
    /**
     * Its tag holds the user's choice: 0 means play (pause icon shown) and 1 means paused.
     * startPlayback and onHidePopup read it to set playWhenReady.
     */
    TVBaseButton btPlay;
    /**
     * Set true when requestCare sends and cleared when any answer arrives, success or not.
     */
    boolean waitCare = false;
    boolean favorited = false;
    /**
     * Id of the video play() last chose; async answers compare against it and are dropped once the
     * user has moved on.
     */
    String currentId = "";
    Runnable reloadSource;
    /**
     * Looked up linearly by id, and the first match wins. An expired entry stays in the list and
     * getCacheSourceFromId still returns it.
     */
    List<SourceCacheEntry> cacheSource = new Vector<>();

    private ReelsView reelsView;
    private TVProgressBar progressBar;
    private TVBaseButton careButton;
    /**
     * The index in this list is the reel page index used by loadPage, play and restoreState.
     */
    private final Vector<JsonObject> items = new Vector<>();
    private int currentIndex = 0;
    /**
     * Starts at 1 because the intent's explore_data counts as the first page. loadMore asks for
     * the next one and advances this only on success.
     */
    private int explorePage = 1;
    /**
     * Sent with every loadMore request; an answer without recommId leaves the previous value.
     */
    private String recommId = "";
    /**
     * Keeps loadMore requests from overlapping. hasMore turns false once an explore answer brings
     * no list, and that stops further requests.
     */
    private boolean loadingMore = false;
    private boolean hasMore = true;
    private final Handler handler = new Handler();

    /**
     * Moves the seek bar with playback once a second.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Removing itself first means a direct run() from startPlayback replaces any pending
            // tick instead of starting a second loop.
            handler.removeCallbacks(this);
            if (player == null) return;
            // The duration check keeps the division away from zero or an unknown duration; for
            // example, 15000 ms into 60000 ms sets 0.25. While paused the bar stays where it is,
            // but the loop keeps ticking.
            if (player.getDuration() > 0 && player.getPlayWhenReady()) {
                progressBar.setPercent((float) player.getCurrentPosition() / player.getDuration());
            }
            // Reschedules until releasePlayer removes it or a tick finds no player.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * One fetched source: its id, when it was fetched, the source data, the ad tag and skip time that
     * came with it, and the video's favourite count.
     */
    public class SourceCacheEntry {
        final String id;
        final long time;
        final JsonObject data;
        final String adTagUrl;
        final int adSkipTime;
        int favoriteCount;

        public SourceCacheEntry(String id, long time, JsonObject data, String adTagUrl, int adSkipTime, int favoriteCount) {
            this.id = id;
            this.time = time;
            this.data = data;
            this.adTagUrl = adTagUrl;
            this.adSkipTime = adSkipTime;
            this.favoriteCount = favoriteCount;
        }

        /**
         * A source stays usable until its DRM licence would expire ("expire" seconds, one day by
         * default), counted from when it was fetched.
         */
        boolean isValid() {
            // Reads drmInfo from the first source mode only. No data, no modes or no drmInfo all
            // fall back to 86400 seconds.
            JsonObject modes = data == null ? null : data.getObject("sourceModes");
            JsonObject drm = modes == null || modes.length() == 0 ? null : modes.getObjectAt(0).getObject("drmInfo");
            long expire = drm == null ? 86400 : drm.optInt("expire", 86400);
            // For example, an entry fetched at time T with expire 3600 is valid until T plus
            // 3,600,000 ms. expire is a long, so the multiplication is done in long range.
            return System.currentTimeMillis() < time + expire * 1000;
        }
    }

    /**
     * Handed a cache entry once a source is known, either straight from the cache or after the
     * network answer.
     */
    public interface SourceCallback {
        void onSourceReady(SourceCacheEntry entry);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_reels;
    }

    /**
     * Builds items before the views so that restoreState and the first play(0) see the whole first
     * list. orEmpty turns missing extras into "{}", so reads give empty strings instead of
     * failing.
     */
    @Override
    protected void onCreated() {
        String id = getIntent().getStringExtra("id");
        JsonObject detail = new JsonObject(orEmpty(getIntent().getStringExtra("detail")));
        JsonObject explore = new JsonObject(orEmpty(getIntent().getStringExtra("explore_data")));
        // The opened video comes first; the explore list follows without repeating it.
        if (detail.getString("id").length() > 0) {
            items.add(detail);
        }
        // Skips the intent's id so the opened video is not listed twice.
        addExplorePage(explore, id);

        reelsView = findViewById(R.id.reelsView);
        reelsView.addPages(R.layout.reels_page);
        reelsView.setViewPlayer(R.layout.reels_player);
        View playerView = reelsView.getPlayerView();
        btPlay = (TVBaseButton) playerView.findViewById(R.id.reelsPlayButton);
        progressBar = (TVProgressBar) playerView.findViewById(R.id.reelsProgress);
        careButton = (TVBaseButton) playerView.findViewById(R.id.reelsCareButton);
        // Starts in the playing state, matching the pause icon.
        btPlay.setTag(0);
        btPlay.setImage(R.drawable.icon_pause);
        btPlay.setOnClick(v -> togglePlay());
        // The seek bar takes left and right itself, so the favourite button sits left of play.
        btPlay.linkRight(progressBar, true);
        btPlay.linkFocusLeft(careButton, true);
        progressBar.setOnProgressBarListener(new ProgressSeekListener(this));

        // Gives the feed the page count and starts it at page 0.
        reelsView.restoreState(items.size(), 0);
        reelsView.setScrollListener(new ReelsView.ReelScrollListener() {
            @Override
            public void onPageReset(View view, int index) {
                // The page that settles becomes current: play() releases the old player and starts
                // this one.
                play(index);
            }

            @Override
            public boolean loadPage(View page, int index) {
                // Returns false for indices outside items.
                if (index < 0 || index >= items.size()) return false;
                JsonObject item = items.get(index);
                ((BaseTextView) page.findViewById(R.id.reelsTitle)).setText(item.getString("title"));
                ((BaseTextView) page.findViewById(R.id.reelsDescription)).setText(item.getString("description"));
                TvHelper.loadImage(VodPlayerActivity.this, (ImageView) page.findViewById(R.id.reelsThumbnail), imageOf(item));
                return true;
            }

            @Override
            public void onScrollStart() {
                // Pauses without touching btPlay's tag, so the next page still starts playing if
                // the user had not paused.
                if (player != null) player.setPlayWhenReady(false);
            }

            @Override
            public void onScrollEnd() {
                // Fetches more when the current page is one of the last two; with 10 items, index
                // 8 or 9 triggers loadMore.
                if (currentIndex >= items.size() - 2) loadMore();
            }
        });
        btPlay.takeFocus();
        // Nothing plays when both extras gave no items.
        if (items.size() > 0) play(0);
    }

    private static String orEmpty(String json) {
        return json == null || json.length() == 0 ? "{}" : json;
    }

    /**
     * Prefers verticalImage, then thumbnail, then image. An item with none of them gives the empty
     * string of the last read.
     */
    private static String imageOf(JsonObject item) {
        String image = item.getString("verticalImage");
        if (image.length() == 0) image = item.getString("thumbnail");
        return image.length() > 0 ? image : item.getString("image");
    }

    /**
     * Appends one explore answer's list (its "data"), skipping the id already shown first.
     */
    private void addExplorePage(JsonObject explore, String skipId) {
        // Reads recommId before the emptiness check, so even an empty page updates it.
        recommId = explore.getString("recommId", recommId);
        JsonObject list = explore.getObject("data");
        // An answer without data, or with an empty list, marks the end of the feed and adds
        // nothing.
        hasMore = list != null && list.length() > 0;
        if (!hasMore) return;
        for (int i = 0; i < list.length(); i++) {
            // loadMore passes an empty skipId, which drops items whose id is empty or missing.
            if (!list.getObjectAt(i).getString("id").equals(skipId)) {
                items.add(list.getObjectAt(i));
            }
        }
    }

    private void loadMore() {
        // A second call while one is in flight, or after the end was reached, does nothing.
        if (loadingMore || !hasMore) return;
        loadingMore = true;
        ApiRequests.checkRecommendationList(this, explorePage + 1, recommId, "", "", (ok, code, info, json) -> {
            // Cleared before the success check so a failed request can be retried on the next
            // scroll end. The page counter moves only on success.
            loadingMore = false;
            if (!ChannelPlayer.isSuccessResponse(json)) return;
            explorePage++;
            addExplorePage(json.getObject("data"), "");
            // Recounts the pages while keeping the current index, so the visible page stays where
            // it is.
            reelsView.restoreState(items.size(), currentIndex);
        });
    }

    /**
     * Plays the video at index: its favourite state is read (when logged in), then its source.
     */
    private void play(int index) {
        // Out-of-range indices are ignored and leave the current player running.
        if (index < 0 || index >= items.size()) return;
        currentIndex = index;
        releasePlayer();
        final String vodId = items.get(index).getString("id");
        currentId = vodId;
        // Clears the previous video's favourite icon and count at once, before any answer arrives.
        favorited = false;
        updateCare(0);
        if (ChannelPlayer.isLoggedIn()) {
            ApiRequests.checkFavoriteVOD(this, vodId, (ok, code, info, json) -> {
                // Applied only if the user is still on this video. The count comes from the cached
                // source, or is 0 if the source has not arrived yet.
                if (vodId.equals(currentId) && ChannelPlayer.isSuccessResponse(json)) {
                    favorited = json.getObject("data").getInt("favorited") == 1;
                    updateCare(getCacheSourceFromId(vodId) == null ? 0 : getCacheSourceFromId(vodId).favoriteCount);
                }
            });
        }
        // contentId is the only parameter built here; the same map is also passed to fGetAdsMap in
        // getSourceVOD.
        HashMap<String, String> params = new HashMap<>();
        params.put("contentId", vodId);
        getSourceVOD(vodId, params, this::startPlayback);
    }

    /**
     * Gives the cached source of sourceId, or requests it (ads first, through fGetAdsMap with
     * params) and caches the answer (SourceResponseCallback).
     */
    void getSourceVOD(String sourceId, HashMap<String, String> params, SourceCallback callback) {
        // A valid cache entry answers synchronously, with no loading indicator and no request.
        if (checkCacheSourceExist(sourceId)) {
            callback.onSourceReady(getCacheSourceFromId(sourceId));
            return;
        }
        ChannelPlayer.showLoading();
        ApiRequests.checkVideoForId(this, sourceId, new SourceResponseCallback(this, sourceId, params, callback),
                () -> ChannelPlayer.fGetAdsMap(this, ChannelPlayer.adTypeVod, params));
    }

    /**
     * True only for an entry that is present and not yet past its DRM expiry, so an expired entry
     * is fetched again.
     */
    boolean checkCacheSourceExist(String id) {
        SourceCacheEntry entry = getCacheSourceFromId(id);
        return entry != null && entry.isValid();
    }

    /**
     * Returns the first entry with this id, expired or not, so favourite counts are still read
     * from it after expiry.
     */
    SourceCacheEntry getCacheSourceFromId(String id) {
        for (SourceCacheEntry entry : cacheSource) {
            if (entry.id.equals(id)) return entry;
        }
        return null;
    }

    /**
     * Builds a player for the source's first mode. A DRM type this device does not support stops
     * here with a message.
     */
    private void startPlayback(SourceCacheEntry entry) {
        // Drops sources for a video the user has left, and entries without data.
        if (entry == null || !entry.id.equals(currentId) || entry.data == null) return;
        // Shows the count before the checks below, so it appears even when playback cannot start.
        updateCare(entry.favoriteCount);
        JsonObject modes = entry.data.getObject("sourceModes");
        if (modes == null || modes.length() == 0) return;
        // Only the first source mode and its first source URL are used.
        JsonObject mode = modes.getObjectAt(0);
        JsonObject drmInfo = mode.getObject("drmInfo");
        // DrmSupport.isSupportCached decides from the drmType string. An unsupported type shows a
        // toast and builds no player.
        if (drmInfo != null && !DrmSupport.isSupportCached(drmInfo.getString("drmType"))) {
            ChannelPlayer.showToast(TvHelper.getStringRes(R.string.drmNotSupported));
            return;
        }
        JsonObject sources = mode.getObject("sources");
        if (sources == null || sources.length() == 0) return;
        Uri uri = Uri.parse(sources.getObjectAt(0).getString("url"));

        // Releases any player still held, so a second call for the same id does not leave two
        // running.
        releasePlayer();
        // Adaptive track selection uses PlayerActivity's bandwidth meter, the same one passed to
        // the data sources in buildMediaSource.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(PlayerActivity.BANDWIDTH_METER));
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector);
        player.addListener(new PlaybackEventLogger(trackSelector));
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_READY) {
                    reelsView.onPlayerLoaded();
                } else if (playbackState == Player.STATE_ENDED) {
                    // A finished video starts again from the beginning, as a feed loops.
                    player.seekTo(0);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // An error only shows a toast; the player stays until the next page or a release.
                ChannelPlayer.showToast(TvHelper.getStringRes(R.string.playError));
            }
        });
        ((PlayerView) reelsView.getPlayerView().findViewById(R.id.reelsPlayerView)).setPlayer(player);
        // Follows the user's last choice, so a video opened while paused stays paused.
        player.setPlayWhenReady(((int) btPlay.getTag()) == 0);
        player.prepare(buildMediaSource(uri));
        // Starts the once-a-second seek bar loop for the new player.
        progressTask.run();
    }

    /**
     * Util.inferContentType looks at the URI path: .mpd gives DASH, .m3u8 gives HLS, and anything
     * else goes to the progressive extractor source. All three read through
     * SigmaDataSourceFactory, which wraps a plain HTTP factory carrying the app's user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSource.Factory factory = new SigmaDataSourceFactory(this, PlayerActivity.BANDWIDTH_METER,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(this, TvHelper.getStringRes(R.string.appName)), PlayerActivity.BANDWIDTH_METER));
        switch (Util.inferContentType(uri)) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(factory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(factory).createMediaSource(uri);
            default:
                return new ExtractorMediaSource.Factory(factory).createMediaSource(uri);
        }
    }

    /**
     * Does nothing before a player exists. A tag of 1 (paused) becomes 0 and plays with the pause
     * icon; a tag of 0 becomes 1 and pauses with the play icon.
     */
    private void togglePlay() {
        if (player == null) return;
        boolean play = ((int) btPlay.getTag()) != 0;
        btPlay.setTag(play ? 0 : 1);
        btPlay.setImage(play ? R.drawable.icon_pause : R.drawable.icon_play);
        player.setPlayWhenReady(play);
    }

    /**
     * Sets the favourite state of a video; the button ignores clicks until the answer arrives.
     */
    void requestCare(boolean care, String id) {
        waitCare = true;
        ApiRequests.checkRecordVODFavourite(this, id, care ? "1" : "0", (ok, code, info, json) -> {
            waitCare = false;
            if (!ChannelPlayer.isSuccessResponse(json)) {
                ChannelPlayer.showError(json);
                return;
            }
            // The state comes from the answer, not from care. The cached count moves by one in
            // that direction and is kept at 0 or above, so 0 after an unfavourite stays 0.
            favorited = json.getObject("data").getInt("favorited") == 1;
            SourceCacheEntry entry = getCacheSourceFromId(id);
            if (entry != null) {
                entry.favoriteCount = Math.max(0, entry.favoriteCount + (favorited ? 1 : -1));
            }
            // Updates the button only if this video is still shown.
            if (id.equals(currentId)) updateCare(entry == null ? 0 : entry.favoriteCount);
        });
    }

    /**
     * A count of 0 shows no number. The button gets a CareClickListener only when currentId has a
     * cache entry, so it has no click handler until an uncached video's source arrives.
     */
    private void updateCare(int count) {
        careButton.setImage(favorited ? R.drawable.care_active_icon : R.drawable.care_icon);
        careButton.setText(count > 0 ? "" + count : "");
        SourceCacheEntry entry = getCacheSourceFromId(currentId);
        careButton.setOnClick(entry == null ? null : new CareClickListener(this, entry));
    }

    /**
     * Up and down move through the feed whatever control holds focus.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        if (FocusableView.isUpKey(keyCode) || FocusableView.isDownKey(keyCode)) {
            // Returns the feed's answer; other keys go to the base class.
            return reelsView.onKeyPressed(keyCode);
        }
        return super.onKeyDown(keyCode);
    }

    /**
     * A popup over the feed pauses the video; closing it resumes unless the user paused.
     */
    public void onShowPopup() {
        if (player != null) player.setPlayWhenReady(false);
    }

    public void onHidePopup() {
        // Resumes only if the tag still says play.
        if (player != null) player.setPlayWhenReady(((int) btPlay.getTag()) == 0);
    }

    /**
     * Removes the pending seek bar tick before the player is released and cleared.
     */
    public void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        // Pauses without changing the tag, so the user's choice is kept.
        if (player != null) player.setPlayWhenReady(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the player, stops the seek bar loop, and removes reloadSource from ChannelPlayer's
        // handler if it was set.
        releasePlayer();
        if (reloadSource != null) ChannelPlayer.getHandler().removeCallbacks(reloadSource);
        super.onDestroy();
    }
}
