/*
 * Hosts a full-size WebView with JavaScript and file access enabled and a black background. It
 * exposes the WebView for loading HTML strings or URLs, and while focused it turns Up and Down
 * keys into scroll steps.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talribex.sctv.view.BaseView;

import app.api.ScreenScaler;

import app.focus.FocusableView;

public class TVWebView extends BaseView {

    private WebView webView;

    public TVWebView(Context context) {
        super(context);
        applyScaledPadding();
    }

    public TVWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaledPadding();
    }

    private void applyScaledPadding() {
        // Sets the focusable flag, then builds the WebView, which fills this view through its
        // MATCH_PARENT sizes.
        focusable = true;

        webView = new WebView(getContext());
        addView(webView, -1, -1);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setBackgroundColor(Color.BLACK);
    }

    public WebView getWebview() {
        return webView;
    }

    /**
     * Loads the string as UTF-8 HTML with null base and history URLs.
     */
    public void setHtml(String data) {
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    public void setUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean handleKey(int keyCode) {
        if (focused) {
            // Up lowers scrollY and Down raises it. Both keys are consumed even at the limit, so
            // they never leave this view while it is focused.
            if (FocusableView.isUpKey(keyCode)) {//up
                if (webView.getScrollY() > 0) {
                    // Each step is 10 units passed through ScreenScaler.scaleSize, so the step
                    // follows the screen scale.
                    webView.setScrollY(webView.getScrollY() - ScreenScaler.scaleSize(10));
                }
                return true;
            } else if (FocusableView.isDownKey(keyCode)) {//down
                if (webView.getScrollY() < webView.getContentHeight()) {
                    webView.setScrollY(webView.getScrollY() + ScreenScaler.scaleSize(10));
                }
                return true;
            }
        }
        return super.handleKey(keyCode);
    }
}
