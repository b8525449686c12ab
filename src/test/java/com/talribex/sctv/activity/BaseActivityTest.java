/*
 * Checks the layers BaseActivity builds around a screen's layout, using a minimal subclass whose
 * layout is the launcher layout and whose onCreated does nothing. Views are found by the ViewIds
 * constants for the content, popup, loading and loading-icon layers. The loading test advances the
 * main looper's clock with idleFor, so the fifteen-second timeout and the icon's rotation happen
 * without real waiting.
 */
package com.talribex.sctv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.talribex.sctv.view.BaseView;
import com.velrilio.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.api.ViewIds;

/** The shared root: the screen's layout in the content layer, popups and the loading layer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class BaseActivityTest {
    public static class Screen extends BaseActivity {
        @Override
        public int layoutId() {
            return R.layout.activity_launcher;
        }

        @Override
        protected void onCreated() {
        }
    }

    @Test
    public void layoutGoesIntoTheContentLayerAndPopupsIntoTheirs() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        BaseView content = screen.findViewById(ViewIds.CONTENT_VIEW);
        // calibrationView sits three parents below the content layer, which shows the inflated
        // layout was placed inside it.
        assertSame(content, screen.findViewById(R.id.calibrationView).getParent().getParent().getParent());
        assertFalse(screen.isShowingPopup());

        BaseView popup = new BaseView(screen);
        screen.addPopup(popup);
        assertTrue(screen.isShowingPopup());
        assertSame(screen.findViewById(ViewIds.POPUP_VIEW), popup.getParent());
        // Adding the same popup a second time still leaves the popup layer with a single child.
        screen.addPopup(popup); // again: moved, not added twice
        assertEquals(1, ((BaseView) screen.findViewById(ViewIds.POPUP_VIEW)).getChildCount());
        screen.removePopup(popup);
        assertFalse(screen.isShowingPopup());
    }

    @Test
    public void loadingShowsSpinsAndHidesItselfAfterFifteenSeconds() {
        Screen screen = Robolectric.setupActivity(Screen.class);
        View loading = screen.findViewById(ViewIds.LOADING_VIEW);
        screen.showLoading(false);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The tag differs between the two calls: 1 after this one, 0 after the call with a zero
        // timeout.
        assertEquals(1, loading.getTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms the spin has turned the icon past 0 degrees.
        assertTrue(screen.findViewById(ViewIds.LOADING_ICON).getRotation() > 0);
        // Another 15 s passes the timeout of the one-argument call, so the view hides itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.GONE, loading.getVisibility());

        // With a timeout of 0 there is no automatic hide, so the view is still visible after 30 s.
        screen.showLoading(true, 0); // no timeout: stays until hidden
        assertEquals(0, loading.getTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, loading.getVisibility());
        screen.hideLoading();
        assertEquals(View.GONE, loading.getVisibility());
    }
}
