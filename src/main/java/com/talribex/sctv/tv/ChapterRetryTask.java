/*
 * Retries the episode's source lookup with the same episode number, source ID and episode data as
 * its owning callback.
 */
package com.talribex.sctv.tv;

class ChapterRetryTask implements Runnable {
    final VodSourceCallback owner;

    ChapterRetryTask(VodSourceCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.popup.playChapter(owner.episode, owner.sourceId, owner.episodeData);
    }
}
