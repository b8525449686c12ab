/*
 * WebView whose key and touch dispatch methods return false without calling the superclass, so the
 * page receives no key or touch input and every such event is reported as unhandled.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MWebView extends WebView {

	public MWebView(Context context) {
		super(context);
	}

	// ------------------------------------------
	
	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// ------------------------------------------
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
	
	// ------------------------------------------
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}
}
