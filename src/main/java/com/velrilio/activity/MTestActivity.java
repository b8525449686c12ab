/*
 * Sizes a calibration view to a physical length. After the launcher's normal creation, it reads
 * the display's horizontal density and resizes the view to one centimetre wide and eight
 * centimetres tall. It also records the screen's pixel size in two fields.
 */
package com.velrilio.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import res.ViewIds;

import com.talribex.sctv.tv.LauncherActivity;

import android.util.Log;

public class MTestActivity extends LauncherActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRealDeviceSizeInPixels();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// centimeters per pixel along the x axis
		double bay = 2.54f / dm.xdpi;
		Log.d("XDPI", "" + bay);

		View view = findViewById(ViewIds.calibrationView);
		// The view's parent must be a LinearLayout, because its layout params are cast to
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
				// The inverse of centimetres per pixel is pixels per centimetre. At an xdpi of
				// 254, each pixel is 0.01 cm, so the view becomes 100 px wide and 800 px tall. The
				// height also uses xdpi, not ydpi.
				lp.width = (int)(1/bay);
				lp.height = (int)(8/bay);
				Log.d("XDPI", "" + lp.height);
				view.setLayoutParams(lp);
	}
	/**
	 * Set by setRealDeviceSizeInPixels: the full display size when getRealSize can be called,
	 * otherwise the getMetrics size.
	 */
	int mHeightPixels;
	int mWidthPixels;
	/**
	 * getMetrics can leave out areas taken by system decorations, so getRealSize is tried through
	 * reflection. If that call throws, the getMetrics values stay in place.
	 */
	private void setRealDeviceSizeInPixels() {

		// 1. Get device display.
		Display display = getWindowManager().getDefaultDisplay();

		// 2. Get this device widthPixels and heightPixels.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		mWidthPixels = displayMetrics.widthPixels;
		mHeightPixels = displayMetrics.heightPixels;

		// 3. Get the real device size, if available.
		try {
			Point realSize = new Point();
			Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
			mWidthPixels = realSize.x;
			mHeightPixels = realSize.y;
		}
		catch (Exception ignored) {
		}
	}
}
