package com.velrilio.activity;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.api.TvHelper;
import app.channel.ChannelPlayer;
import start.AppDriver;

/** Job 6: the account screen from the settings' Account tab: profile, plans, devices, unbinding a plan, signing out, changing the password, confirming another device's sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class AccountTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 20000);
        app.signIn("0901234567", "123456");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void keys(int... codes) {
        for (int code : codes) app.key(code);
        app.settle(500);
    }

    private boolean shown(String text) {
        for (int i = 0; i < 50 && !app.texts().contains(text); i++) app.settle(100);
        return app.texts().contains(text);
    }

    /** The same account signs in on a phone too (a second device session on the server). */
    private void signInElsewhere() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + app.server.getPort() + "/user/nt/api/v1/auth/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("username=0901234567&input=123456&androidId=phone-2&deviceName=Phone".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** Home's account entry opens the settings' Account tab; OK there opens the account screen. */
    private void openAccount() {
        ChannelPlayer.openUserInfo("", "", null);
        app.waitForKeys(MSettingActivity.class, 5000);
        keys(KEYCODE_DPAD_CENTER);
        app.waitForKeys(MAccountActivity.class, 5000);
    }

    @Test
    public void profileDevicesUnbindAndSignOut() throws IOException {
        signInElsewhere();
        openAccount();
        assertTrue(app.describe(), shown("Nguyen Van An") && shown("u1001") && shown("Gói VIP") && shown("Hết hạn 2030-12-31"));

        // devices: this TV's own row offers no removal; the phone's row does
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(app.describe(), shown("Phone"));
        keys(KEYCODE_DPAD_CENTER);
        assertFalse(app.texts().contains("Remove device Phone from your account?"));
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(shown("Remove device Phone from your account?"));
        keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        app.settle(500);
        assertFalse(app.describe(), app.texts().contains("Phone"));

        // back on the buttons: left to the plan, unbind it after the confirmation
        keys(android.view.KeyEvent.KEYCODE_BACK, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertTrue(shown("Cancel auto renewal of Gói VIP ?"));
        keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertEquals("Auto renewal cancelled.", app.toast());
        for (int i = 0; i < 50 && app.texts().contains("Gói VIP"); i++) app.settle(100);
        assertFalse(app.describe(), app.texts().contains("Gói VIP")); // the open screen shows the plan gone

        // sign out is the last button; the app goes on as a guest
        keys(KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 6; i++) app.key(KEYCODE_DPAD_DOWN);
        keys(KEYCODE_DPAD_CENTER);
        keys(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        app.waitFor(MHomeActivity.class, 5000);
        app.settle(1000);
        assertEquals("", TvHelper.getPrefString("refreshtoken_tv", ""));
        assertTrue(app.server.stats().containsKey("/user/t/api/v1/auth/logout"));
    }

    /** Change password (the fifth button): the current password, then the new one; the server takes it and the app signs in again. */
    @Test
    public void changePasswordSignsInWithTheNewOne() throws IOException {
        openAccount();
        for (int i = 0; i < 4; i++) app.key(KEYCODE_DPAD_DOWN);
        keys(KEYCODE_DPAD_CENTER);
        assertTrue(app.describe(), shown("You will enter your current password, then a new one. Continue?"));
        LoginTest.confirmPopup(app);
        app.waitForKeys(MSplashActivity.class, 5000);
        app.text("123456");
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);   // the keypad's bottom row, then Save
        assertTrue(app.describe(), shown("Enter your new password"));
        app.text("999888");
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        app.waitFor(MHomeActivity.class, 5000);
        assertEquals("Đăng nhập thành công", app.toast());
        assertEquals(1, (int) app.server.stats().get("/user/t/api/v1/users/change-password"));
        String form = "username=0901234567&androidId=phone-2&input=";
        assertEquals(0, PushTest.post(app, "/user/nt/api/v1/auth/login", null, form + "999888").get("status").getAsInt());
        assertEquals(4010, PushTest.post(app, "/user/nt/api/v1/auth/login", null, form + "123456").get("status").getAsInt());
    }

    /** Sign in another device (the third button): this TV confirms a phone's sign-in by the 6-digit code the phone shows. */
    @Test
    public void signInCodeOfAnotherDeviceIsConfirmed() throws IOException {
        String guest = PushTest.post(app, "/user/nt/api/v1/auth/enter-guest", null, "androidId=phone-2&deviceName=Phone")
                .getAsJsonObject("data").get("accessToken").getAsString();
        String code = PushTest.post(app, "/user/t/api/v1/fast-login/create", guest, "")
                .getAsJsonObject("data").get("flId").getAsString();
        openAccount();
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        app.waitForKeys(MShareLoginActivity.class, 5000);

        // a code the server does not know is refused, and the screen stays
        app.text(code.equals("000000") ? "111111" : "000000");
        keys(KEYCODE_DPAD_CENTER);
        LoginTest.until(app, "wrong code told", () -> "Mã đăng nhập không tồn tại hoặc đã hết hạn".equals(app.toast()));
        assertTrue(app.current() instanceof MShareLoginActivity);

        keys(android.view.KeyEvent.KEYCODE_BACK);
        app.waitFor(MAccountActivity.class, 5000);
        keys(KEYCODE_DPAD_CENTER);
        app.waitForKeys(MShareLoginActivity.class, 5000);
        app.text(code);
        keys(KEYCODE_DPAD_CENTER);
        assertTrue(app.describe(), shown("Xác nhận đăng nhập trên thiết bị\nPhone"));
        LoginTest.confirmPopup(app);
        app.waitFor(MAccountActivity.class, 5000);
        assertEquals("Đã xác nhận đăng nhập cho Phone", app.toast());
    }
}
