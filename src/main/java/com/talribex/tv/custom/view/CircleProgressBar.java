/*
 * Draws a circular progress ring: a faint full circle with an arc over it whose sweep is progress
 * out of max, starting at the top. Attributes from the circleProgressBar styleable set the initial
 * stroke, progress, color, min and max. onMeasure forces a square and sizes the oval that onDraw
 * uses, so setters that change geometry also request layout; setProgressWithAnimation drives
 * setProgress through ObjectAnimator.
 */
package com.talribex.tv.custom.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import bc.StyleableIds;

import app.api.ScreenScaler;

public class CircleProgressBar extends View {
    private Paint bgPaint;
    private Paint progressPaint;
    /**
     * Set only in onMeasure; it stays all zero until the first measure pass.
     */
    private RectF oval; // Rectangle that defines our Arc

    private float strokeWidth = 4;
    private float progress = 0;
    private int min = 0;
    private int max = 100;
    private int startAngle = -90; // start at the top
    private int color = 0xFF444444; // circle color

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        oval = new RectF();
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs,
                        StyleableIds.circleProgressBar,
                        0,
                        0);
        // Each attribute is read in its own try, so one bad value leaves only that field at its
        // default; the stroke dimension is truncated to int before ScreenScaler scales it.
        try {
            strokeWidth = ScreenScaler.scaleSize((int) typedArray.getDimension(StyleableIds.circleProgressBarStrokeWidth, strokeWidth));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            progress = typedArray.getFloat(StyleableIds.circleProgressBarProgress, progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            color = typedArray.getInt(StyleableIds.circleProgressBarColor, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            min = typedArray.getInt(StyleableIds.circleProgressBarMin, min);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            max = typedArray.getInt(StyleableIds.circleProgressBarMax, max);
        } catch (Exception e) {
            e.printStackTrace();
        }
        typedArray.recycle();

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background ring keeps 30% of the color's own alpha: for the default 0xFF444444,
        // alpha 255 becomes round(76.5) = 77.
        bgPaint.setColor(withAlpha(color, 0.3f));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    public int withAlpha(int color, float alpha) {
        // Only the alpha channel is scaled; red, green and blue pass through unchanged.
        return Color.argb(Math.round(alpha * Color.alpha(color)),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(oval, bgPaint);
        // Sweep in degrees is progress as a share of max: progress 25 with max 100 gives 90
        // degrees, drawn clockwise from -90, the top, to the right side.
        float angle = (360 * progress) / max;
        canvas.drawArc(oval, startAngle, angle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minw = getSuggestedMinimumWidth();
        int minh = getSuggestedMinimumHeight();

        int w = getDefaultSize(minw, widthMeasureSpec);
        int h = getDefaultSize(minh, heightMeasureSpec);
        // Uses the smaller side for both dimensions so the view is square and the circle stays
        // round.
        int min = Math.min(w, h);
        setMeasuredDimension(min, min);

        // Insets the oval by half the stroke so the stroke, centered on the oval's edge, stays
        // inside the view: size 100 with stroke 4 gives 2 to 98.
        oval.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
    }

    public void setColor(int color) {
        this.color = color;
        bgPaint.setColor(withAlpha(color, 0.3f));
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        final ObjectAnimator progressBarAnimation;
        // ObjectAnimator reaches the "progress" property through setProgress(float), so each frame
        // invalidates; it runs 1.5 s, slowing toward the end.
        progressBarAnimation = ObjectAnimator.ofFloat(this, "progress", progress);
        progressBarAnimation.setDuration(1500);
        progressBarAnimation.setInterpolator(new DecelerateInterpolator());
        progressBarAnimation.start();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        bgPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        // requestLayout reruns onMeasure, which rebuilds the oval for the new stroke inset.
        requestLayout();
    }

}
