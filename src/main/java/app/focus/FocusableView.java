package app.focus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Logical focus of the TV screens (Android's own focus is not used). A view is focused or not, has
 * four neighbour links and a FocusListener. The activity hands key codes to its content view and
 * popups through handleKey(int): a view without focus passes the key on to the child that holds
 * it, and the focused view moves focus along its links or clicks on the select key.
 *
 * The key hooks handleKey, handleKeyCode, onKeyPressed, onKeyPress, dispatchKey, handleKeyDown and
 * onKeyDown(int) run as one chain in that order, and so do the text hooks handleText, dispatchText,
 * onTextKey, onCharInput and onTextDown, so a subclass overrides any one of them and calls super.
 * Focus changes go through onFocusGained() and onFocusLost(), the other focus names lead there.
 *
 * A view that cannot take focus itself (a plain container, see setCanFocus) passes focus on to its
 * first child that can, and clears focus from its children when it loses focus.
 */
public class FocusableView extends RelativeLayout implements GestureDetector.OnGestureListener {

    public interface OnKeyDownListener {
        boolean onKeyDown(int keyCode);
    }

    /** This view holds the logical focus. */
    protected boolean focused = false;
    /** This view takes focus itself; a container that does not passes it to a child. */
    protected boolean focusable = false;
    /** The select key clicks this view. */
    protected boolean clickEnabled = false;
    /** Keys reach this view and its children. */
    protected boolean keysEnabled = true;

    private View leftFocus, rightFocus, topFocus, downFocus;
    private FocusListener focusListener;
    private OnKeyDownListener onKeyDownListener;
    private final GestureDetector gestureDetector;

    public FocusableView(Context context) {
        this(context, null);
    }

    public FocusableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
        // Clickable views would take Android's focus and eat the select key before the activity.
        setFocusable(false);
    }

    // ---- key codes ----

    public static boolean isUpKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP;
    }

    public static boolean isDownKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    }

    public static boolean isLeftKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
    }

    public static boolean isRightKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static boolean isUp(int keyCode) {
        return isUpKey(keyCode);
    }

    public static boolean isDown(int keyCode) {
        return isDownKey(keyCode);
    }

    public static boolean isLeft(int keyCode) {
        return isLeftKey(keyCode);
    }

    public static boolean isRight(int keyCode) {
        return isRightKey(keyCode);
    }

    /** OK on the remote: D-pad centre or Enter. */
    public static boolean isSelectKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    public static boolean isOkKey(int keyCode) {
        return isSelectKey(keyCode);
    }

    public static boolean isEnterKey(int keyCode) {
        return isSelectKey(keyCode);
    }

    public static boolean isBackKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE;
    }

    public static boolean isCancelKey(int keyCode) {
        return isBackKey(keyCode);
    }

    public static boolean isDirectionKey(int keyCode) {
        return isUpKey(keyCode) || isDownKey(keyCode) || isLeftKey(keyCode) || isRightKey(keyCode);
    }

    public static boolean isNavigationKey(int keyCode) {
        return isDirectionKey(keyCode);
    }

    public static boolean isVolumeKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
    }

    /** Next page or day: channel up, page down, media next. */
    public static boolean isNextKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT;
    }

    /** Previous page or day: channel down, page up, media previous. */
    public static boolean isPreviousKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_UP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    }

    /** The key counted for the hidden message log: the menu key. */
    public static boolean isSecretKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MENU;
    }

    /** The character a key event types (letter, digit, sign), "" for none. */
    public static String getKeyText(KeyEvent event) {
        if (event == null) return "";
        int c = event.getUnicodeChar();
        return c > 0 && !Character.isISOControl(c) ? String.valueOf((char) c) : "";
    }

    // ---- settings ----

    public void setCanFocus(boolean canFocus) {
        focusable = canFocus;
    }

    public void setClickEnable(boolean enable) {
        clickEnabled = enable;
    }

    public void enable() {
        keysEnabled = true;
    }

    public void disable() {
        keysEnabled = false;
    }

    public void setFocusViewListener(FocusListener listener) {
        focusListener = listener;
    }

    public FocusListener getFocusViewListener() {
        return focusListener;
    }

    public void setOnKeyDownListener(OnKeyDownListener listener) {
        onKeyDownListener = listener;
    }

    // ---- focus ----

    /**
     * Focuses this view and tells the listener. A view that cannot take focus itself passes it to
     * its first child that can; with no such child it takes it after all.
     * @return true (the view is focused)
     */
    public boolean onFocusGained() {
        FocusableView target = focusable ? this : focusTarget(this);
        if (target != null && target != this) return target.onFocusGained();
        focused = true;
        if (focusListener != null) focusListener.onFocusGained();
        return true;
    }

    /** Unfocuses this view and tells the listener; a view without focus clears its children's. */
    public void onFocusLost() {
        if (!focused) {
            clearFocus(this, null);
            return;
        }
        focused = false;
        if (focusListener != null) focusListener.onFocusLost();
    }

    public boolean focus() {
        return onFocusGained();
    }

    public boolean gainFocus() {
        return onFocusGained();
    }

    public boolean onGainFocus() {
        return onFocusGained();
    }

    public void focusView() {
        onFocusGained();
    }

    public void showFocus() {
        onFocusGained();
    }

    public void activate() {
        onFocusGained();
    }

    public void activateFocus() {
        onFocusGained();
    }

    public void unfocus() {
        onFocusLost();
    }

    public void loseFocus() {
        onFocusLost();
    }

    public void onLoseFocus() {
        onFocusLost();
    }

    public void unfocusView() {
        onFocusLost();
    }

    public void unFocusView() {
        onFocusLost();
    }

    public void deactivate() {
        onFocusLost();
    }

    /** Clears the focus of this view and of every focused view inside it, moving it nowhere. */
    public void resetFocus() {
        if (focused) onFocusLost();
        clearFocus(this, null);
    }

    public void reset() {
        resetFocus();
    }

    /**
     * Unfocuses whatever holds focus in this view's layer, then focuses this view. The screen and
     * each popup are layers of their own (children of a view tagged "focusLayers", see the activity
     * root layout), so a popup leaves the screen's focus in place for when it closes; a view in no
     * such layer shares one focus with the whole window.
     */
    public void takeFocus() {
        FocusableView target = focusTarget(this);
        if (target == null) target = this;
        if (target.focused) return;
        View root = layerOf(target);
        if (root instanceof FocusableView && root != target && ((FocusableView) root).focused)
            ((FocusableView) root).onFocusLost();
        if (root instanceof ViewGroup) clearFocus((ViewGroup) root, target);
        target.onFocusGained();
    }

    /**
     * Focuses the first shown view under this one that takes focus; false when there is none, or
     * when a view under this one already holds the focus while it waits hidden for its content.
     */
    public boolean focusFirstTarget() {
        FocusableView target = focusTarget(this);
        if (target == null || holdsFocus(this)) return false;
        target.takeFocus();
        return true;
    }

    private static boolean holdsFocus(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof FocusableView && ((FocusableView) child).focused) return true;
            if (child instanceof ViewGroup && holdsFocus((ViewGroup) child)) return true;
        }
        return false;
    }

    private static View layerOf(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if ("focusLayers".equals(((View) v.getParent()).getTag())) return v;
        }
        return view.getRootView();
    }

    /** Takes the focus again, e.g. once a form or button is ready for input. */
    public void refresh() {
        takeFocus();
    }

    /** Lays out and redraws this view. */
    public void refreshView() {
        requestLayout();
        invalidate();
    }

    /** Focused, or (for a container) holding the focused child. */
    public boolean isFocusActive() {
        return focused || focusedChild(this) != null;
    }

    public boolean hasViewFocus() {
        return isFocusActive();
    }

    public boolean isViewFocused() {
        return isFocusActive();
    }

    public boolean isFocusedView() {
        return isFocusActive();
    }

    public boolean isActive() {
        return isFocusActive();
    }

    public boolean isKeyEnabled() {
        return focused && keysEnabled;
    }

    /** Unfocuses every focused view under group, outer ones first, except keep. */
    private static void clearFocus(ViewGroup group, FocusableView keep) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof FocusableView && child != keep && ((FocusableView) child).focused)
                ((FocusableView) child).onFocusLost();
            if (child instanceof ViewGroup) clearFocus((ViewGroup) child, keep);
        }
    }

    /** view if it takes focus itself, else its first shown child that does, else null. */
    private static FocusableView focusTarget(View view) {
        if (view instanceof FocusableView && ((FocusableView) view).focusable) return (FocusableView) view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            FocusableView target = child.getVisibility() == VISIBLE ? focusTarget(child) : null;
            if (target != null) return target;
        }
        return null;
    }

    /** The nearest shown FocusableView inside group that is focused or holds the focused view. */
    private static FocusableView focusedChild(ViewGroup group) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) continue;
            if (child instanceof FocusableView) {
                FocusableView view = (FocusableView) child;
                if (view.focused || focusedChild(view) != null) return view;
            } else if (child instanceof ViewGroup) {
                FocusableView view = focusedChild((ViewGroup) child);
                if (view != null) return view;
            }
        }
        return null;
    }

    // ---- links (back = also link the other view back to this one) ----

    public void setLeftFocus(View view) {
        leftFocus = view;
    }

    public void setRightFocus(View view) {
        rightFocus = view;
    }

    public void setTopFocus(View view) {
        topFocus = view;
    }

    public void setDownFocus(View view) {
        downFocus = view;
    }

    public void setDownFocus(View view, boolean back) {
        linkDown(view, back);
    }

    public View getLeftFocus() {
        return leftFocus;
    }

    public View getRightFocus() {
        return rightFocus;
    }

    public View getTopFocus() {
        return topFocus;
    }

    public View getDownFocus() {
        return downFocus;
    }

    public void linkRight(View view, boolean back) {
        rightFocus = view;
        if (back && view instanceof FocusableView) ((FocusableView) view).leftFocus = this;
    }

    public void linkFocusLeft(View view, boolean back) {
        leftFocus = view;
        if (back && view instanceof FocusableView) ((FocusableView) view).rightFocus = this;
    }

    public void linkDown(View view, boolean back) {
        downFocus = view;
        if (back && view instanceof FocusableView) ((FocusableView) view).topFocus = this;
    }

    public void linkUp(View view, boolean back) {
        topFocus = view;
        if (back && view instanceof FocusableView) ((FocusableView) view).downFocus = this;
    }

    public void linkFocus(View view, boolean back) {
        linkRight(view, back);
    }

    public void setRightFocusView(View view, boolean back) {
        linkRight(view, back);
    }

    public void linkGrid(View view, boolean back) {
        linkDown(view, back);
    }

    public void linkGridAbove(View view, boolean back) {
        linkUp(view, back);
    }

    /** view comes next in a row or column: it is both right of and below this view. */
    public void setNextFocus(View view, boolean back) {
        linkRight(view, back);
        linkDown(view, back);
    }

    public void setNextFocusView(View view, boolean back) {
        setNextFocus(view, back);
    }

    // ---- keys ----

    public boolean handleKey(int keyCode) {
        return keysEnabled && handleKeyCode(keyCode);
    }

    public boolean handleKeyCode(int keyCode) {
        return onKeyPressed(keyCode);
    }

    public boolean onKeyPressed(int keyCode) {
        return onKeyPress(keyCode);
    }

    public boolean onKeyPress(int keyCode) {
        return dispatchKey(keyCode);
    }

    public boolean dispatchKey(int keyCode) {
        return handleKeyDown(keyCode);
    }

    public boolean handleKeyDown(int keyCode) {
        return onKeyDown(keyCode);
    }

    /**
     * End of the key chain: the OnKeyDownListener first; a view without focus passes the key to the
     * child holding it, and follows its own link when that child does not take the key; the focused
     * view moves focus to the shown neighbour in the key's direction, or clicks on select when
     * clicks are on.
     */
    public boolean onKeyDown(int keyCode) {
        if (onKeyDownListener != null && onKeyDownListener.onKeyDown(keyCode)) return true;
        if (!focused) {
            FocusableView child = focusedChild(this);
            if (child == null || child.handleKey(keyCode)) return child != null;
        }
        View next = isUpKey(keyCode) ? topFocus : isDownKey(keyCode) ? downFocus
                : isLeftKey(keyCode) ? leftFocus : isRightKey(keyCode) ? rightFocus : null;
        if (next != null) {
            FocusableView target = next.isShown() ? focusTarget(next) : null;
            if (target == null) return false;
            target.takeFocus();
            return true;
        }
        if (focused && isSelectKey(keyCode) && clickEnabled) {
            onConfirm(0, 0);
            return true;
        }
        return false;
    }

    public boolean handleText(String text) {
        return dispatchText(text);
    }

    public boolean dispatchText(String text) {
        return onTextKey(text);
    }

    public boolean onTextKey(String text) {
        return onCharInput(text);
    }

    public boolean onCharInput(String text) {
        return onTextDown(text);
    }

    /** End of the text chain: a view without focus passes the text to the child holding it. */
    public boolean onTextDown(String text) {
        FocusableView child = focused ? null : focusedChild(this);
        return child != null && child.handleText(text);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return focusable || clickEnabled || isClickable();
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onClickAt((int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /** A tap at (x, y) in this view; runs onTouchClick. */
    protected void onClickAt(int x, int y) {
        onTouchClick(x, y);
    }

    /** A tap: the view takes focus, then is clicked. */
    protected void onTouchClick(int x, int y) {
        handleClick();
        onConfirm(0, 0);
    }

    /** A click makes a view that takes focus the focused one. */
    protected void handleClick() {
        if (focusable) takeFocus();
    }

    /** Select on this view (key or tap); area and position name the part hit, 0 for the view itself. */
    protected void onConfirm(int area, int position) {
        performClick();
    }
}
