package com.talribex.sctv.tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.velrilio.activity.MContentListActivity;
import com.velrilio.activity.MFootballActivity;
import com.velrilio.activity.MHomeActivity;
import com.velrilio.activity.MMovieActivity;
import com.velrilio.activity.MTVShowMoreVodGrid;
import com.velrilio.activity.MVODListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import start.AppDriver;

/** The list screens the home menu opens: VOD rows and their show-more grid, a channel list with tabs, a league. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class CategoryTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch();
        app.waitFor(MHomeActivity.class, 20000);
        app.settle(1000);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Waits for the screen and lets it lay out and take the focus. */
    private void open(Class<?> screen) {
        app.waitFor(screen, 5000);
        app.settle(1000);
    }

    /** Moves along the home menu and opens entry n (0 is home itself). */
    private void openMenu(int n) {
        for (int i = 0; i < n; i++) app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void vodRowsShowMoreAndOpenAMovie() {
        openMenu(2);
        open(MVODListActivity.class);
        assertTrue(app.describe(), app.texts().containsAll(List.of("Phim lẻ", "Chuyến đi mùa hè", "Phim bộ", "Ngôi nhà chung")));
        // each row shows one of its films, then a card for the rest
        assertFalse(app.texts().contains("Đêm trắng"));
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        open(MTVShowMoreVodGrid.class);
        assertTrue(app.describe(), app.texts().containsAll(List.of("Phim lẻ", "Chuyến đi mùa hè", "Đêm trắng")));
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.waitFor(MMovieActivity.class, 5000);
        assertTrue(app.describe(), app.texts().contains("Chuyến đi mùa hè"));
    }

    @Test
    public void channelListBackGoesToTheTabsWhichLoadTheirPage() {
        openMenu(1);
        open(MContentListActivity.class);
        assertTrue(app.describe(), app.texts().containsAll(List.of("Tin tức", "Thể thao", "VTV1", "HTV7")));
        // Back from the list only moves to the tab strip
        app.key(KeyEvent.KEYCODE_BACK);
        assertTrue(app.current() instanceof MContentListActivity);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.settle(500);
        assertTrue(app.describe(), app.texts().contains("Sport 1") && !app.texts().contains("VTV1"));
    }

    @Test
    public void leagueShowsMatchesAndStandingsPerCompetition() {
        openMenu(4);
        open(MFootballActivity.class);
        // the running match is live; the V.League has a highlights tab (its node)
        assertTrue(app.describe(), app.texts().containsAll(List.of("V.League", "Thể Công", "LIVE", "2 - 1", "Nam Định", "Highlights")));
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        app.settle(800);
        // the cup has group tables and no highlights node
        assertTrue(app.describe(), app.texts().containsAll(List.of("Bảng A", "Hà Nội", "Thanh Hóa")));
        assertFalse(app.texts().contains("Highlights"));
    }
}
