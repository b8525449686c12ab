/*
 * Checks ChannelCache's time-based reuse against the driver's server. setUp resets the cache after
 * launch, so each test starts empty whatever the app loaded while starting. The tests age entries
 * by writing lastFetchTime and a TimedEntry's timestamp through reflection instead of waiting.
 * Fetches are measured by the server's hit count on the channel list path.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrilio.activity.MHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import start.AppDriver;

/** ChannelCache's rules: the channel list is fetched once per five minutes; a bought package counts for ten; a programme with no source says so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class ChannelCacheTest {
    private static final String LIST = "/live-channel/api/v2/channels";
    private AppDriver app;
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 10000);
        // Both resets are needed: resetInstance for the singleton, and clearTimedEntries for the
        // static package entries that outlive any instance.
        ChannelCache.resetInstance();
        ChannelCache.clearTimedEntries();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void channelListIsKeptFiveMinutes() throws Exception {
        ChannelCache cache = ChannelCache.getInstance();
        int fetched = count();
        cache.loadChannels(app.current(), (ok, code, info, json) -> codes.add(code));
        // This second call is made before the first answers; the count of fetched+1 after settling
        // shows it shared that one fetch.
        cache.loadChannels(app.current(), (ok, code, info, json) -> codes.add(code));   // while the first is on its way
        settleUntil(2);
        assertEquals(fetched + 1, count());
        // The third call is answered from the cache: its code lands in codes without settling, and
        // no new hit is counted.
        cache.loadChannels(app.current(), (ok, code, info, json) -> codes.add(code));
        assertEquals(List.of(200, 200, 200), codes);
        assertEquals(fetched + 1, count());
        assertTrue(cache.getGroups().size() > 0);

        Field last = ChannelCache.class.getDeclaredField("lastFetchTime");
        last.setAccessible(true);
        // Moving the time back 5 min 1 s puts the list just past its five-minute lifetime, so the
        // next load fetches again.
        last.set(cache, System.currentTimeMillis() - 5 * 60 * 1000 - 1000);   // five minutes on
        cache.loadChannels(app.current(), (ok, code, info, json) -> codes.add(code));
        settleUntil(4);
        assertEquals(fetched + 2, count());
    }

    @Test
    public void programmeWithoutSourceModesSaysSoInsteadOfCrashing() {
        // The runnable gets a null first argument and a reply whose sourceModes array is empty;
        // the toast must then show the sourceNotFound string.
        new PendingSourceRunnable(null, new app.api.JsonObject("{\"sourceVersion\":\"v2\",\"data\":{\"sourceModes\":[]}}")).run();
        app.settle(300);
        assertEquals(app.current().getString(com.velrilio.activity.R.string.sourceNotFound), app.toast());
    }

    @Test
    public void boughtPackageCountsForTenMinutes() throws Exception {
        ChannelCache.addTimedEntry("vip", 10 * 60 * 1000);
        assertTrue(ChannelCache.isPackageOwned("vip"));
        assertFalse(ChannelCache.isPackageOwned("sport"));

        Field entries = ChannelCache.class.getDeclaredField("timedEntries");
        entries.setAccessible(true);
        // timedEntries is a static Vector, and index 0 is the vip entry, the only one after
        // clearTimedEntries.
        Object entry = ((Vector<?>) entries.get(null)).get(0);
        Field at = ChannelCache.TimedEntry.class.getDeclaredField("timestamp");
        at.setAccessible(true);
        // Moving the timestamp back 10 min 1 s exceeds the ten minutes given to addTimedEntry, so
        // vip no longer counts as owned.
        at.set(entry, System.currentTimeMillis() - 10 * 60 * 1000 - 1000);    // ten minutes on
        assertFalse(ChannelCache.isPackageOwned("vip"));
    }

    private void settleUntil(int answers) {
        long end = System.currentTimeMillis() + 5000;
        while (codes.size() < answers && System.currentTimeMillis() < end) app.settle(100);
    }

    private int count() {
        return app.server.stats().getOrDefault(LIST, 0);
    }
}
