/*
 * A TextView that, at construction, scales its text size, line spacing, padding and any positive
 * max width by ScreenScaler. It swaps its typeface for a bundled font asset chosen by a style
 * code, which setFont lets callers change later. Key down events are reported as unhandled.
 */
package com.talribex.sctv.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.TextView;

import app.api.ScreenScaler;

public class BaseTextView extends TextView {

    public BaseTextView(Context context) {
        super(context);
        applyScaling(null);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaling(attrs);
    }

    private void applyScaling(AttributeSet attrs) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize((int) getTextSize()));
        setLineSpacing(ScreenScaler.scaleSize((int) getLineSpacingExtra()), getLineSpacingMultiplier());
        setPadding(ScreenScaler.scaleSize(getPaddingLeft()), ScreenScaler.scaleSize(getPaddingTop()), ScreenScaler.scaleSize(getPaddingRight()), ScreenScaler.scaleSize(getPaddingBottom()));
        // Only a positive max width is scaled; other values are left as they are.
        if (getMaxWidth() > 0) {
            new StringBuilder().append(ScreenScaler.scaleSize(getMaxWidth())).append("");
            setMaxWidth(ScreenScaler.scaleSize(getMaxWidth()));
        }
        // The default 2 (Typeface.ITALIC) picks the light font when no typeface is set.
        int fontStyle = 2;
        if (getTypeface() != null) {
            fontStyle = getTypeface().getStyle();
        }
        applyFontStyle(fontStyle);

    }


    /**
     * BOLD (1) and 5 give medium, ITALIC (2) light, 3 thin, 4 regular, and 10 to 12 the italic and
     * bold variants. Any other code, including 0, gives regular. For example, setFont(4) from
     * ProgramInfoPopup selects the regular font.
     */
    private void applyFontStyle(int what) {
        String path = "font_update/SF-Pro-Display-Medium.ttf";
        if (what == Typeface.BOLD) {
            path = "font_update/SF-Pro-Display-Medium.ttf";
        } else if (what == Typeface.ITALIC) {
            path = "font_update/SF-Pro-Display-Light.ttf";
        } else if (what == 3) {
            path = "font_update/SF-Pro-Display-Thin.ttf";
        } else if (what == 10) {
            path = "font_update/SF-Pro-Display-RegularItalic.ttf";
        } else if (what == 11) {
            path = "font_update/SF-Pro-Display-BoldItalic.ttf";
        } else if (what == 12) {
            path = "font_update/SF-Pro-Display-Bold.ttf";
        } else if (what == 4) {
            path = "font_update/SF-Pro-Display-Regular.ttf";
        } else if (what != 5) {
            path = "font_update/SF-Pro-Display-Regular.ttf";
        }

        setTypeface(Typeface.createFromAsset(getContext().getAssets(), path));
    }

    public void setFont(int what) {
        applyFontStyle(what);
    }

    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }
}
