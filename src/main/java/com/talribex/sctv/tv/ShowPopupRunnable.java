/*
 * Deferred step of PopupButtonClickListener's action 1: builds an AppUpdatePopup from the
 * listener's home activity, url and request code, then calls requestStoragePermission with 1000.
 */
package com.talribex.sctv.tv;

import com.talribex.sctv.tv.popup.AppUpdatePopup;

class ShowPopupRunnable implements Runnable {
    ShowPopupRunnable(PopupButtonClickListener listener) {
        this.listener = listener;
    }

    final PopupButtonClickListener listener;

    @Override
    public void run() {
        PopupButtonClickListener localListener = listener;
        new AppUpdatePopup(localListener.home, localListener.url, localListener.requestCode).requestStoragePermission(1000);
    }
}
