/*
 * Extends WebViewActivity unchanged, so it behaves exactly as its parent.
 */
package com.velrilio.activity;

import com.talribex.sctv.tv.WebViewActivity;

public class MPlatformWebView extends WebViewActivity {
}
