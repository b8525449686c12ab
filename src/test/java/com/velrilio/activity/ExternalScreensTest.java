package com.velrilio.activity;

import static android.view.KeyEvent.KEYCODE_BACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.AppDriver;

/** Job 11: the screens other apps start by intent: web page, link launcher, deep call, closing screen, calibration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class ExternalScreensTest {
    private AppDriver app;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void deepCallOpensItsContentOverHome() {
        String call = "{\"target\":{\"target\":11,\"id\":\"settings\",\"type\":7}}";
        // the call screen hands the content to home (a new task) and closes; home opens it: the settings menu
        app.start(new Intent(context, MDeepCallActivity.class).putExtra("callContent", call), -1);
        app.waitFor(MSettingActivity.class, 10000);
        assertTrue(app.describe(), app.texts().contains("Debug mode"));
    }

    @Test
    public void webPageLinkClosingAndCalibrationScreens() {
        String page = "http://127.0.0.1:" + app.server.getPort() + "/page/about";
        Activity web = app.start(new Intent(context, MPlatformWebView.class).putExtra("url", page), -1);
        assertEquals(page, shadowOf((WebView) web.findViewById(res.ViewIds.web_view)).getLastLoadedUrl());
        app.key(KEYCODE_BACK);
        assertTrue(web.isFinishing());

        // the link launcher hands the link to the system and stays open
        Activity link = app.start(new Intent(context, MInstallActivity.class).putExtra("url", "http://example.com/tv.apk"), -1);
        Intent view = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/tv.apk", view.getDataString());
        app.key(KEYCODE_BACK);
        assertTrue(app.current() == link && !link.isFinishing());

        assertTrue(app.start(new Intent(context, MStopActivity.class), -1) != null && app.current() == link);

        // 1 cm by 8 cm at the display's 160 dpi
        View calibration = app.start(new Intent(context, MTestActivity.class), -1).findViewById(res.ViewIds.calibrationView);
        assertEquals(62, calibration.getLayoutParams().width);
        assertEquals(503, calibration.getLayoutParams().height);
    }
}
