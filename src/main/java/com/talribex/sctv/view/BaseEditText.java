/*
 * An EditText that, once at construction, scales the text size, line spacing and padding it was
 * given by ScreenScaler. It also replaces its typeface with a bundled font asset chosen from the
 * current style.
 */
package com.talribex.sctv.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import app.api.ScreenScaler;

public class BaseEditText extends EditText {
    public BaseEditText(Context context) {
        super(context);
        applyScaling();
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaling();
    }

    private void applyScaling() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize((int) getTextSize()));
        setLineSpacing(ScreenScaler.scaleSize((int) getLineSpacingExtra()), getLineSpacingMultiplier());
        // The default 2 equals Typeface.ITALIC, so a view with no typeface gets the light font,
        // while a set typeface keeps its own style.
        int fontStyle = 2;
        if (getTypeface() != null) {
            fontStyle = getTypeface().getStyle();
        }
        applyFontStyle(fontStyle);

        setPadding(ScreenScaler.scaleSize(getPaddingLeft()), ScreenScaler.scaleSize(getPaddingTop()), ScreenScaler.scaleSize(getPaddingRight()), ScreenScaler.scaleSize(getPaddingBottom()));
    }

    /**
     * BOLD (1) maps to the medium font and ITALIC (2) to the light one. Every other style,
     * including BOLD_ITALIC (3), maps to regular.
     */
    private void applyFontStyle(int what) {
        String path = (what == Typeface.BOLD) ? "font_update/SF-Pro-Display-Medium.ttf" :
                (what == Typeface.ITALIC) ? "font_update/SF-Pro-Display-Light.ttf" :
                        "font_update/SF-Pro-Display-Regular.ttf";
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
    }

    public void setFont(int what) {
        applyFontStyle(what);
    }
}
