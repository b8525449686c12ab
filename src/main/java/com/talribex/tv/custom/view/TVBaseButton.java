/*
 * Builds a focusable button that can show an image, a text label on top of it, or both, each
 * created on first use. Its background swaps between a focused and an unfocused drawable chosen by
 * ButtonShape, unless auto switching is off. A click can arrive three ways. A framework click runs
 * handleClick and then the listener, and a single tap runs the listener and then handleClick. The
 * Enter key plays a shrink-and-restore scale and calls only the listener.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talribex.sctv.view.BaseTextView;
import com.talribex.sctv.view.BaseView;

import app.launcher.ButtonDrawables;

import app.api.ScreenScaler;
import app.api.TvHelper;

import app.focus.FocusableView;

public class TVBaseButton extends BaseView {

    public static enum ButtonShape {
        Rect,
        Oval
    }

    private BaseTextView label = null;
    private ImageView icon = null;
    private float defaultScale = 1.0f;
    /**
     * Set through setOnClick; it is separate from the framework listener that initAttributes
     * installs.
     */
    private OnClickListener clickListener = null;
    private ButtonShape shape = ButtonShape.Rect;
    /**
     * When false, focus changes leave the background as it is; setShape still replaces it.
     */
    private boolean autoSwitch = true;

    public TVBaseButton(Context context) {
        super(context);
        initAttributes(null);
    }

    public TVBaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void createLabel() {
        label = new BaseTextView(this.getContext());
        addView(label, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        label.setFont(0);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleSize(30));
        // Keeps the text above the icon if the icon was added first.
        label.bringToFront();
    }

    private void initAttributes(AttributeSet attrs) {
        setClickEnable(true);
        focusable = true;
        int[] attrsArray = new int[]{
                android.R.attr.text,
        };
        if (attrs != null) {
            // Reads android:src as a resource id; 0 means none, so no icon is created.
            int resValue = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            if (resValue != 0)
                setImage(resValue);
            String label = "";
            TypedArray typedArray;
            typedArray = getContext().obtainStyledAttributes(attrs, attrsArray);
            label = typedArray.getString(0);
            typedArray.recycle();
            // setText runs even without android:text, so any button declared with attributes gets
            // a label view. textAllCaps uppercases with the default locale.
            setText(label != null && attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "textAllCaps", false)
                    ? label.toUpperCase()
                    : label);
        }
        // Keeps a background set in XML; only a button without one gets the unfocused drawable.
        if (getBackground() == null) {
            setBackground(getUnFocusDrawable());
        }
        setClickable(true);
        // The framework click path; onSingleTapUp and onKeyPressed call the listener on their own.
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                handleClick();
                if (clickListener != null) {
                    clickListener.onClick(TVBaseButton.this);
                }
            }
        });
    }

    @Override
    public void onFocusLost() {
        if (autoSwitch)
            setBackground(getUnFocusDrawable());
        super.onFocusLost();
    }

    private Drawable getFocusDrawable() {
        switch (shape) {
            case Rect:
                return ButtonDrawables.tinyGradient();
            case Oval:
                return ButtonDrawables.largeGradientMutable();
        }
        return ButtonDrawables.tinyGradient();
    }

    private Drawable getUnFocusDrawable() {
        switch (shape) {
            case Rect:
                return ButtonDrawables.tinyWhiteOverlay();
            case Oval:
                return ButtonDrawables.whiteCircle();
        }
        return ButtonDrawables.tinyWhiteOverlay();
    }

    @Override
    public boolean onFocusGained() {
        if (autoSwitch)
            setBackground(getFocusDrawable());
        return super.onFocusGained();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (clickListener != null)
            clickListener.onClick(this);
        handleClick();
        return true;
    }

    public void setAutoSwitchBg(boolean autoSwitchBg) {
        this.autoSwitch = autoSwitchBg;
    }

    public void setDefScale(float scale) {
        defaultScale = scale;
    }

    public void setImage(int image) {
        // The icon is created once and reused; later calls only change its image.
        if (icon == null) {
            icon = new ImageView(this.getContext());
            addView(icon, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        icon.setImageResource(image);
        if (label != null)
            label.bringToFront();
    }

    public void setOnClick(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShape(ButtonShape shape2) {
        shape = shape2;
        // Applies the new shape's drawable at once, picked by the current focus state, whether or
        // not auto switching is on.
        setBackground((isViewFocused()) ? getFocusDrawable() : getUnFocusDrawable());
    }

    public void setText(String text) {
        if (label == null)
            createLabel();
        label.setText(text);
    }

    public void setTextColor(int color) {
        if (label == null)
            createLabel();
        label.setTextColor(color);
    }

    public void setTextSize(float size) {
        if (label == null)
            createLabel();
        // The size is truncated to whole pixels; for example, 30.7 becomes 30.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) size);
    }

    public void setTextStyle(int fontType) {
        if (label == null)
            createLabel();
        label.setFont(fontType);
    }

    @Override
    public boolean onKeyPressed(int keyCode) {
        // With clicks disabled, every key, Enter included, goes to the base handler.
        if (!clickEnabled) {
            return super.onKeyPressed(keyCode);
        }

        if (FocusableView.isEnterKey(keyCode)) {

            // Example: with defaultScale 1.1 the button scales toward 0.99, and 100 ms later a
            // posted task scales it back to 1.1. This path calls the listener but not handleClick.
            TvHelper.scaleView(TVBaseButton.this, 100, defaultScale * 0.9f);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    TvHelper.scaleView(TVBaseButton.this, 100, defaultScale * 1.0f);
                }
            }, 100);

            if (clickListener != null) {
                clickListener.onClick(this);
            }
            return true;
        }

        return super.onKeyPressed(keyCode);
    }

}
