/*
 * Contract that SigmaWebView fulfils: its event methods take calls, most of them passed on to its
 * callback, and most send methods push data into page JavaScript.
 */
package com.obdefen.sigmainteractivetvsdk;

import android.app.Activity;

public interface SigmaWebviewInterface {

    void onHideOverlay();

    void onKeyDown(int paramInt);

    void onOverlayPositionChange(String info);

    void onReady();

    void onSetPreventTouch(boolean value);

    void onShowOverlay();

    /**
     * The typed form also chooses between the shrink and restore animations.
     */
    void onShowOverlay(String type);

    void overlayConfigChange(String info);

    void panelConfigChange(String info);

    void panelShow(boolean show);

    void sendID3Tag(String paramId3);

    void sendID3TagInstant(String paramId3);

    void sendKeyBack();

    void sendOnReadyBack(String data);

    void sendOnReadyBackOb(SigmaWebView.UserOptions userOptions);

    void setActivity(Activity activity);

    void setCallback(SigmaWebViewCallback callback);

    void setSession(String session);

    public void fullReload();
}
