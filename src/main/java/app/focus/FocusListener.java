package app.focus;

/**
 * Callbacks of a FocusableView's logical focus. Each group runs as a chain, so an override of any
 * one name is reached when the view calls onFocusGained() or onFocusLost().
 */
public abstract class FocusListener {
    public void onFocusGained() {
        onFocus();
    }

    public void onFocus() {
        onFocused();
    }

    public void onFocused() {
        onFocusEnter();
    }

    public void onFocusEnter() {
    }

    public void onFocusLost() {
        onUnfocus();
    }

    public void onUnfocus() {
        onUnFocus();
    }

    public void onUnFocus() {
        onUnfocused();
    }

    public void onUnfocused() {
        onBlur();
    }

    public void onBlur() {
        onFocusExit();
    }

    public void onFocusExit() {
    }
}
