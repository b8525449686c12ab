/*
 * Launches the app against the test server and checks its background traffic by counting requests
 * in the server's stats, keyed by path. Timed work is pushed forward by advancing the main
 * looper's clock. The static report queues are emptied before launch, so the counts reflect this
 * test only.
 */
package com.velrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.talribex.sctv.tv.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import app.api.JsonObject;
import app.channel.ChannelPlayer;
import start.AppDriver;

/** What runs in the background while the screens are used: ping, reports, ads, SSAI tracking, the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class BackgroundTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The report queues are per process: start from empty ones, as a new process does.
        for (String[] queue : new String[][] {{"app.player.VodEventController", "events"}, {"app.channel.PlayerErrorReporter", "pendingReports"}}) {
            // Each pair names a class and its static queue field; the field must hold a Vector, or
            // the cast below throws.
            java.lang.reflect.Field f = Class.forName(queue[0]).getDeclaredField(queue[1]);
            f.setAccessible(true);
            ((Vector<?>) f.get(null)).clear();
        }
        // Clearing comes before launch, so nothing left from an earlier test is sent in this
        // test's batches.
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 15000);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * A path the server never saw counts as 0; keys prefixed event: or items: are read the same
     * way.
     */
    private int count(String path) {
        return app.server.stats().getOrDefault(path, 0);
    }

    /**
     * The id serves both as the item's id and as the target's channelId.
     */
    private void openChannel(String id) {
        ChannelPlayer.openMedia(new JsonObject("{\"type\":1,\"id\":\"" + id + "\",\"target\":{\"target\":1,\"channelId\":\"" + id + "\"}}"));
    }

    /** Lets the app run until done holds, at most 15 s. */
    private void until(BooleanSupplier done) {
        // Runs 60 rounds of 250 ms and does not fail on timeout, so each caller asserts
        // afterwards.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) app.settle(250);
    }

    /** The clock runs on by minutes at once (timers fire). */
    private void minutesLater(int minutes) {
        // Unlike settle, this moves the looper's clock on and runs every task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void pingAndReportsReachTheServer() {
        openChannel("vtv3"); // a channel with an interstitial: no ad comes, the channel plays
        app.waitFor(MPlayActivity.class, 10000);
        until(() -> ((PlayerActivity) app.current()).isPlaying() && count("event:watch_channel") > 0);
        assertTrue(((PlayerActivity) app.current()).isPlaying());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("spotx_noAds")));
        assertTrue(count("event:watch_channel") > 0);

        openChannel("gone"); // a channel that is no more: its error is reported in the next batch
        ChannelPlayer.showMovieDetail("s1", "", 0); // a title opened: a VOD event
        app.waitFor(MMovieActivity.class, 10000);
        // Eleven minutes is 660 s, past two 300 s ping periods, so at least two pings are due
        // along with the report batches.
        minutesLater(11);
        until(() -> count("items:/app-server/home/playerError") > 0 && count("items:/app-server/vod/playEvent") > 0
                && count("/user/t/api/v1/ping") >= 2);
        assertEquals(1, count("items:/app-server/home/playerError"));
        assertEquals(1, count("items:/app-server/vod/playEvent"));
        assertTrue(count("/user/t/api/v1/ping") >= 2); // every 300 s

        ChannelPlayer.showMovieDetail("m1", "", 0); // the next batch holds only what came since
        app.settle(1500);
        minutesLater(11);
        until(() -> count("items:/app-server/vod/playEvent") > 1);
        // A total of 2 means the second batch held only m1's event, not s1's again.
        assertEquals(2, count("items:/app-server/vod/playEvent"));
    }

    @Test
    public void ssaiChannelFiresItsAdBeacons() {
        openChannel("htv7");
        app.waitFor(MPlayActivity.class, 10000);
        // Runs at most 40 rounds, which is 20 s of player clock, and stops once the complete
        // beacon has arrived.
        for (int i = 0; i < 40 && count("/ssai/live-htv7/beacon/complete") == 0; i++) { // play on, half a second at a time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            app.settle(200);
        }
        assertEquals(1, count("/ssai/live-htv7/session"));
        assertTrue(count("/ssai/live-htv7/tracking") > 0 && count("/hls/live-htv7/index.m3u8") > 0);
        // Each beacon must be counted exactly once, with none repeated and none skipped.
        for (String event : new String[] {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            assertEquals(event, 1, count("/ssai/live-htv7/beacon/" + event));
        }
    }

    @Test
    public void manifestReceiversTakeTheirBroadcasts() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        // Every receiver the manifest declares is created with its no-argument constructor and
        // handed HDMI_PLUGGED directly; any receiver that throws fails the test.
        for (ActivityInfo receiver : application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            names.add(receiver.name);
            Intent intent = new Intent("android.intent.action.HDMI_PLUGGED").setComponent(new ComponentName(application, receiver.name));
            ((android.content.BroadcastReceiver) Class.forName(receiver.name).getDeclaredConstructor().newInstance()).onReceive(application, intent);
        }
        assertTrue(names.toString(), names.contains("com.velrilio.activity.MAlarmReceiver") && names.contains("com.velrilio.push.HdmiListener"));
        // The same action, sent as a system broadcast, must leave home in front.
        application.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED"));
        app.settle(300);
        assertTrue(app.current() instanceof MHomeActivity);
    }
}
