/*
 * Drives the launched app against the driver's server to check how a 401 on the category request
 * is handled. setUp waits for the home screen, so a token exists before the test runs. The test
 * reads the server's per-path hit counts before and after forcing tokens to expire, and collects
 * each callback's code in codes. settleUntil pumps the app in 100 ms steps until enough answers
 * arrive or five seconds pass, so a missing callback fails an assertion instead of hanging.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velrilio.activity.MHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.api.TvHelper;
import start.AppDriver;

/** AuthManager's rule: a 401 refreshes the token (as a guest: enter again), then the request is resent once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class AuthManagerTest {
    /**
     * These are the paths whose hit counts are compared; count gives 0 for a path the server has
     * not seen.
     */
    private static final String CATEGORIES = "/home/api/v1/getRecommendedCategory", GUEST = "/user/nt/api/v1/auth/enter-guest";
    private AppDriver app;
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 10000);
        app.settle(500);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndEachRequestResentOnce() {
        String old = TvHelper.getToken();
        // Counts are taken before the call, so the later assertions measure only what this one
        // request caused.
        int guests = count(GUEST), sent = count(CATEGORIES);
        app.server.expireAccessTokens();
        ApiRequests.listTopCategories(app.current(), (ok, code, info, json) -> codes.add(code));
        settleUntil(1);
        assertEquals(List.of(200), codes);
        assertTrue(count(GUEST) > guests);                 // the guest entered again
        assertEquals(sent + 2, count(CATEGORIES));         // sent, refused, resent
        assertNotEquals(old, TvHelper.getToken());

        // a token that is already expired when issued: the resend's 401 reaches the caller, no loop
        app.server.setTokenSeconds(0, 0, 3600);
        // This expires tokens again after changing the issued lifetime, so the refreshed token is
        // refused as well.
        app.server.expireAccessTokens();
        codes.clear();
        ApiRequests.listTopCategories(app.current(), (ok, code, info, json) -> codes.add(code));
        settleUntil(1);
        // The extra settling after the answer gives any further retry time to show up in the
        // count.
        app.settle(500);
        assertEquals(List.of(401), codes);
        // Only two more hits: the request is refused, the resend is refused again, and there is no
        // third try, so sent+2 grows to sent+4.
        assertEquals(sent + 4, count(CATEGORIES));
    }

    private void settleUntil(int answers) {
        long end = System.currentTimeMillis() + 5000;
        while (codes.size() < answers && System.currentTimeMillis() < end) app.settle(100);
    }

    private int count(String path) {
        return app.server.stats().getOrDefault(path, 0);
    }
}
