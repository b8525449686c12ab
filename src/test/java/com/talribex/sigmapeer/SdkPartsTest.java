package com.talribex.sigmapeer;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrilio.activity.MHomeActivity;
import com.velrilio.activity.MNewPaymentActivity;
import com.velrilio.activity.MSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.channel.ChannelPlayer;
import app.channel.DrmSupport;
import start.AppDriver;

/** The SDK parts the app starts: the peer proxy, the HDCP level behind plan requirements, the DRM probe. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class SdkPartsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 20000);
    }

    @After
    public void tearDown() {
        System.clearProperty("tvapp.hdcpLevel");
        app.stop();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setReadTimeout(5000);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) in.transferTo(out);
            return c.getResponseCode() + " " + out;
        }
    }

    /** The screens start the proxy; a stream link goes through it, and a source that fails is answered 504. */
    @Test
    public void proxyServesAStreamThroughItself() throws IOException {
        String source = "http://127.0.0.1:" + app.server.getPort() + "/hls/live-vtv1/index.m3u8";
        String link = SigmaPeerSDK.newLink(source);
        assertTrue(link, link.startsWith("http://127.0.0.1:" + ProxyServer.getInstance().getPort() + "/"));
        String direct = get(source);
        assertTrue(direct, direct.startsWith("200 #EXTM3U"));
        assertEquals(direct, get(link));
        assertTrue(get(link.substring(0, link.indexOf(":http:/") + 7) + "127.0.0.1:" + app.server.getPort() + "/nodot").startsWith("504 "));
    }

    /** The app's start records each DRM scheme the host supports; an unknown one is not supported. */
    @Test
    public void startRecordsTheSupportedDrm() {
        for (int i = 0; i < 30 && !DrmSupport.isSupportCached("multidrm"); i++) app.settle(100);
        assertTrue(DrmSupport.isSupportCached("sigma") && DrmSupport.isSupportCached("drmtoday") && DrmSupport.isSupportCached("multidrm"));
        assertFalse(DrmSupport.isSupportCached("playready"));
    }

    private void payForVip() {
        app.key(KEYCODE_DPAD_CENTER); // the settings' Payment tab
        app.waitFor(MNewPaymentActivity.class, 5000);
        app.settle(1500);
        for (int i = 0; i < 3; i++) app.key(KEYCODE_DPAD_CENTER); // the VIP plan, its first duration, the first method
        app.settle(700);
    }

    /** The VIP plan needs HDCP 2.2: the display's level (the device stand-in's setting) decides whether it can be bought. */
    @Test
    public void planRequirementFollowsTheHdcpLevel() {
        app.signIn("0901234567", "123456");
        System.setProperty("tvapp.hdcpLevel", "1.4");
        ChannelPlayer.openUserInfo("", "", null);
        app.waitForKeys(MSettingActivity.class, 5000);
        app.key(KEYCODE_DPAD_RIGHT);
        payForVip();
        assertTrue(app.describe(), app.texts().contains("This device does not meet the HDCP requirement."));
        assertTrue(app.server.orders().isEmpty());

        app.key(KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 5 && !(app.current() instanceof MSettingActivity); i++) app.key(KEYCODE_BACK);
        System.setProperty("tvapp.hdcpLevel", "2.2");
        payForVip();
        for (int i = 0; i < 30 && app.server.orders().isEmpty(); i++) app.settle(100);
        assertTrue(app.server.orders().toString(), app.server.orders().size() == 1 && app.server.orders().get(0).contains(" vip:1M "));
    }
}
