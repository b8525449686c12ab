/*
 * Retries a source request by calling getSourceVOD again with the same id, params and callback
 * held by the failed SourceResponseCallback.
 */
package com.talribex.sctv.tv;

class ReloadSourceRunnable implements Runnable {
    final SourceResponseCallback listener;

    ReloadSourceRunnable(SourceResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.getSourceVOD(listener.sourceId, listener.params, listener.callback);
    }
}
