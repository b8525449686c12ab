/*
 * Shows the stored "uid_tv" preference as faint text that jumps to a new random spot every 10 s
 * while attached. Attaching posts moveTask on this view's own Handler, each run reposts itself,
 * and detaching or stop removes it.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import java.util.Random;

import app.api.ScreenScaler;
import app.api.TvHelper;

public class FloatInfoView extends BaseView {
    private long visibleMillis = 20000;
    private long moveIntervalMillis = 10000;
    private boolean enabled = true;
    private BaseTextView infoText;
    private Random random = new Random(System.currentTimeMillis());
    private Handler handler = new Handler();

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private Runnable moveTask = new Runnable() {
        @Override
        public void run() {
            // Drops any queued copy so an attach while a run is pending never leaves two loops
            // running.
            handler.removeCallbacks(moveTask);

            infoText.setVisibility(INVISIBLE);
            // Position is a random value modulo the screen size minus twice the text size: at
            // width 1920 with text 300 wide, x falls in 0 to 1319.
            infoText.setX(Math.abs(random.nextInt()) % (ScreenScaler.screenWidth - infoText.getWidth() * 2));
            infoText.setY(Math.abs(random.nextInt()) % (ScreenScaler.screenHeight - infoText.getHeight() * 2));

            infoText.setVisibility(VISIBLE);
            handler.postDelayed(moveTask, 10000);
        }
    };

    public void setText(String text) {
        infoText.setText(text);
    }

    private void applyScaledPadding() {
        infoText = new BaseTextView(getContext());
        infoText.setFont(1);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(50));
        infoText.setTextColor(0x99F0F0F0);
        addView(infoText, -2, -2);

        infoText.setText(TvHelper.getPrefString("uid_tv", ""));
        // Stays hidden until moveTask first places it.
        infoText.setVisibility(INVISIBLE);
    }

    public FloatInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    public FloatInfoView(Context context) {
        super(context);
        applyScaledPadding();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(moveTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(moveTask);
        super.onDetachedFromWindow();
    }
}
