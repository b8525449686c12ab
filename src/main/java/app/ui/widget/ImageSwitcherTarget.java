package app.ui.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageSwitcher;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

/**
 * A basic target that shows each loaded bitmap in an image switcher
 */
public class ImageSwitcherTarget implements Target {
	
	/** The image switcher to push bitmaps in to */
	private ImageSwitcher imageSwitcher;

	/**
	 * @param view The image switcher that will be pushed into
	 */
	public ImageSwitcherTarget( ImageSwitcher view ) {
		imageSwitcher = view;
	}

	@Override
	public void onPrepareLoad(Drawable placeholder) {
		// Clears the current image while a load is pending, so the previous bitmap does not stay
		// on screen.
		imageSwitcher.setImageDrawable(null);
	}
	
	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		// No action taken
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		// A bitmap recycled before delivery cannot be drawn, so it is dropped and the switcher
		// keeps what it already shows.
		if ( bitmap.isRecycled() )
			return;
		// Convert the bitmap to a drawable (bitmapDrawable)
		BitmapDrawable drawable = new BitmapDrawable(imageSwitcher.getContext().getResources(), bitmap);
		// Set the drawable
		if ( imageSwitcher != null )
			imageSwitcher.setImageDrawable(drawable);
	}
	
	/**
	 * Get the image switcher that's associated with this target
	 * @return ImageSwitcher
	 */
	public ImageSwitcher getImageSwitcher() {
		return imageSwitcher;
	}

}
