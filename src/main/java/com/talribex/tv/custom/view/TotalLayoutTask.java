/*
 * Resizes the fill using the bar's current progress over the total captured in its
 * TotalProgressTask. The result is scaled by the bar's stored measuredWidth, not the track width.
 */
package com.talribex.tv.custom.view;

import android.widget.RelativeLayout;

import app.api.ScreenScaler;

class TotalLayoutTask implements Runnable {
    final TotalProgressTask task;

    TotalLayoutTask(TotalProgressTask task) {
        super();
        this.task = task;
    }

    public void run() {
        float percent = (float) task.view.progress / task.totalProgress;
        if (percent > 1f) {
            percent = 1f;
        }
        // Example: progress 50, total 200 and measuredWidth 800 give a 200 px fill.
        int palyWidth = (int) (percent * task.view.measuredWidth);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                palyWidth, ScreenScaler.scaleSize(6));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        task.view.progressFill.setLayoutParams(params);
    }
}
