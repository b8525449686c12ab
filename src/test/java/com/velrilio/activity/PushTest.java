/*
 * Runs the TV app under Robolectric against AppDriver's local API server and plays the phone's
 * side of a QR sign-in with plain HTTP posts from the test itself. It reuses LoginTest's openLogin
 * and until helpers, reads the six-digit code from the login screen, has a second device sign in
 * and accept that code, then waits for the TV to reach the account screen. It then has the server
 * push a refresh to the account and checks that the app fetched one new token.
 */
package com.velrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.api.TvHelper;
import start.AppDriver;

/**
 * Push and QR sign-in: the login screen's QR ticket makes the app connect its
 * socket.io channel; a phone signed in to the account accepts the ticket, the server pushes cmd 5 and
 * the TV signs in. Then the server's cmd 1 makes the app refresh its token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class PushTest {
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
    public void qrSignInByPushThenRefreshCommand() throws IOException {
        LoginTest.openLogin(app);
        // The code is shown as six digits with single spaces between them, such as "1 2 3 4 5 6";
        // the next line strips the spaces to get "123456".
        LoginTest.until(app, "QR code shown", () -> app.texts().stream().anyMatch(t -> t.matches("(\\d ){5}\\d")));
        String code = app.texts().stream().filter(t -> t.matches("(\\d ){5}\\d")).findFirst().get().replace(" ", "");

        // the phone: signs in, then accepts the code shown on the TV
        JsonObject phone = post(app, "/user/nt/api/v1/auth/login", null, "username=0901234567&input=123456&androidId=phone1");
        String phoneToken = phone.getAsJsonObject("data").get("accessToken").getAsString();
        // Status 0 is the server's acceptance; any other value fails here, before the TV is waited
        // for.
        assertEquals(0, post(app, "/user/t/api/v1/fast-login/accept", phoneToken, "flId=" + code).get("status").getAsInt());

        app.waitFor(MAccountActivity.class, 10000);
        assertTrue(app.texts().contains("Nguyen Van An"));
        // Kept so the refresh can be told apart from the sign-in token.
        String token = TvHelper.getAccessToken();

        // Polled until pushRefresh answers 1, so the push is retried while it answers anything
        // else.
        LoginTest.until(app, "account socket", () -> app.server.pushRefresh("u1001") == 1);
        // An empty token would mean signed out, so a refreshed token must be both new and
        // non-empty.
        LoginTest.until(app, "token refreshed " + app.server.stats(), () -> !TvHelper.getAccessToken().equals(token)
                && !TvHelper.getAccessToken().isEmpty());
        assertEquals(1, (int) app.server.stats().get("/user/nt/api/v1/auth/refresh-token"));
    }

    /**
     * Posts a form body with the raw token as Authorization when one is given; a non-2xx answer
     * makes getInputStream throw, which fails the test.
     */
    static JsonObject post(AppDriver app, String path, String token, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + app.server.getPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
