package com.talribex.sctv.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.velrilio.activity.MAppsActivity;
import com.velrilio.activity.MContentListActivity;
import com.velrilio.activity.MFootballActivity;
import com.velrilio.activity.MHomeActivity;
import com.velrilio.activity.MMovieActivity;
import com.velrilio.activity.MNotificationActivity;
import com.velrilio.activity.MSettingActivity;
import com.velrilio.activity.MVODListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppDriver;

/** The home screen: its menu, spotlight and rows from the server, what each opens, the update offer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class HomeTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void home() {
        app.launch();
        app.waitFor(MHomeActivity.class, 20000);
        app.settle(1500);
    }

    @Test
    public void homeShowsMenuSpotlightRowsAndBadgeAndOpensAVod() {
        home();
        // menu, rows (recommended categories), the badge of the two notices; same version: no update offer
        assertTrue(app.describe(), app.texts().containsAll(java.util.List.of("Trang chủ", "Truyền hình", "Phim", "Thể thao", "Cài đặt",
                "Kênh truyền hình", "VTV1", "Phim lẻ", "Chuyến đi mùa hè", "Phim bộ", "2")));
        assertFalse(app.texts().contains("Cập nhật ứng dụng"));
        // down to the spotlight, whose first card is the series s1
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.waitFor(MMovieActivity.class, 5000);
        assertTrue(app.texts().contains("Ngôi nhà chung"));
    }

    @Test
    public void rowsAreReachedByKeysAndHomeKeepsItsFocusAfterBack() {
        home();
        // spotlight, first row, second row (Phim lẻ), whose first title opens
        for (int i = 0; i < 3; i++) app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.waitForKeys(MMovieActivity.class, 5000);
        assertTrue(app.describe(), app.texts().contains("Chuyến đi mùa hè"));
        app.key(KeyEvent.KEYCODE_BACK);
        app.waitFor(MHomeActivity.class, 5000);
        app.settle(1500);
        // the rows reloaded with the focus on the second row: up to the first row, the spotlight, the menu
        for (int i = 0; i < 3; i++) app.key(KeyEvent.KEYCODE_DPAD_UP);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.waitFor(MContentListActivity.class, 5000);
    }

    @Test
    public void everyMenuEntryOpensItsScreenWithKeys() {
        home();
        Class<?>[] screens = {MContentListActivity.class, MVODListActivity.class, MContentListActivity.class,
                MFootballActivity.class, MAppsActivity.class, MNotificationActivity.class, MSettingActivity.class};
        for (Class<?> screen : screens) {
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            app.key(KeyEvent.KEYCODE_DPAD_CENTER);
            Activity opened = app.waitFor(screen, 5000);
            // a screen with tabs takes the first Back to its tab strip
            for (int i = 0; i < 3 && app.current() == opened; i++) app.key(KeyEvent.KEYCODE_BACK);
            app.waitFor(MHomeActivity.class, 5000);
        }
        // the last entry follows its target (10, the account), which asks a guest to sign in first
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(app.describe(), app.current() instanceof MHomeActivity && app.texts().contains("Please sign in to use this feature."));
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedForInstall() {
        app.server.releaseVersion(20240417);
        home();
        assertTrue(app.describe(), app.texts().contains("Đã có phiên bản mới."));
        // the prompt starts on Cancel; OK is to its left (it asks for storage permission: the host allows it)
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 50 && app.outside.isEmpty(); i++) app.settle(100);
        Intent install = app.outside.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(4096, new java.io.File(install.getData().getPath()).length());
    }
}
