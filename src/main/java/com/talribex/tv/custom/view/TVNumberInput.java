/*
 * A two-row on-screen numeric keypad for remote-control use. Twelve keys are built in a fixed
 * order: digits 0–4 and delete on top, 5–9 and clear below, with an optional extra key on the
 * right, and each key's tag holds its numeric code as a string. D-pad keys move a highlighted
 * index through the keys list, and OK or a touch calls selectKey, while typed text is matched
 * against the tags. selectKey reports every press to the NumberInputListener. When a target
 * TextView is set through setTarget, applyKey edits its text: digits append, -2000 removes the
 * last character, and -1000 empties it and fires the clear listener.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.launcher.ButtonDrawables;

import res.DrawableIds;
import res.StringIds;

import com.talribex.sctv.view.BaseImageView;
import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.focus.FocusableView;

public class TVNumberInput extends BaseView {
    private TextView display;
    /**
     * Keys in creation order, where a key's index is its grid slot: 0–5 are the top row, 6–11 the
     * bottom row, and 12 is the extra key once showExtraKey has run.
     */
    private Vector<View> keys = new Vector<View>();
    /**
     * Index into keys of the highlighted key; moveSelection and focusKey keep its background and
     * scale in step with this value.
     */
    private int selectedIndex = 0;
    private OnClickListener clearListener = null;
    private NumberInputListener listener;
    private BaseView keypad;
    private EditText input = null;
    private View extraKey = null;

    public static abstract class NumberInputListener {
        public abstract void onNumberKey(int key);

        public void onExtraKey(){}
    }
    public TVNumberInput(Context context, AttributeSet attributes) {
        super(context, attributes);
        applyScaledPadding();
    }

    public TVNumberInput(Context context) {
        super(context);
        applyScaledPadding();
    }

    private void applyScaledPadding(){
        focusable = true;
        addView(keypad = new BaseView(getContext()), ScreenScaler.scaleSize(600), ScreenScaler.scaleSize(200));

        // The order matters because addKey places each key by the current list size, so the sixth
        // call (delete, -2000) ends the top row and the twelfth (clear, -1000) ends the bottom
        // row.
        addKey(0);addKey(1);addKey(2);addKey(3);addKey(4);
        addKey(-2000);addKey(5);addKey(6);addKey(7);addKey(8);
        addKey(9);addKey(-1000);
    }

    /**
     * Builds one key for a code: values from -1000 up become text keys (the digit itself, or the
     * clear label for -1000), and -2000 becomes the delete icon; only these codes are passed in.
     */
    private void addKey(final int number) {
        View key = null;

        if (number >= -1000) {
            BaseTextView tv = new BaseTextView(getContext());
            key = tv;
            tv.setText(number >= 0 ? (number + "") : TvHelper.getStringRes(StringIds.clearLabel));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(35));
            tv.setTextColor(0xFFFFFFFF);
            tv.setFont(2);
        }
        else if (number == -2000) {
            BaseImageView iv = new BaseImageView(getContext());
            key = iv;
            iv.setImageResource(DrawableIds.deleteKeyIcon);
            iv.setPadding(ScreenScaler.scaleSize(20), ScreenScaler.scaleSize(30), ScreenScaler.scaleSize(20), ScreenScaler.scaleSize(30));
        }

        key.setBackgroundResource(DrawableIds.keyBackground);
        keypad.addView(key, ScreenScaler.scaleSize(90), ScreenScaler.scaleSize(90));
        // Six keys per row at a 100-unit pitch with 90-unit keys: the eighth key (list size 7)
        // gets x = 5 + 1 × 100 and y = 105, the second slot of the bottom row.
        key.setX(ScreenScaler.scaleSize(5) + this.keys.size() % 6 * ScreenScaler.scaleSize(100));
        key.setY( ScreenScaler.scaleSize(this.keys.size() > 5 ? 105 : 5));
        this.keys.add(key);
        // The tag string is the key's identity everywhere else, since selectKey parses it back to
        // an int and dispatchText compares typed text against it.
        key.setTag(number + "");
        key.setClickable(true);
        // A touch highlights the tapped key, presses it with the bounce animation and then takes
        // focus, so later D-pad keys continue from it.
        key.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { focusKey(view);selectKey(view, true);takeFocus();} });
    }

    private void selectKey(View key, boolean animation) {
        // The extra key is about twice as tall as the others, so it is enlarged less (1.05 instead
        // of 1.1).
        float scale = key.getTag().equals("-3000") ? 1.05f : 1.1f;

        // An animated press snaps to normal size at once and grows back to the highlight scale
        // after 100 ms.
        if (animation) {
            TvHelper.scaleView(key, 100, 1f);
            final float targetScale = scale;
            final View targetKey = key;

            postDelayed(new Runnable() {
                public void run() {
                    TvHelper.scaleView(targetKey, 100, targetScale);
                }
            }, 100);
        }
        else {
            key.setScaleX(scale);
            key.setScaleY(scale);
        }

        // The listener sees every code, including the negative ones for delete, clear and the
        // extra key, before the special handling below.
        if (listener != null) {
            listener.onNumberKey(Integer.parseInt((String) key.getTag()));
        }

        int number = Integer.parseInt((String) key.getTag());

        if (number == -3000 && listener != null) {
            listener.onExtraKey();
        }

        // Without a target the clear listener is called here; with one, applyKey calls it after
        // emptying the text, so each clear press fires it once either way.
        if (number == -1000 && clearListener != null && display == null) {
            clearListener.onClick(null);
        }

        if (display != null) {
            applyKey(number);
        }
    }

    /**
     * Restores the previous key's background and scale before highlighting the new one, so -1
     * lands on the last key and keys.size() lands on 0.
     */
    private void moveSelection(int index, boolean animation) {
        // Wrap around at both ends of the key list
        index = index < 0 ? this.keys.size() - 1 : index;
        index = index >= this.keys.size() ? 0 : index;

        this.keys.get(this.selectedIndex).setBackgroundResource(DrawableIds.keyBackground);
        this.keys.get(index).setBackground(ButtonDrawables.tinyGradient());
        float scale = keys.get(index).getTag().equals("-3000") ? 1.05f : 1.1f;


        if (animation) {
            TvHelper.scaleView(this.keys.get(this.selectedIndex), 200, 1f);
            TvHelper.scaleView(this.keys.get(index), 200, scale);
        }
        else {
            this.keys.get(this.selectedIndex).setScaleX(1);
            this.keys.get(this.selectedIndex).setScaleY(1);
            this.keys.get(index).setScaleX(scale);
            this.keys.get(index).setScaleY(scale);
        }

        this.selectedIndex = index;
    }
    /**
     * Highlights a touched key found by its position in keys; unlike moveSelection it always
     * animates and always uses the 1.1 scale.
     */
    private void focusKey(View key) {
        int index = this.keys.indexOf(key);
        index = index < 0 ? this.keys.size() - 1 : index;
        index = index >= this.keys.size() ? 0 : index;

        this.keys.get(this.selectedIndex).setBackgroundResource(DrawableIds.keyBackground);
        TvHelper.scaleView(this.keys.get(this.selectedIndex), 200, 1f);
        this.keys.get(index).setBackground(ButtonDrawables.tinyGradient());
        TvHelper.scaleView(this.keys.get(index), 200, 1.1f);
        this.selectedIndex = index;
    }
    /**
     * Codes other than digits, -2000 and -1000, such as the extra key's -3000, leave the target
     * text unchanged.
     */
    private void applyKey(int key) {
        if (key >= 0) {
            // Add digit
            this.display.setText(this.display.getText().toString() + key);
        }
        else if (key == -2000) {
            // Remove digit
            String text = this.display.getText().toString();

            if (text.length() > 0) {
                this.display.setText(text.substring(0, text.length() - 1));
            }
        }
        else if (key == -1000) {
            // Clear all
            this.display.setText("");

            if (this.clearListener != null) {
                this.clearListener.onClick(null);
            }
        }
    }

    /**
     * Drops the highlight background at once but resets the scale only after 200 ms, reading
     * selectedIndex when the delayed task runs.
     */
    @Override
    public void onFocusLost() {
        this.keys.get(this.selectedIndex).setBackgroundResource(DrawableIds.keyBackground);

        postDelayed(new Runnable() {
            public void run() {
                TvHelper.scaleView(TVNumberInput.this.keys.get(TVNumberInput.this.selectedIndex), 200, 1f);
            }
        }, 200);

        super.onFocusLost();
    }

    /**
     * Creates the extra key on the first call and appends it to keys, so it becomes the last
     * index; later calls only make it visible again and widen the keypad.
     */
    public void showExtraKey(){
        if(extraKey == null){
            BaseTextView tv = new BaseTextView(getContext());
            extraKey = tv;
            tv.setText(TvHelper.getStringRes(StringIds.extraKeyLabel));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(35));
            tv.setTextColor(0xFFFFFFFF);
            tv.setFont(0);
            tv.setBackgroundResource(DrawableIds.keyBackground);
            keypad.addView(tv, ScreenScaler.scaleSize(150), ScreenScaler.scaleSize(190));
            tv.setClickable(true);
            tv.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { focusKey(view);selectKey(view, true);takeFocus();} });
            // Placed in a seventh column slot (x = 5 + 6 × 100) at the top, and 190 units tall so
            // it spans both 90-unit rows and the gap between them (5 to 195).
            tv.setX(ScreenScaler.scaleSize(5) + ScreenScaler.scaleSize(100) * 6);
            tv.setY( ScreenScaler.scaleSize(5));
            tv.setTag("-3000");
            keys.add(tv);
        }
        extraKey.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams params = (ViewLayoutParams) keypad.getLayoutParams();
        // 760 units fit the six-column grid plus the 150-wide extra key, which ends at 605 + 150 =
        // 755; the constructor sized the keypad at 600.
        params.width = ScreenScaler.scaleSize(760);
        keypad.setLayoutParams(params);
    }

    /**
     * Regaining focus re-applies the highlight to the key that was selected when focus was lost.
     */
    @Override
    public boolean onFocusGained() {
        moveSelection(this.selectedIndex, true);
        return super.onFocusGained();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        ChannelPlayer.log("onKeyPreIme " + keyCode );
        return  super.onKeyPreIme(keyCode, event);
    }

    public void setListener(NumberInputListener listener) {
        this.listener = listener;
    }

    public void setOnClear(OnClickListener listener) {
        this.clearListener = listener;
    }

    public void setTarget(TextView display) {
        this.display = display;
    }

    /**
     * D-pad navigation over the keys list, only while keys are enabled; every move here animates.
     */
    @Override
    public boolean dispatchKey(int keyCode) {
        if (isKeyEnabled()) {
            if (FocusableView.isRightKey(keyCode)) {
                // From the end of the top row (index 5), right jumps to the visible extra key
                // instead of stepping onto the bottom row's first key at index 6.
                if(selectedIndex == 5 && extraKey != null && extraKey.getVisibility() == View.VISIBLE) {
                    moveSelection(this.keys.size() - 1, true);
                    return  true;
                }
                // Elsewhere right steps by one, so from 11 it reaches index 12 if the extra key
                // was created and otherwise wraps to 0.
                moveSelection(this.selectedIndex + 1, true);
                return true;
            }
            if (FocusableView.isLeftKey(keyCode)) {
                moveSelection(this.selectedIndex - 1, true);
                return true;
            }
            // Up and down swap rows by six positions, so from the extra key (12) up lands on 6;
            // presses that cannot move in that direction fall through to the superclass.
            if (FocusableView.isUpKey(keyCode)) {
                if(selectedIndex > 5){
                    moveSelection(this.selectedIndex - 6, true);
                    return true;
                }
            }
            if (FocusableView.isDownKey(keyCode)) {
                if(selectedIndex <= 5){
                    moveSelection(this.selectedIndex + 6, true);
                    return true;
                }
            }
            if (FocusableView.isOkKey(keyCode)) {
                selectKey(this.keys.get(this.selectedIndex), true);
                return true;
            }
            // The hardware delete key is routed as the text "-2000", which dispatchText matches to
            // the delete key's tag.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                dispatchText("" + -2000);
                return true;
            }
        }

        return super.dispatchKey(keyCode);
    }

    /**
     * Selects the key whose tag equals the text ignoring case; for example "7" presses the digit 7
     * without animation and then moves the highlight onto it.
     */
    @Override
    public boolean dispatchText(String text) {
        for (int i = 0; i < this.keys.size(); ++i) {
            if (((String) this.keys.get(i).getTag()).toLowerCase().equals(text.toLowerCase())) {
                selectKey(this.keys.get(i), false);
                moveSelection(i, false);
                return true;
            }
        }
        // With no matching key, a single typed character is appended to the target directly, but
        // only while the extra key is showing; characters Java treats as identifier-ignorable,
        // such as non-whitespace control codes, are refused.
        if(display != null && extraKey != null && extraKey.getVisibility() == View.VISIBLE && text.length() == 1 && !Character.isIdentifierIgnorable(text.charAt(0))) {
            ChannelPlayer.log("text " + text + " " + text.length());
            display.setText(this.display.getText().toString() + text);
            return true;
        }

        return super.dispatchText(text);
    }
}
