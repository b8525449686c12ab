package com.velrilio.activity;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.api.JsonObject;
import app.channel.ChannelPlayer;
import com.talribex.sctv.tv.HomeActivity;
import com.talribex.sctv.tv.PopupKeyActivity;
import start.AppDriver;

/** Job 7: the device settings opened from home's settings menu, their tabs, and the apps grid of home's apps menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class SettingsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 20000);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Polls in 100 ms settle steps, at most 100 times, so about 10 s. It returns false instead of
     * failing, so callers add their own message.
     */
    private boolean shown(String text) {
        for (int i = 0; i < 100 && !app.texts().contains(text); i++) app.settle(100);
        return app.texts().contains(text);
    }

    @Test
    public void debugModePlaysTheScenariosAndTheOtherTabsOpenSystemSettings() {
        ChannelPlayer.openProfile();
        app.waitForKeys(MSettingActivity.class, 5000);
        // The first tab is debug mode, which opens the test player.
        app.key(KEYCODE_DPAD_CENTER);
        app.waitFor(MTestPlayerActivity.class, 5000);
        // every free channel's stream plays for 2 s (VTV3's with DRM: SdkQnet builds its licence callback), then the results go to the server
        assertTrue(app.describe(), shown("Thành công: 3"));
        assertTrue(app.texts().contains("Thất bại: 0"));
        // Gives the send-result request time to reach the server before its stats are read.
        app.settle(500);
        assertTrue(app.server.stats().containsKey("/live-channel/api/v1/debug-modes/send-result"));
        // the result list is one column: down, left and right move in it
        app.key(KEYCODE_DPAD_DOWN);
        app.key(KEYCODE_DPAD_LEFT);
        app.key(KEYCODE_DPAD_RIGHT);
        // Still being on the test player shows that none of these three keys left the screen.
        assertTrue(app.current() instanceof MTestPlayerActivity);
        app.key(KEYCODE_BACK);
        app.waitFor(MSettingActivity.class, 5000);
        List<String> opened = new ArrayList<>();
        // Each right moves to the next of the five tabs after debug mode, and centre starts that
        // tab's system settings intent. The actions are collected in tab order.
        for (int i = 0; i < 5; i++) {
            app.key(KEYCODE_DPAD_RIGHT);
            app.key(KEYCODE_DPAD_CENTER);
            opened.add(shadowOf(app.current()).getNextStartedActivity().getAction());
        }
        assertEquals(List.of("android.settings.WIFI_SETTINGS", "android.settings.DISPLAY_SETTINGS", "android.settings.APPLICATION_SETTINGS",
                "android.settings.DATE_SETTINGS", "android.settings.DEVICE_INFO_SETTINGS"), opened);
    }

    @Test
    public void appsGridListsTheInstalledAppsAndLaunchesOne() {
        // Opens the apps menu as home does for a menu item of type 5.
        HomeActivity.openMenuNew(new JsonObject("{\"id\":\"apps\",\"type\":5}"), null);
        app.waitForKeys(MAppsActivity.class, 5000);
        // Karaoke and Weather are launchable packages installed by AppDriver's constructor.
        assertTrue(app.describe(), shown("Karaoke") && shown("Weather"));
        // Centre on the first grid item launches it; only the package of the started intent is
        // checked.
        app.key(KEYCODE_DPAD_CENTER);
        Intent launched = shadowOf(app.current()).getNextStartedActivity();
        assertEquals("org.example.karaoke", launched.getComponent().getPackageName());
    }

    @Test
    public void cdnCheckTellsAFailureButNotTheUsersCancel() {
        ChannelPlayer.openProfile();
        app.waitFor(MSettingActivity.class, 5000);
        // what the CDN checker tab does
        ((PopupKeyActivity) app.current()).doCheckCdn();
        app.waitForKeys(MCDNCheckerActivity.class, 5000);
        // Backing out is the user's cancel, so no toast may follow; toast() gives "" when none was
        // shown.
        app.key(KEYCODE_BACK);
        app.waitFor(MSettingActivity.class, 5000);
        assertEquals("", app.toast());
        ((PopupKeyActivity) app.current()).doCheckCdn();
        app.waitFor(MCDNCheckerActivity.class, 5000);
        // the ranking page never answers here: the check gives up after 60 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.waitFor(MSettingActivity.class, 5000);
        assertEquals("The request failed.", app.toast());
    }
}
