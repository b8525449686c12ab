/*
 * Receives what SigmaWebView hands on: page readiness, panel and overlay config strings, key
 * codes, overlay and panel visibility, reload requests and session values.
 */
package com.obdefen.sigmainteractivetvsdk;

public interface SigmaWebViewCallback {
    void onReady();
    void onConfigChange(String config);
    void fullReload();
    void onKeyDown(int paramInt);
    void onOverlayHide();
    void onOverlayShow();
    void overlayConfigChange(String param);
    void onPanelShowed(boolean show);
    void onShowOverlay(String type);
    void onSetSession(String session);
}
