package com.velrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.talribex.sctv.tv.PlayerActivity;

import app.channel.ChannelPlayer;
import start.AppDriver;

/** Video on demand: the detail screen (MMovieActivity), the player and the Reels feed (MReels), opened from Home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class VodTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 15000);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A Home title opens as its click does. */
    private void open(String vodId, Class<?> screen) {
        ChannelPlayer.showMovieDetail(vodId, "", 0);
        app.waitFor(screen, 10000);
    }

    private boolean shows(String text) {
        return app.texts().contains(text);
    }

    /**
     * Lets the app run until done holds (at most 10 s), checks it, and waits half a second more:
     * a screen or popup that just appeared ignores keys that long.
     */
    private void await(BooleanSupplier done) {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) app.settle(250);
        assertTrue(app.describe(), done.getAsBoolean());
        app.settle(600);
    }

    private int count(String path) {
        return app.server.stats().getOrDefault(path, 0);
    }

    /** Seconds played, from the control bar's "mm:ss / mm:ss". */
    private int playedSeconds() {
        String[] t = ((TextView) app.current().findViewById(R.id.timeText)).getText().toString().split(" / ")[0].split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    @Test
    public void watchesASeriesFromItsDetail() {
        app.signIn("0901234567", "123456");
        open("s1", MMovieActivity.class);
        await(() -> shows("Ngôi nhà chung") && shows("3") && shows("Thành phố ngủ quên"));

        app.key(KeyEvent.KEYCODE_DPAD_RIGHT); // favourite
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> shows("Đã quan tâm"));
        assertEquals(1, count("/personalized/api/v1/addFavoriteVod"));

        app.key(KeyEvent.KEYCODE_DPAD_LEFT); // play: episode 1
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.waitFor(MPlayActivity.class, 10000);
        await(() -> ((PlayerActivity) app.current()).isPlaying());
        app.key(KeyEvent.KEYCODE_DPAD_CENTER); // the control bar
        await(() -> shows("Tập 1") && shows("Next episode"));

        app.key(KeyEvent.KEYCODE_DPAD_CENTER); // pause: the time stands still
        int paused = playedSeconds();
        app.settle(1500);
        assertEquals(paused, playedSeconds());
        app.key(KeyEvent.KEYCODE_DPAD_UP); // seek forward on the progress bar
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        await(() -> playedSeconds() >= paused + 4);

        app.key(KeyEvent.KEYCODE_DPAD_DOWN); // next episode
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> count("/hls/vod-s1-e2/index.m3u8") > 0);
        assertTrue("watch progress reported", count("/personalized/api/v1/addRecentVod") > 0);
    }

    @Test
    public void reelsAndPaidTitlesForAGuest() {
        open("r1", MReels.class); // a short title opens the Reels feed
        await(() -> shows("Một phút bếp nhà") && count("/hls/vod-r1/index.m3u8") > 0);
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.frames(1500);
        await(() -> count("/hls/vod-m1/index.m3u8") > 0);
        app.key(KeyEvent.KEYCODE_DPAD_LEFT); // favourite: a guest must sign in first
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> shows("Please sign in to use this feature."));
        assertEquals(0, count("/personalized/api/v1/addFavoriteVod"));
        app.key(KeyEvent.KEYCODE_BACK);
        app.key(KeyEvent.KEYCODE_BACK);
        app.waitFor(MHomeActivity.class, 5000);

        open("s2", MMovieActivity.class); // a title of a plan: a guest is asked to log in
        await(() -> shows("Thành phố ngủ quên"));
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> shows("Vui lòng đăng nhập để xem Thành phố ngủ quên") && shows("LOG IN NOW"));
        assertEquals(0, count("/hls/vod-s2-e1/index.m3u8"));
    }
}
