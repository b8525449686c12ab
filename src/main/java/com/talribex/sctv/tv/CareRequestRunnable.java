/*
 * Repeats the favorite toggle for CareClickListener after login, sending the inverse of the
 * activity's current favorited flag.
 */
package com.talribex.sctv.tv;

class CareRequestRunnable implements Runnable {
    final CareClickListener listener;

    CareRequestRunnable(CareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.requestCare(!listener.activity.favorited, listener.entry.id);
    }
}
