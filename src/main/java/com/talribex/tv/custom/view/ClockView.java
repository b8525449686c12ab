/*
 * Text clock shown as 24-hour HH:mm in a font from the app assets, sized by ScreenScaler.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextClock;

import app.api.ScreenScaler;

public class ClockView extends TextClock {

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With the 12-hour pattern null, TextClock uses the 24-hour pattern even when the device
        // is in 12-hour mode.
        setFormat12Hour(null);
        setFormat24Hour("HH:mm");

        setTypeface(Typeface.createFromAsset(context.getAssets(), "font_update/SF-Pro-Display-Regular.ttf"));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(50));
    }
}
