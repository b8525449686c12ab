/*
 * Wraps a single-line BaseEditText inside a focusable BaseView so that remote-control focus
 * decides when typing is possible. The inner field stays non-focusable until the wrapper gains
 * focus or gets a select key. At that point enableInput focuses the field and opens the soft
 * keyboard, and losing focus makes the field non-focusable again. While the field has focus,
 * select keys are consumed and forwarded to the current activity after a short delay, unless the
 * keyboard's done action fired within the last second. Text, hint, colour and size setters pass
 * straight through to the inner field.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talribex.sctv.tv.PopupKeyActivity;
import com.talribex.sctv.view.BaseEditText;
import com.talribex.sctv.view.BaseView;

import app.channel.ChannelPlayer;

import app.api.ScreenScaler;

import app.focus.FocusableView;

public class TVBaseEditText extends BaseView {
    /**
     * Created once in initView and never replaced; every setter and getter dereferences it.
     */
    private BaseEditText editText = null;
    /**
     * Wall-clock time of the last IME done action, read by the select-key runnable; 0 means none
     * has happened yet.
     */
    private long lastEditorActionTime = 0;

    public TVBaseEditText(Context context) {
        super(context);

        initView(null);
    }

    public TVBaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        setCanFocus(true);

        editText = new BaseEditText(getContext());
        addView(editText, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        editText.setBackground(null);
        // Starts non-focusable so the wrapper, not the field, takes part in focus navigation;
        // enableInput flips this.
        editText.setFocusable(false);
        editText.setLines(1);
        editText.setSingleLine(true);

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, final KeyEvent event) {
                // Both the down and up events of a select key are swallowed here, but only the
                // down event schedules forwarding, so the activity sees one press. The 100 ms
                // delay gives a done action from the same press time to update
                // lastEditorActionTime before the check runs.
                if (FocusableView.isSelectKey(event.getKeyCode())) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    ChannelPlayer.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // ignore the key if the IME done action was handled just before
                            if (System.currentTimeMillis() - lastEditorActionTime > 1000) {
                                ((PopupKeyActivity) ScreenScaler.currentActivity).onKeyDown(event.getKeyCode(), event);
                            }
                        }
                    }, 100);
                    return true;
                }
                return false;
            }
        });

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Recording the time here suppresses any select key that would be forwarded
                    // within the next 1000 ms.
                    lastEditorActionTime = System.currentTimeMillis();
                    InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onFocusLost() {
        disableInput();
        super.onFocusLost();
    }

    public void disableInput() {
        editText.setFocusable(false);
    }

    public void enableInput() {
        editText.setFocusable(true);
        editText.requestFocus();

        // Showing the keyboard is deferred by 200 ms so it runs after the focus request above; the
        // cursor is then placed after the last character of any existing text.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(editText, 0);
                editText.setSelection(editText.getText().length());
            }
        }, 200);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public boolean onFocusGained() {
        enableInput();
        return super.onFocusGained();
    }

    public void setHint(String text) {
        editText.setHint(text);
    }

    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setTextSize(float size) {
        // The size is taken as raw pixels, not scaled sp.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public boolean handleKeyCode(int keyCode) {
        // A select key on the focused wrapper re-enables input, which reopens the keyboard after a
        // done action hid it; other keys go to the base handling.
        if (focused && FocusableView.isSelectKey(keyCode)) {
            enableInput();
            return true;
        }

        return super.handleKeyCode(keyCode);
    }
}
