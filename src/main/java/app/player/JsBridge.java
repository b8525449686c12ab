/*
 * Exposed to the chooser page's scripts; it forwards each callback to the CdnManager singleton.
 */
package app.player;

import android.webkit.JavascriptInterface;

final class JsBridge {
    @JavascriptInterface
    public final void onFailed() {
        CdnManager.getInstance().reportFailure();
    }

    @JavascriptInterface
    public final void onResult(String res) {
        CdnManager.getInstance().parseResult(res);
    }
}
