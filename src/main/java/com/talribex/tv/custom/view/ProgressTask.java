/*
 * Carries a progress value captured when setProgress ran; when run, it queues a ProgressLayoutTask
 * on the track to resize the fill.
 */
package com.talribex.tv.custom.view;

class ProgressTask implements Runnable {
    final ProgressBarPreviewVOD view;
    final int progress;

    ProgressTask(ProgressBarPreviewVOD view, int progress) {
        super();
        this.view = view;
        this.progress = progress;
    }

    public void run() {
        view.track.post(new ProgressLayoutTask(this));
    }
}
