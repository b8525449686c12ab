/*
 * Activity that loads the URL from the "url" intent extra into the WebView in its layout, with no
 * further setup or handling of the page.
 */
package com.talribex.sctv.tv;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import res.LayoutIds;
import res.ViewIds;

public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_web_view);
        String link = getIntent().getStringExtra("url");
        WebView webView = findViewById(ViewIds.web_view);
        webView.loadUrl(link);
    }
    
}
