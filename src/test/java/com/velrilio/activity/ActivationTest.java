/*
 * Runs the app as a launcher build and checks the activation gate that the server's status for the
 * MAC controls. Each test writes the launcher config before the driver exists, sets the status,
 * and only then launches. tearDown removes the file and clears the cached config. One test enters
 * a phone number and the server's OTP through the on-screen keypad. The other checks that a
 * disabled device stays on the blocked notice.
 */
package com.velrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.api.AppConfig;
import app.api.TvHelper;
import bc.StringIds;
import start.AppDriver;

/**
 * Activation, in a launcher build: the build config (/META-INF/app.properties) says
 * "isLauncher": "1", as a launcher build's does; here the test puts that file on the class path.
 * The server's status for the device's MAC decides: 1 = activation form, 3 = disabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class ActivationTest {
    /**
     * The same constant sets the server's status and builds the expected notice text, so the two
     * stay in step.
     */
    private static final String MAC = "00:00:00:00:00:00";
    private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    /**
     * Under target/test-classes the file sits on the test class path as /META-INF/app.properties;
     * its content is JSON despite the extension.
     */
    private final File buildConfig = new File("target/test-classes/META-INF/app.properties");
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        buildConfig.getParentFile().mkdirs();
        Files.write(buildConfig.toPath(), "{\"isLauncher\": \"1\"}".getBytes(StandardCharsets.UTF_8));
        // The driver is made but not launched, so each test can set the server's activation status
        // before the app starts.
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
        buildConfig.delete();
        // the build config is read once and kept: forget it, so later tests read their own
        Field config = AppConfig.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    @Test
    public void launcherActivatesDeviceByOtp() {
        app.server.setActivation(MAC, 1);
        app.launch();
        app.waitFor(MActivateActivity.class, 10000);
        LoginTest.until(app, "activation form", () -> app.texts().contains("Activate"));
        app.settle(500);
        app.key(OK);                                   // Activate
        app.text("0907654321");
        app.key(DOWN);
        app.key(DOWN);                                 // "1" is on the keypad's top row
        app.key(OK);                                   // Send code
        // The OTP is read from the server only once it exists and the form has moved past its Send
        // code step.
        LoginTest.until(app, "code sent and asked for", () -> app.server.lastOtp("0907654321") != null && !app.texts().contains("Send code"));
        String otp = app.server.lastOtp("0907654321");

        // Three digits are typed and focus stays on the last one's key, so that digit decides the
        // way to Confirm.
        app.text(otp.substring(0, 3));                 // one digit short
        leaveKeypad(otp.charAt(2));
        app.key(OK);
        LoginTest.until(app, "short code refused", () -> ShadowToast.getLatestToast() != null);
        assertEquals(TvHelper.getStringRes(com.talribex.sctv.tv.AppResources.StringIds.invalidOtp),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(res.ViewIds.toastText)).getText().toString());
        // The short code is refused in the app itself, and verifyActive is never called.
        assertEquals(0, app.server.stats().getOrDefault("/app-server/launcher/verifyActive", 0).intValue());

        app.key(KeyEvent.KEYCODE_DPAD_UP);
        app.text(otp.substring(3));
        leaveKeypad(otp.charAt(3));
        app.key(OK);
        LoginTest.until(app, "activated and home", () -> app.current() instanceof MHomeActivity
                && app.texts().contains("Kích hoạt thiết bị thành công"));
        // A successful activation leaves an access token stored.
        assertFalse(TvHelper.getAccessToken().isEmpty());
    }

    @Test
    public void disabledDeviceGetsMaintenanceAndNoHome() {
        app.server.setActivation(MAC, 3);
        app.launch();
        // The expected notice is the blocked string, a line break, then the MAC in parentheses.
        String blocked = TvHelper.getStringRes(StringIds.deviceBlocked) + "\n(" + MAC + ")";
        LoginTest.until(app, "maintenance shown", () -> app.texts().contains(blocked));
        // A popup that just appeared ignores keys for a moment, so waiting makes the BACK below a
        // real attempt to close it.
        app.settle(600);
        app.key(KeyEvent.KEYCODE_BACK);                // the notice cannot be closed
        assertTrue(app.texts().contains(blocked));
        assertTrue(app.current() instanceof MSplashActivity);
        // The blocked device gets no session: neither a guest sign-in nor a token refresh reaches
        // the server.
        assertEquals(0, app.server.stats().getOrDefault("/user/nt/api/v1/auth/enter-guest", 0).intValue());
        assertEquals(0, app.server.stats().getOrDefault("/user/nt/api/v1/auth/refresh-token", 0).intValue());
    }

    /**
     * Moves focus from the key of digit last to Confirm. For '3' DOWN is pressed twice, for '7'
     * once, and for '5' twice and then LEFT.
     */
    private void leaveKeypad(char last) {
        if (last <= '5') app.key(DOWN);
        app.key(DOWN);
        if (last == '5') app.key(KeyEvent.KEYCODE_DPAD_LEFT); // the 5 key's column leads to Back; Confirm is left of it
    }
}
