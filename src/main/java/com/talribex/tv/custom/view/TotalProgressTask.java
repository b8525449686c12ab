/*
 * Carries a total captured when setTotalProgress ran; when run, it queues a TotalLayoutTask on the
 * track to resize the fill.
 */
package com.talribex.tv.custom.view;

class TotalProgressTask implements Runnable {
    final ProgressBarPreviewVOD view;
    final int totalProgress;

    TotalProgressTask(ProgressBarPreviewVOD view, int totalProgress) {
        super();
        this.view = view;
        this.totalProgress = totalProgress;
    }

    public void run() {
        view.track.post(new TotalLayoutTask(this));
    }
}
