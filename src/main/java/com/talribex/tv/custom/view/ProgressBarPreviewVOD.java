/*
 * Draws a thin horizontal progress bar from two stacked views: a full-width track and a fill whose
 * width is set to progress/total of the track. Setting progress or total stores the value and
 * posts a task, which posts again on the track before the fill width is recomputed.
 * updateProgressWidth runs the same two-step recalculation from the stored fields. The fill is
 * added after the track, so it draws on top.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talribex.sctv.view.BaseView;

import app.launcher.ButtonDrawables;

import app.api.ScreenScaler;

public class ProgressBarPreviewVOD extends BaseView {

    /**
     * Captured in onMeasure and read by TotalLayoutTask to size the fill.
     */
    int measuredWidth = 0;
    /**
     * Starts at 1, and the setter rejects values of 0 or less, so the divisions by it never get a
     * zero divisor.
     */
    int totalProgress = 1;
    int progress = 1;

    View track;
    View progressFill;

    public ProgressBarPreviewVOD(Context context) {
        super(context);
        init(context);
    }

    public ProgressBarPreviewVOD(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context c){
        progressFill = new View(c);
        track = new View(c);
        int h = ScreenScaler.scaleSize(6);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
        // -1 is RelativeLayout.TRUE, which centres the 6-unit strip vertically.
        lp1.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        track.setLayoutParams(lp1);
        progressFill.setLayoutParams(lp2);

        this.addView(track);
        this.addView(progressFill);
        progressFill.setBackground(ButtonDrawables.smallGradientDark());
        track.setBackground(ButtonDrawables.smallGrayButton());
    }


    /**
     * Recomputes the fill from the stored progress and total after two queued posts, first on the
     * bar and then on the track, using the same arithmetic as ProgressLayoutTask.
     */
    public void updateProgressWidth() {
        this.post(new Runnable() {
            @Override
            public void run() {
                track.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = track.getWidth(); // toàn bộ chiều rộng nền
                        // Example: progress 30 of 120 on a 400 px track gives 0.25 and a 100 px
                        // fill. A progress above the total is clamped to a full track.
                        float percent = (float) progress / totalProgress;
                        if (percent > 1f) {
                            percent = 1f;
                        }
                        int fillWidth = (int) (width * percent);

                        RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(
                                fillWidth, ScreenScaler.scaleSize(6));
                        fillParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                        progressFill.setLayoutParams(fillParams);
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth returns the size from the previous layout pass, so this stays 0 until the view
        // has been laid out once.
        measuredWidth = this.getWidth();
    }

    /**
     * An int overload next to View.setBackground(Drawable); it replaces the track's gray drawable
     * with a flat colour.
     */
    public void setBackground(int background) {
        this.track.setBackgroundColor(background);
    }

    public void setColorProcess(int color) {
        this.progressFill.setBackgroundColor(color);
    }

    public void setProgress(int progress) {
        // Zero or negative progress is ignored, so the last value and the fill stay unchanged.
        if(progress > 0) {
            this.progress = progress;
            this.post(new ProgressTask(this, progress));
        }
    }

    public void setTotalProgress(int totalProgress) {
        if(totalProgress > 0) {
            this.totalProgress = totalProgress;
            this.post(new TotalProgressTask(this, totalProgress));
        }
    }
}
