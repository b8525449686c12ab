/*
 * An on-screen keyboard of 38 keys: letters, a delete key and a space key in a 7-wide grid of four
 * rows, with the ten digits in a smaller row below. Pressing a key by tap, OK or a typed character
 * appends its single-character tag to the target TextView, or for delete removes the last
 * character, then passes the tag to the listener. selectedIndex marks the highlighted key;
 * direction keys move it and hand focus to neighbouring views at edges where those are set.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.DrawableIds;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Vector;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.launcher.ButtonDrawables;

import app.focus.FocusableView;

public class TVKaraokeInput extends BaseView {
    /**
     * Index in keyViews of the highlighted key, which gets the gradient background and 1.1 scale.
     */
    private int selectedIndex = 0;
    /**
     * Keys in creation order, with 0 to 27 as the grid and 28 to 37 as the digits; onKeyPressed
     * relies on this order.
     */
    private Vector<View> keyViews = new Vector<>();
    private TVTextInput.TextInputListener listener;
    private TextView targetText;

    public TVKaraokeInput(Context context) {
        super(context);
        applyScaledPadding();
    }

    public TVKaraokeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    /**
     * The tag "-1" marks the delete key and " " the space key; both get icons instead of text.
     */
    private void applyScaledPadding() {
        focusable = true;
        String[] keys = new String[]{"A", "B", "C", "D", "E", "F", "-1", "G", "H", "I", "J", "K", "L", " ", "M", "N", "O",
                "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

        // the first 28 keys form a 7-column grid, the digits a single row below it
        for (int i = 0; i < keys.length; i++) {
            addKey(keys[i], i >= 28);
        }
    }

    private void addKey(String key, boolean small) {
        View button;
        if (key.equals(" ")) {
            ImageView space = new ImageView(getContext());
            space.setImageResource(DrawableIds.icSpace);
            space.setPadding(ScreenScaler.scaleSize(20), ScreenScaler.scaleSize(35), ScreenScaler.scaleSize(20), ScreenScaler.scaleSize(35));
            button = space;
        } else if (key.equals("-1")) {
            ImageView del = new ImageView(getContext());
            del.setImageResource(DrawableIds.icDelete);
            del.setPadding(ScreenScaler.scaleSize(20), ScreenScaler.scaleSize(30), ScreenScaler.scaleSize(20), ScreenScaler.scaleSize(30));
            button = del;
        } else {
            BaseTextView text = new BaseTextView(getContext());
            text.setText(key);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(35));
            text.setTextColor(Color.WHITE);
            button = text;
        }
        button.setBackgroundResource(DrawableIds.keyBackground);
        if (!small) {
            addView(button, ScreenScaler.scaleSize(85), ScreenScaler.scaleSize(88));
            // The position comes from the number of keys already added: the tenth key has 9 before
            // it, so it goes to row 1, column 2, at scaled x 240 and y 140.
            int row = keyViews.size() / 7, col = keyViews.size() % 7;
            button.setX(ScreenScaler.scaleSize(40) + col * ScreenScaler.scaleSize(100));
            button.setY(ScreenScaler.scaleSize(40) + row * ScreenScaler.scaleSize(100));
        } else {
            addView(button, ScreenScaler.scaleSize(57), ScreenScaler.scaleSize(60));
            // Digits follow the 28 grid keys, so size % 28 runs 0 to 9, spaced 70 apart at scaled
            // y 440.
            int col = keyViews.size() % 28;
            button.setX(ScreenScaler.scaleSize(40) + col * ScreenScaler.scaleSize(70));
            button.setY(ScreenScaler.scaleSize(40) + 4 * ScreenScaler.scaleSize(100));
        }
        keyViews.add(button);
        button.setTag(key);
        button.setClickable(true);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap selects the key, types it and pulls focus to the keyboard.
                selectView(v, true);
                pressKey(v, true);
                takeFocus();
            }
        });
    }

    public void setTarget(TextView textView) {
        targetText = textView;
    }

    private void pressKey(final View key, boolean animate) {
        // An animated press drops the key to normal scale and returns it to the selected 1.1 scale
        // 100 ms later.
        if (animate) TvHelper.scaleView(key, 100, 1.f);
        if (animate)
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    TvHelper.scaleView(key, 100, 1.1f);
                }
            }, 100);
        else {
            key.setScaleX(1.1f);
            key.setScaleY(1.1f);
        }

        String tag = (String) key.getTag();
        if (targetText != null) {
            // Single-character tags, including the space, are appended; the longer delete tag
            // removes one character and does nothing on empty text.
            if (tag.length() == 1) {
                targetText.setText(targetText.getText().toString() + tag);
            } else if (tag.length() > 1) {
                String target = targetText.getText().toString();
                if (target.length() > 0)
                    targetText.setText(target.substring(0, target.length() - 1));
            }
        }
        // The listener gets every press, including "-1" for delete, even when no target is set.
        if (listener != null) listener.onKeyAdded(tag);
    }

    public void setListener(TVTextInput.TextInputListener aListener) {
        listener = aListener;
    }

    /**
     * Out-of-range indexes, negatives included, clamp to the last key. The old key's background
     * and scale are restored before selectedIndex changes.
     */
    private void selectIndex(int newIndex, boolean animate) {
        if (newIndex < 0) newIndex = keyViews.size() - 1;
        if (newIndex >= keyViews.size()) newIndex = keyViews.size() - 1;

        keyViews.get(selectedIndex).setBackgroundResource(DrawableIds.keyBackground);
        keyViews.get(newIndex).setBackground(ButtonDrawables.tinyGradient());
        if (animate) {
            TvHelper.scaleView(keyViews.get(selectedIndex), 200, 1.f);
            TvHelper.scaleView(keyViews.get(newIndex), 200, 1.1f);
        } else {
            keyViews.get(selectedIndex).setScaleX(1.f);
            keyViews.get(selectedIndex).setScaleY(1.f);
            keyViews.get(newIndex).setScaleX(1.1f);
            keyViews.get(newIndex).setScaleY(1.1f);
        }
        selectedIndex = newIndex;
    }

    /**
     * Same as selectIndex but the index comes from the view; a view not in keyViews selects the
     * last key.
     */
    private void selectView(View target, boolean animate) {
        int newIndex = keyViews.indexOf(target);
        if (newIndex < 0) newIndex = keyViews.size() - 1;
        if (newIndex >= keyViews.size()) newIndex = keyViews.size() - 1;

        keyViews.get(selectedIndex).setBackgroundResource(DrawableIds.keyBackground);
        keyViews.get(newIndex).setBackground(ButtonDrawables.tinyGradient());
        if (animate) {
            TvHelper.scaleView(keyViews.get(selectedIndex), 200, 1.f);
            TvHelper.scaleView(keyViews.get(newIndex), 200, 1.1f);
        } else {
            keyViews.get(selectedIndex).setScaleX(1.f);
            keyViews.get(selectedIndex).setScaleY(1.f);
            keyViews.get(newIndex).setScaleX(1.1f);
            keyViews.get(newIndex).setScaleY(1.1f);
        }
        selectedIndex = newIndex;
    }

    @Override
    public void onFocusLost() {
        // The highlight goes at once, and the shrink runs 200 ms later on whatever selectedIndex
        // is then.
        keyViews.get(selectedIndex).setBackgroundResource(DrawableIds.keyBackground);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                TvHelper.scaleView(keyViews.get(selectedIndex), 200, 1.f);
            }
        }, 200);
        super.onFocusLost();
    }

    @Override
    public boolean onFocusGained() {
        // Restores the highlight on the remembered key.
        selectIndex(selectedIndex, true);
        return super.onFocusGained();
    }

    @Override
    public boolean onCharInput(String e) {
        // Tags match case-insensitively, so "a" presses A and a space presses the space key. The
        // key is pressed without animation and then selected.
        if (hasViewFocus())
            for (int i = 0; i < keyViews.size(); i++) {
                if (((String) keyViews.get(i).getTag()).toLowerCase().equals(e.toLowerCase())) {
                    pressKey(keyViews.get(i), false);
                    selectIndex(i, false);
                    return true;
                }
            }
        return super.onCharInput(e);
    }

    @Override
    public boolean onKeyPressed(int keyCode) {
        if (hasViewFocus()) {
            int row, col;
            int newSel = -1;
            // Grid keys get their row and column in the 7-wide grid.
            if (selectedIndex < 28) {
                row = selectedIndex / 7;
                col = selectedIndex % 7;
                if (FocusableView.isLeft(keyCode)) {
                    if (col == 0) {
                        // With no left neighbour, the row wraps to its end: 7 (G) goes to 13, the
                        // space key.
                        if (getLeftFocus() != null) return super.onKeyPressed(keyCode);
                        else newSel = selectedIndex + 7 - 1;
                    } else newSel = selectedIndex - 1;
                }
                if (FocusableView.isRight(keyCode)) {
                    if (col == 6) {
                        // The right edge wraps to the row's start: 13 goes to 7.
                        if (getRightFocus() != null) return super.onKeyPressed(keyCode);
                        else newSel = selectedIndex - 6;

                    } else newSel = selectedIndex + 1;
                }
                if (FocusableView.isUp(keyCode)) {
                    // In the top row with no neighbour above, newSel stays -1 and the key goes to
                    // super.
                    if (row == 0 && getTopFocus() != null) return super.onKeyPressed(keyCode);
                    else if (row > 0) newSel = selectedIndex - 7;
                }
                if (FocusableView.isDown(keyCode)) {
                    // From the last grid row, +7 lands on the digits: 21 (T) goes to 28 (digit 0).
                    if (row == 4 && getDownFocus() != null) return super.onKeyPressed(keyCode);
                    else if (row < 4) newSel = selectedIndex + 7;
                }
            } else {
                // Digit keys take columns 0 to 9.
                col = selectedIndex % 28;
                row = 4;
                if (FocusableView.isLeft(keyCode)) {
                    // The digit row wraps: 28 (digit 0) goes to 37 (digit 9) on Left, and 37 goes
                    // back to 28 on Right.
                    if (col == 0) {
                        if (getLeftFocus() != null) return super.onKeyPressed(keyCode);
                        else newSel = selectedIndex + 10 - 1;
                    } else newSel = selectedIndex - 1;
                }
                if (FocusableView.isRight(keyCode)) {
                    if (col == 9) {
                        if (getRightFocus() != null) return super.onKeyPressed(keyCode);
                        else newSel = selectedIndex - 9;
                    } else newSel = selectedIndex + 1;
                }
                if (FocusableView.isUp(keyCode)) {
                    if (row == 0 && getTopFocus() != null) return super.onKeyPressed(keyCode);
                    else if (row == 4) {
                        // Up maps the digit column onto the last grid row, capped at its last key:
                        // 31 (digit 3) goes to 24 (W), and digits 6 to 9 all go to 27 (Z).
                        col += 21;
                        newSel = Math.min(27, col);
                    } else if (row > 0) newSel = selectedIndex - 10;
                }
                if (FocusableView.isDown(keyCode)) {
                    // Down from the digits hands off only when a neighbour below is set; otherwise
                    // the key goes to super.
                    if (row == 4 && getDownFocus() != null) return super.onKeyPressed(keyCode);
                    else if (row < 4) newSel = selectedIndex + 10;
                }
            }
            // OK presses the highlighted key; any direction handoff has already returned above.
            if (FocusableView.isOkKey(keyCode)) {
                pressKey(keyViews.get(selectedIndex), true);
                return true;
            }
            // A chosen move is consumed, and anything else goes to the base class.
            if (newSel >= 0) {
                selectIndex(newSel, true);
                return true;
            }
        }
        return super.onKeyPressed(keyCode);
    }
}
