package com.velrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.popup.PopupBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import app.api.JsonObject;
import app.channel.ChannelPlayer;
import start.AppDriver;

/** Live TV (MPlayActivity) opened from a channel item on Home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class LiveTvTest {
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

    /** A Home channel item opens the player, as its click does (ChannelPlayer.openMedia). */
    private void openChannel(String id) {
        ChannelPlayer.openMedia(new JsonObject("{\"type\":1,\"id\":\"" + id + "\",\"target\":{\"target\":1,\"channelId\":\"" + id + "\"}}"));
        app.waitFor(MPlayActivity.class, 10000);
        await(() -> ((PlayerActivity) app.current()).isPlaying());
    }

    private boolean shows(String text) {
        return app.texts().contains(text);
    }

    private int sourceRequests() {
        return app.server.stats().entrySet().stream().filter(e -> e.getKey().endsWith("/source")).mapToInt(e -> e.getValue()).sum();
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

    /** Waits for the player of channel name (its overlay shows the name). */
    private void awaitPlayer(String name) {
        await(() -> shows(name) && ((PlayerActivity) app.current()).isPlaying());
    }

    private int count(String path) {
        return app.server.stats().getOrDefault(path, 0);
    }

    @Test
    public void watchesChannelsWithListNumbersAndKeys() {
        openChannel("vtv1");
        assertTrue(app.describe(), shows("VTV1"));
        assertTrue(count("/hls/live-vtv1/index.m3u8") > 0);

        app.key(KeyEvent.KEYCODE_DPAD_CENTER); // OK on the channel overlay: the channel list
        await(() -> shows("HTV7") && shows("Sport 1"));
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        awaitPlayer("VTV3");

        app.key(KeyEvent.KEYCODE_7); // number entry plays HTV7 after the pause
        awaitPlayer("HTV7");
        app.key(KeyEvent.KEYCODE_DPAD_DOWN); // channel down: the one before
        awaitPlayer("VTV3");
        app.key(KeyEvent.KEYCODE_CHANNEL_UP);
        awaitPlayer("HTV7");

        app.key(KeyEvent.KEYCODE_BACK); // the overlay goes, INFO brings it back
        assertFalse(app.describe(), shows("HTV7"));
        app.key(KeyEvent.KEYCODE_INFO);
        assertTrue(app.describe(), shows("HTV7"));

        AudioManager audio = (AudioManager) app.current().getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        app.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(app.describe(), shows("" + (volume + 1)));
    }

    @Test
    public void guideSetsAndRemovesAReminder() {
        openChannel("vtv1");
        app.key(KeyEvent.KEYCODE_GUIDE);
        await(() -> shows("Today") && shows("Thời sự trưa"));
        app.key(KeyEvent.KEYCODE_CHANNEL_UP); // tomorrow: every programme is still to come
        await(() -> shows("Press OK to add a reminder"));
        TextView day = app.current().findViewById(R.id.date_current);
        assertFalse(day.getText().toString().equals("Today"));
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> shows("Reminder is on"));
        String made = app.server.stats().keySet().stream().filter(k -> k.contains("/schedule/make/")).findFirst().orElse("none");
        assertTrue(made, made.endsWith("_0000"));

        app.settle(2100); // a second click within 2 s is ignored
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> shows("Press OK to add a reminder"));
        assertEquals(1, count(made.replace("/make/", "/cancel/")));

        // A banner about that programme opens its info popup, whose second button sets the reminder again.
        app.key(KeyEvent.KEYCODE_BACK);
        String programme = made.substring(made.lastIndexOf('/') + 1);
        PopupBannerView.handleTarget(new JsonObject("{\"target\":13,\"channelId\":\"vtv1\",\"programId\":\"" + programme + "\"}"));
        await(() -> shows("Phim tài liệu") && shows("No reminder set") && shows("Add reminder"));
        assertTrue(app.describe(), app.texts().stream().anyMatch(t -> t.matches("Starts at 00:00 - \\d\\d/\\d\\d/\\d{4}")));
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> count(made) == 2);
        assertFalse(app.describe(), shows("Add reminder"));
    }

    @Test
    public void leavingAFailedStreamCancelsItsRetry() {
        String path = "/hls/live-gone/gone.m3u8"; // a stream the server does not have
        app.start(new Intent(RuntimeEnvironment.getApplication(), MPlayActivity.class).putExtra("type", 1)
                .putExtra("url", "http://127.0.0.1:" + app.server.getPort() + path), -1);
        await(() -> count(path) == 1);
        app.key(KeyEvent.KEYCODE_BACK);
        app.settle(6000); // past the 5 s retry of a failed live stream
        assertEquals(1, count(path));
    }

    @Test
    public void refusesWhatCannotBeWatched() {
        openChannel("vtv1");
        int sources = sourceRequests();
        app.key(KeyEvent.KEYCODE_9); // no channel has number 99: the app says so, VTV1 plays on
        app.key(KeyEvent.KEYCODE_9);
        assertTrue(app.describe(), shows("99"));
        await(() -> !shows("99") && app.toast().equals("Channel not found"));
        assertTrue(app.describe(), shows("VTV1") && ((PlayerActivity) app.current()).isPlaying());
        assertEquals(sources, sourceRequests());

        app.key(KeyEvent.KEYCODE_2); // Sport 1 needs a plan: a guest is asked to log in
        app.key(KeyEvent.KEYCODE_0);
        await(() -> shows("Vui lòng đăng nhập để xem Sport 1") && shows("LOG IN"));
        app.key(KeyEvent.KEYCODE_BACK);

        app.signIn("0901234567", "123456"); // an account without that plan is offered it
        app.key(KeyEvent.KEYCODE_2);
        app.key(KeyEvent.KEYCODE_0);
        await(() -> shows("Bạn cần mua Gói Thể thao để xem Sport 1"));
        assertEquals(0, count("/hls/live-sport1/index.m3u8"));
    }
}
