/*
 * A horizontal seek bar for D-pad use, with a full-width track, a progress fill and a round thumb
 * stacked in this view. setProgress sizes the fill and places the thumb from a 0–1 fraction. Left
 * and right keys call decreaseProgress and increaseProgress, but only while focused, and their
 * step grows as a key keeps repeating. Each of those changes reaches the OnProgressBarListener
 * with fromUser true, while setPercent reports with fromUser false. onMeasure derives trackWidth,
 * which setProgress depends on; the field starts at zero.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.api.ScreenScaler;
import app.channel.ChannelPlayer;
import app.launcher.ButtonDrawables;

import res.DrawableIds;

import com.talribex.sctv.view.BaseView;

import app.focus.FocusableView;

public class TVProgressBar extends BaseView {
    private View thumb = null;
    private View track = null;
    private View progress = null;
    /**
     * Usable track length: the view width minus padding on both sides, set in onMeasure.
     */
    private float trackWidth;
    private float percent = 0;
    private int padding;
    private OnProgressBarListener listener;

    /**
     * Fraction added per key press; it is reset to 0.002 when a new run of presses starts and
     * grows toward maxStep while presses keep coming.
     */
    private float step = 0.002f;
    private float maxStep = 0.02f; // tối đa 2%
    private int direction = 0; // -1 = giảm, 1 = tăng
    /**
     * Holds the time and sign of the previous step; a gap over 300 ms or a change of sign starts a
     * new run at the base step.
     */
    private long lastPressTime = 0; // ms

    public TVProgressBar(Context activity, AttributeSet attributes) {
        super(activity, attributes);
        applyScaledPadding();
    }
    public TVProgressBar(Context activity) {
        super(activity);
        applyScaledPadding();
    }

    private void applyScaledPadding(){
        focusable = true ;
        padding = ScreenScaler.scaleSize(12) ;
        addView(this.track = new View(getContext()), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.track.setBackgroundResource(DrawableIds.progressTrackBackground);
        addView(this.progress = new View(getContext()));
        this.progress.setBackgroundResource(DrawableIds.progressBackground);
        addView(this.thumb = new View(getContext()), ScreenScaler.scaleSize(30), ScreenScaler.scaleSize(30));
        this.thumb.setBackground(ButtonDrawables.largeGradientMutable());
        this.thumb.setVisibility(View.INVISIBLE);
    }

    private void setViewWidth(View view, int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * With a 412-pixel view and padding 12, trackWidth is 388; at 0.5 the fill is 388 × 0.5 + 6 =
     * 200 wide and the thumb x is 12 + 0.5 × (388 − 24) = 194. The value is not clamped here, and
     * the listener receives null as the bar.
     */
    private void setProgress(float percent, boolean action) {
        this.percent = percent;
        this.setViewWidth(this.progress, (int) (this.trackWidth * percent) + padding/2);
        this.thumb.setX((int)(padding + (percent * (this.trackWidth - (padding*2)))));
        if (listener != null){
            listener.onProgressChanged(null, percent, action);
        }
    }

    /**
     * The thumb is hidden here and shown again in onFocusGained, so it is visible only while the
     * bar has focus.
     */
    @Override
    public void onFocusLost() {
        this.thumb.setVisibility(View.INVISIBLE);
        super.onFocusLost();
    }

    public void increaseProgress() {
        long now = System.currentTimeMillis();
        ChannelPlayer.log("LongClick: " + now);
        if (direction != 1 || now - lastPressTime > 300) {
            step = 0.002f; // Reset nếu đổi hướng hoặc quá lâu
        }
        direction = 1;
        lastPressTime = now;

        percent += step;
        // Each press adds 0.00003, so starting from the base 0.002 it takes about 600 consecutive
        // presses to reach the 0.02 cap.
        step = Math.min(maxStep, step + 0.00003f); // Tăng dần, giới hạn tối đa

        // Clamped before setProgress, so holding right ends at exactly 1.
        if(percent > 1) percent = 1;
        setProgress(percent, true);
    }

    public void decreaseProgress() {
        long now = System.currentTimeMillis();
        ChannelPlayer.log("LongClick: " + now);
        if (direction != -1 || now - lastPressTime > 300) {
            step = 0.002f;
        }
        direction = -1;
        lastPressTime = now;

        percent -= step;
        step = Math.min(maxStep, step + 0.00003f); // Tăng dần, giới hạn tối đa

        if(percent < 0) percent = 0;
        setProgress(percent, true);
    }

    public float getPercent() {
        return this.percent;
    }


    @Override
    public boolean onFocusGained() {
        this.thumb.setVisibility(View.VISIBLE);
        return super.onFocusGained();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth reports the size from the latest layout pass, so trackWidth follows the width
        // laid out before this measure.
        this.trackWidth = (float) (this.getWidth() - (padding*2));
        RelativeLayout.LayoutParams trackParameters = (RelativeLayout.LayoutParams) this.track.getLayoutParams();
        trackParameters.width = (int) this.trackWidth;
        trackParameters.height = ScreenScaler.scaleSize(12);
        trackParameters.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.track.setLayoutParams(trackParameters);
        this.track.setX(padding);

        RelativeLayout.LayoutParams progressParameters = (RelativeLayout.LayoutParams) this.progress.getLayoutParams();
        progressParameters.height = ScreenScaler.scaleSize(12);
        progressParameters.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.progress.setLayoutParams(progressParameters);
        this.progress.setX(padding);

        RelativeLayout.LayoutParams thumbParameters = (RelativeLayout.LayoutParams) this.thumb.getLayoutParams();
        thumbParameters.width = ScreenScaler.scaleSize(35);
        thumbParameters.height = ScreenScaler.scaleSize(35);
        thumbParameters.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.thumb.setLayoutParams(thumbParameters);
    }

    public void setBackgroundProgress(int resourceId) {
        this.progress.setBackgroundResource(resourceId);
    }

    public void setBackgroundView(int resourceId) {
        this.track.setBackgroundResource(resourceId);
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        this.listener = listener;
    }

    public void setPercent(float percent) {
        setProgress(percent, false);
    }

    /**
     * Left and right change the value only while focused; every other key, and these keys when
     * unfocused, go to the superclass.
     */
    @Override
    public boolean dispatchKey(int keyCode) {
        if (focused) {
            if (FocusableView.isLeftKey(keyCode)) {
                decreaseProgress();
                return true;
            }

            if (FocusableView.isRightKey(keyCode)) {
                increaseProgress();
                return true;
            }
        }

        return super.dispatchKey(keyCode);
    }

    public void setBackgroundProgress(Drawable drawable) {
        this.progress.setBackground(drawable);
    }

    public void setBackgroundView(Drawable drawable) {
        this.track.setBackground(drawable);
    }


    public interface OnProgressBarListener{
        void onProgressChanged(TVProgressBar bar, float progress, boolean fromUser);

    }
}
