package com.obdefen.sigmainteractivetvsdk;

import android.webkit.JavascriptInterface;

/**
 * The Javascript interface of the Sigma SDK
 *@class internal
 */
final class SigmaJsInterface {

    /**
     * JavaScript calls every method below on a WebView background thread, not the main thread, and
     * each forwards on that same thread.
     */
    private SigmaWebviewInterface sigmaWebView;

    /**
     * Every bridge method forwards to this object, so a null here fails on the first JavaScript
     * call.
     */
    public SigmaJsInterface(SigmaWebviewInterface sigmaWebView) {
        this.sigmaWebView = sigmaWebView;
    }

    /**
     * Called when the interactiveTv sdk javascript is loaded
     */
    @JavascriptInterface
    public final void onReady()
    {
        sigmaWebView.onReady();
    }


    /**
     * Called when the interactiveTv wants to show the overlay
     */
    @JavascriptInterface
    public final void onShowOverlay()
    {
        sigmaWebView.onShowOverlay();
    }

    /**
     * Called for changing the current session
     * @param session
     */
    @JavascriptInterface
    public final void setSession(String session)
    {
        sigmaWebView.setSession(session);
    }

    /**
     * Called when the javascript requests a full reload
     */
    @JavascriptInterface
    public final void fullReload()
    {
        sigmaWebView.fullReload();
    }

    /**
     * Called when the current overlay positions are changed
     */
    @JavascriptInterface
    public final void onChangeOverlayRects(String data)
    {
        // JavaScript calls this by its Java name, onChangeOverlayRects, so renaming it breaks
        // those calls even though it forwards under another name.
        sigmaWebView.onOverlayPositionChange(data);
    }

    /**
     * Called when the interactiveTv wants to hide the overlay
     */
    @JavascriptInterface
    public final void onHideOverlay()
    {
        sigmaWebView.onHideOverlay();
    }

    /**
     * Called for shows the panel on the TV
     */
    @JavascriptInterface
    public void panelShow(boolean state){
        sigmaWebView.panelShow(state);
    }

    /**
     * Called for changing the panel config on the TV
     * @param data - the panel config
     */
    @JavascriptInterface
   public void panelConfigChange(String data){

        sigmaWebView.panelConfigChange(data);
    }


    /**
     * Called for changing the overlay config on the TV
     * @param data - the overlay config
     */
    @JavascriptInterface
    public void overlayConfigChange(String data){

        sigmaWebView.overlayConfigChange(data);
    }

    /***
     * Called for when the javascript set/unset prevent touch
     * events
     * @param state - the prevent touch state
     */
    @JavascriptInterface
    public final void setIsPreventTouch(boolean state) {
        sigmaWebView.onSetPreventTouch(state);
    }


    /**
     * Called for change the overlay view
     * @param playerConfig
     */
    @JavascriptInterface
    public void onShowOverlay(String playerConfig){
        // JavaScript picks this overload or the no-argument onShowOverlay by how many arguments it
        // passes.
        sigmaWebView.onShowOverlay(playerConfig);
    }

    /***
     * Handles the consumed keys from the javascript
     * @param keyCode - the key code
     */
    @JavascriptInterface
    public final void onKeyDown(int keyCode){

        sigmaWebView.onKeyDown(keyCode);
    }


}
