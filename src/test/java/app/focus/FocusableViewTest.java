/*
 * Builds a small tree of FocusableViews in a plain Robolectric activity and checks the logical
 * focus model through keys sent to the root. Each item's listener appends '+' or '-' and its
 * one-letter name to events, so a test can assert the exact order of gains and losses. setUp links
 * left and right both ways and left to below one way. It also adds a GONE child to show that an
 * invisible target blocks a move.
 */
package app.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The logical focus model: links, keys, clicks and who holds the focus. */
@RunWith(RobolectricTestRunner.class)
public class FocusableViewTest {
    private FocusableView root, left, right, below, hidden;
    private final StringBuilder events = new StringBuilder();

    /**
     * Creates a focusable child of root with a logging listener; root must already exist, because
     * its context is used.
     */
    private FocusableView item(String name) {
        FocusableView v = new FocusableView(root.getContext());
        v.setCanFocus(true);
        v.setFocusViewListener(new FocusListener() {
            @Override
            public void onFocusGained() {
                events.append('+').append(name);
            }

            @Override
            public void onFocusLost() {
                events.append('-').append(name);
            }
        });
        root.addView(v);
        return v;
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        root = new FocusableView(activity);
        activity.setContentView(root);
        left = item("L");
        right = item("R");
        below = item("B");
        hidden = item("H");
        // hidden stays a child of root but GONE, so it can be set as a link target that must be
        // refused.
        hidden.setVisibility(View.GONE);
        // Passing true also links right back to left, which is what makes DPAD_LEFT work later.
        left.linkRight(right, true);
        // Passing false gives below no link up to left.
        left.linkDown(below, false);
    }

    @Test
    public void keysMoveFocusAlongLinksFromTheFocusedChild() {
        left.takeFocus();
        assertTrue(root.handleKey(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(right.isFocusActive());
        assertFalse(left.isFocusActive());
        // the reverse link was set with back=true
        assertTrue(root.handleKey(KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(left.isFocusActive());
        assertTrue(root.handleKey(KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(below.isFocusActive());
        // linkDown without back: no way up, the key is not consumed
        assertFalse(root.handleKey(KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(below.isFocusActive());
        // Each move logs the loss before the gain, for example -L then +R for the first right
        // press.
        assertEquals("+L-L+R-R+L-L+B", events.toString());
    }

    @Test
    public void hiddenNeighbourAndDisabledKeysStopTheMove() {
        left.setDownFocus(hidden);
        left.takeFocus();
        // The down link now points at a GONE view, so the key is not consumed and left keeps
        // focus.
        assertFalse(root.handleKey(KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(left.isFocusActive());
        // disable on the root stops key handling for the whole tree, even along the valid right
        // link.
        root.disable();
        assertFalse(root.handleKey(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(left.isFocusActive());
    }

    @Test
    public void selectClicksOnlyWhenClicksAreOn() {
        int[] clicks = {0};
        right.setOnClickListener(v -> clicks[0]++);
        right.takeFocus();
        // With clicks off, centre is not consumed and the click listener is not called.
        assertFalse(root.handleKey(KeyEvent.KEYCODE_DPAD_CENTER));
        right.setClickEnable(true);
        assertTrue(root.handleKey(KeyEvent.KEYCODE_DPAD_CENTER));
        // ENTER clicks just as DPAD_CENTER does, which gives two clicks in all.
        assertTrue(root.handleKey(KeyEvent.KEYCODE_ENTER));
        assertEquals(2, clicks[0]);
    }

    @Test
    public void takeFocusTakesItFromTheViewThatHadItAnywhereInTheWindow() {
        FocusableView group = new FocusableView(root.getContext());
        root.addView(group);
        FocusableView inner = new FocusableView(root.getContext());
        inner.setCanFocus(true);
        group.addView(inner);
        inner.takeFocus();
        // A container counts as focus-active while a view inside it holds focus.
        assertTrue(group.isFocusActive());
        // below is in another branch of root, yet taking focus there clears both inner and group.
        below.takeFocus();
        assertFalse(inner.isFocusActive());
        assertFalse(group.isFocusActive());
        // a container that cannot take focus hands it to its first child that can
        group.takeFocus();
        assertTrue(inner.isFocusActive());
        assertFalse(below.isFocusActive());
        // a container follows its own link when its focused child does not take the key
        group.setTopFocus(below);
        // inner has no up link, so group's own top link to below takes the key.
        assertTrue(root.handleKey(KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(below.isFocusActive());
    }
}
