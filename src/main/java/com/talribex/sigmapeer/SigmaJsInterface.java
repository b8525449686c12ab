/*
 * Receives calls from JavaScript running in a WebView and forwards them to the PeerWebView
 * singleton or to StatsParser. Each method is exposed to page scripts through
 * @JavascriptInterface.
 */
package com.talribex.sigmapeer;

import android.webkit.JavascriptInterface;

final class SigmaJsInterface {
    @JavascriptInterface
    public final void finishLoad(int i) {
        // Only 1 marks the page as ready; any other value is ignored.
        if (i == 1) {
            PeerWebView.getInstance().onReady();
        }
    }

    SigmaJsInterface() {
    }

    @JavascriptInterface
    public final void sendError(int i, String str) {
        System.out.println("error : " + str);
    }

    @JavascriptInterface
    public final void reloadSource() {
        PeerWebView.getInstance().armIdleTimer();
    }

    @JavascriptInterface
    public final void sendHeaders(int i, String str) {
        PeerWebView.getInstance().deliverResult(i, str);
    }

    @JavascriptInterface
    public final void sendBodyText(int i, String str) {
        // The int is the request id. The boolean passed to finishRequest is true for a text body
        // and false for a base64 body.
        PeerWebView.getInstance().finishRequest(i, str, true);
    }

    @JavascriptInterface
    public final void sendBodyBase64(int i, String str) {
        PeerWebView.getInstance().finishRequest(i, str, false);
    }

    @JavascriptInterface
    public final void stats(String str, String str2) {
        // The connection id arrives as a string, and a non-numeric one makes parseInt throw.
        StatsParser.deliverStats(Integer.parseInt(str), str2);
    }
}
