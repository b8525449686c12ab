package com.velrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.talribex.sctv.tv.popup.PopupBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.api.JsonObject;
import app.api.TvHelper;
import app.res.StringIds;
import start.AppDriver;

/**
 * Sign-in: a guest on home opens the account entry, which asks for sign-in and opens the
 * login screen (MSplashActivity with quickLogin) on its QR panel; phone and password, or OTP on a new
 * device, sign in; the account screen signs out again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class LoginTest {
    static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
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
    public void guestSignsInWithPasswordAndSignsOut() {
        openLogin(app);
        enterPhone("0901234567");
        typeAndLeaveKeypad("123456");
        app.key(OK);
        app.waitFor(MAccountActivity.class, 5000);
        app.settle(600);
        assertTrue(app.texts().contains("Nguyen Van An"));

        for (int i = 0; i < 6; i++) app.key(DOWN);
        app.key(OK);
        confirmPopup(app);
        app.waitFor(MHomeActivity.class, 5000);
        assertEquals("", TvHelper.getAccessToken());
        assertEquals(1, (int) app.server.stats().get("/user/t/api/v1/auth/logout"));
    }

    @Test
    public void emptyPhoneAndWrongPasswordAreRefused() {
        openLogin(app);
        app.key(OK);                       // phone number panel
        app.key(DOWN);
        app.key(DOWN);
        app.key(OK);                       // continue with no number
        assertEquals(TvHelper.getStringRes(StringIds.username_empty), toast());
        assertEquals(0, app.server.stats().getOrDefault("/user/t/api/v1/users/check-exist", 0).intValue());

        app.key(KeyEvent.KEYCODE_DPAD_UP);
        enterPhoneDigits("0901234567");
        typeAndLeaveKeypad("111111");
        app.key(OK);
        until(app, "wrong password told", () -> "Mật khẩu không đúng".equals(toast()));
        assertTrue(app.current() instanceof MSplashActivity);
        assertEquals("", TvHelper.getAccessToken());
    }

    /** A device the account has not used needs an OTP after the password; a wrong code signs nobody in. */
    @Test
    public void newDeviceSignsInWithOtp() {
        openLogin(app);
        enterPhone("0907654321");
        typeAndLeaveKeypad("654321");
        app.key(OK);
        until(app, "OTP sent", () -> app.server.lastOtp("0907654321") != null && app.texts().contains("Confirm"));
        String otp = app.server.lastOtp("0907654321");
        String wrong = otp.substring(0, 3) + (otp.charAt(3) == '9' ? '0' : (char) (otp.charAt(3) + 1));
        app.text(wrong);
        app.key(OK);                       // four digits moved the focus to Confirm
        until(app, "wrong OTP told", () -> "Mã OTP không đúng".equals(toast()));
        assertEquals("", TvHelper.getAccessToken());

        app.key(KeyEvent.KEYCODE_BACK);    // back to the phone number (still typed), send it again
        leaveKeypad(wrong);
        app.key(OK);
        until(app, "password asked", () -> app.texts().contains("Forgot password"));
        typeAndLeaveKeypad("654321");
        app.key(OK);
        until(app, "new OTP sent", () -> !otp.equals(app.server.lastOtp("0907654321")) && app.texts().contains("Confirm"));
        app.text(app.server.lastOtp("0907654321"));
        app.key(OK);
        app.waitFor(MAccountActivity.class, 5000);
        assertTrue(app.texts().contains("Tran Thi Binh"));
    }

    /** Home as a guest, then the home account entry (target 10), which asks for sign-in: the login screen. */
    static void openLogin(AppDriver app) {
        app.launch();
        app.waitFor(MHomeActivity.class, 10000);
        assertEquals("", TvHelper.getAccessToken());
        PopupBannerView.handleTarget(new JsonObject("{\"target\":10}"));
        confirmPopup(app);
        app.waitFor(MSplashActivity.class, 5000);
        app.settle(500);
    }

    /** Confirms the two-button popup: it opens on Cancel and swallows keys for its first 500 ms. */
    static void confirmPopup(AppDriver app) {
        app.settle(600);
        app.key(LEFT);
        app.key(OK);
    }

    /** QR panel -> phone panel -> number -> continue. */
    private void enterPhone(String phone) {
        app.key(OK);
        enterPhoneDigits(phone);
    }

    private void enterPhoneDigits(String phone) {
        typeAndLeaveKeypad(phone);
        app.key(OK);
        app.settle(500);
    }

    /** Types digits on the focused keypad, then moves down to the button under it (a row more when the last key is on the top row). */
    private void typeAndLeaveKeypad(String digits) {
        app.text(digits);
        leaveKeypad(digits);
    }

    /** The keypad keeps the last typed key selected: digits 0-5 are on its top row. */
    private void leaveKeypad(String typed) {
        if (typed.charAt(typed.length() - 1) <= '5') app.key(DOWN);
        app.key(DOWN);
    }

    static void until(AppDriver app, String what, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) app.settle(100);
        assertTrue(what + ": " + app.describe(), done.getAsBoolean());
    }

    private static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(res.ViewIds.toastText)).getText().toString();
    }
}
