/*
 * Runs the whole app against the driver's server to check the notices screen and the
 * blocked-device screen. Each test launches the app itself, because the second one must set the
 * device's ANDROID_ID and have the server block it before launch. The first test reaches the
 * notices with six right presses along the home menu and Center, then checks their order by the
 * positions of titles in the screen's text list.
 */
package com.talribex.sctv.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.KeyEvent;

import com.velrilio.activity.MBlackActivity;
import com.velrilio.activity.MFootballActivity;
import com.velrilio.activity.MHomeActivity;
import com.velrilio.activity.MNotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import start.AppDriver;

/** The notices screen (from the in-app popup poll) and the blocking message screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class NotificationTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void noticesAreListedNewestFirstAndOpenTheirTarget() {
        app.launch();
        app.waitFor(MHomeActivity.class, 20000);
        app.settle(1000);
        // Six steps right from home select the notices entry of the menu.
        for (int i = 0; i < 6; i++) app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.waitForKeys(MNotificationActivity.class, 5000);
        List<String> texts = app.texts();
        // The check for at least 0 guards against a missing title, whose -1 would otherwise pass
        // the ordering test.
        assertTrue(app.describe(), texts.indexOf("Lịch thi đấu") >= 0 && texts.indexOf("Lịch thi đấu") < texts.indexOf("Phim mới"));
        // the reminders tab has none, and right then finds nothing to enter
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves to the reminders tab; right finds nothing to enter, so focus stays there and
        // the empty message shows.
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(app.describe(), app.texts().contains("You have no reminders."));
        // Up goes back to the notices tab, right moves into its list, and Center opens the newest
        // notice.
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // the newest notice targets the league screen of its competition
        app.waitFor(MFootballActivity.class, 5000);
        assertTrue(app.describe(), app.texts().containsAll(List.of("V.League", "Hà Nội", "2 - 1", "Hải Phòng")));
    }

    @Test
    public void refusedDeviceGetsTheMessageScreenWhichBackCannotLeave() {
        // The server blocks by device id, so the id is put in Settings.Secure before launch, where
        // the app can read it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "d1e2v3i4c5e6");
        app.server.blockDevice("d1e2v3i4c5e6", "Thiết bị này đã bị khóa.");
        app.launch();
        app.waitFor(MBlackActivity.class, 20000);
        // The screen shows only the server's message text.
        assertEquals(List.of("Thiết bị này đã bị khóa."), app.texts());
        app.key(KeyEvent.KEYCODE_BACK);
        // Back leaves the message screen in place.
        assertTrue(app.describe(), app.current() instanceof MBlackActivity);
    }
}
