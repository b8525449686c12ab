package com.velrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talribex.sctv.tv.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        app.settle(1500);
    }

    private boolean shows(String text) {
        return app.texts().contains(text);
    }

    private int count(String path) {
        return app.server.stats().getOrDefault(path, 0);
    }

    @Test
    public void watchesChannelsWithListNumbersAndKeys() {
        openChannel("vtv1");
        assertTrue(app.describe(), shows("VTV1") && ((PlayerActivity) app.current()).isPlaying());
        assertTrue(count("/hls/live-vtv1/index.m3u8") > 0);

        app.key(KeyEvent.KEYCODE_DPAD_CENTER); // OK on the channel overlay: the channel list
        app.settle(1500);
        assertTrue(app.describe(), shows("HTV7") && shows("Sport 1"));
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.settle(1500);
        assertTrue(app.describe(), shows("VTV3") && !shows("Sport 1"));

        app.key(KeyEvent.KEYCODE_7); // number entry plays HTV7 after the pause
        app.settle(3000);
        assertTrue(app.describe(), shows("HTV7"));
        app.key(KeyEvent.KEYCODE_DPAD_DOWN); // channel down: the one before
        app.settle(1500);
        assertTrue(app.describe(), shows("VTV3"));
        app.key(KeyEvent.KEYCODE_CHANNEL_UP);
        app.settle(1500);
        assertTrue(app.describe(), shows("HTV7") && ((PlayerActivity) app.current()).isPlaying());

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
        assertTrue(app.describe(), shows("Today") && shows("Thời sự trưa"));
        app.key(KeyEvent.KEYCODE_CHANNEL_UP); // tomorrow: every programme is still to come
        app.settle(1500);
        TextView day = app.current().findViewById(R.id.date_current);
        assertFalse(day.getText().toString().equals("Today"));
        assertTrue(app.describe(), shows("Press OK to add a reminder"));
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.settle(1000);
        assertTrue(app.describe(), shows("Reminder is on"));
        String made = app.server.stats().keySet().stream().filter(k -> k.contains("/schedule/make/")).findFirst().orElse("none");
        assertTrue(made, made.endsWith("_0000"));

        app.settle(1500); // a second click within 2 s is ignored
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.settle(1000);
        assertTrue(app.describe(), shows("Press OK to add a reminder"));
        assertEquals(1, count(made.replace("/make/", "/cancel/")));
    }

    @Test
    public void refusesWhatCannotBeWatched() {
        openChannel("vtv1");
        int sources = app.server.stats().size();
        app.key(KeyEvent.KEYCODE_9); // no channel has number 99: the entry is dropped, VTV1 plays on
        app.key(KeyEvent.KEYCODE_9);
        assertTrue(app.describe(), shows("99"));
        app.settle(3000);
        assertTrue(app.describe(), !shows("99") && ((PlayerActivity) app.current()).isPlaying());
        assertEquals(sources, app.server.stats().size());

        app.key(KeyEvent.KEYCODE_2); // Sport 1 needs a plan: a guest is asked to log in
        app.key(KeyEvent.KEYCODE_0);
        app.settle(3000);
        assertTrue(app.describe(), shows("Vui lòng đăng nhập để xem Sport 1") && shows("LOG IN"));
        app.key(KeyEvent.KEYCODE_BACK);

        app.signIn("0901234567", "123456"); // an account without that plan is offered it
        app.key(KeyEvent.KEYCODE_2);
        app.key(KeyEvent.KEYCODE_0);
        app.settle(3000);
        assertTrue(app.describe(), shows("Bạn cần mua Gói Thể thao để xem Sport 1"));
        assertEquals(0, count("/hls/live-sport1/index.m3u8"));
    }
}
