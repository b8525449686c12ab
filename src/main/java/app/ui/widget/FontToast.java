package app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ScreenScaler;
import res.LayoutIds;
import res.ViewIds;

/**
 * Toast whose text is shown in the bundled SF Pro Display font
 */
public class FontToast extends Toast {

	/**
	 * Create a long, full-screen toast showing the given message in the bundled font
	 */
	public static Toast makeToast(Context context, String message) {
		// Builds a plain Toast around a custom view. The font is read from ScreenScaler.activity's
		// assets, not from the passed context, so that activity must be set before this is called.
		Toast toast = new Toast(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(LayoutIds.toastLayout, null, false);
		TextView textView = (TextView)view.findViewById(ViewIds.toastText);
		textView.setText(message);
		Typeface font = Typeface.createFromAsset( ScreenScaler.activity.getAssets(), "font_update/SF-Pro-Display-Regular.ttf");
		textView.setTypeface( font );
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		// FILL stretches the toast over the whole screen.
		toast.setGravity(Gravity.FILL, 0, 0);
		return toast;
	}
	
	protected FontToast() {
		super(null);
	}

}
