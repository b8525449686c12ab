package app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * A simple extension that operates like an image view but applies new images after a short delay
 */
public class DelayedImageView extends ImageView {
	
	/**
	 * @param context The screen context
	 */
	public DelayedImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
	}
	
	private void beginUpdate() {
		
	}
	
	private void endUpdate() {
		
	}
	
	/**
	 * Set the image to display its source bitmap after a 300 ms delay
	 */
	@Override
	public void setImageBitmap(final Bitmap bitmap ) {
		beginUpdate();
		// Each call is posted separately, so every image is applied 300 ms later in call order and
		// the last call ends up shown.
		postDelayed(new Runnable(){
			@Override
			public void run() {
				DelayedImageView.super.setImageBitmap( bitmap );
			}
		}, 300 );
		endUpdate();
	}
	
	/**
	 * Set the image to display its drawable after a 300 ms delay
	 */
	@Override
	public void setImageDrawable(final Drawable drawable) {
		beginUpdate();
		postDelayed(new Runnable(){
			@Override
			public void run() {
				// Runs on the UI thread immediately before the delayed drawable is applied.
				onBeforeDrawableSet();
				DelayedImageView.super.setImageDrawable(drawable);
			}
		}, 300 );
		endUpdate();
	}
	
	public void setListener(Callback instance) 
	{
	}
	
	/**
	 * When a drawable is about to be set you can override this to prepare whatever you need
	 */
	public void onBeforeDrawableSet() {
		
	}

}
