/*
 * Resizes the bar's fill to progress/total of the track's current width. It uses the progress
 * captured in its ProgressTask and the bar's current total.
 */
package com.talribex.tv.custom.view;

import android.widget.RelativeLayout;

import app.api.ScreenScaler;

class ProgressLayoutTask implements Runnable {
    final ProgressTask task;

    ProgressLayoutTask(ProgressTask task) {
        super();
        this.task = task;
    }

    public void run() {
        int width = task.view.track.getWidth(); // toàn bộ chiều rộng nền

        float percent = (float) task.progress / task.view.totalProgress;
        // Capped at 1, so 150 of 100 fills the track exactly instead of 1.5 times its width.
        if (percent > 1f) {
            percent = 1f;
        }

        int palyWidth = (int) (width * percent);

        RelativeLayout.LayoutParams playwidth = new RelativeLayout.LayoutParams(
                palyWidth, ScreenScaler.scaleSize(6));
        playwidth.addRule(RelativeLayout.CENTER_VERTICAL);
        task.view.progressFill.setLayoutParams(playwidth);

    }
}
