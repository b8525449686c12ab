/*
 * Clears the activity's waitCare flag so CareClickListener accepts clicks again. It is passed as
 * the second runnable to checkLoginAndRun.
 */
package com.talribex.sctv.tv;

class CareResetRunnable implements Runnable {
    final CareClickListener listener;

    CareResetRunnable(CareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.waitCare = false;
    }
}
