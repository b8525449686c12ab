/*
 * Image view that, whenever a non-null bitmap or drawable is set, rewrites its own layout params
 * so its box follows the image's aspect ratio, keeping one side fixed according to baseType.
 */
package com.talribex.tv.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.talribex.sctv.view.BaseImageView;

public class IconImage extends BaseImageView
{
	// style: 1 = width from height, 2 = height from width, 3 = fit to ratio
	private int baseType = 1;
	private int ratioWidth = 0;
	private int ratioHeight = 0;
	
	// ------------------------------------------

	public IconImage(Context context) {
		super(context);
	}
	
	// ------------------------------------------
	
	public IconImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// ------------------------------------------
	
	private void applyAspectRatio(int bitmapWidth, int bitmapHeight)
	{
		// The view must already have MarginLayoutParams, meaning it is in a parent, before an
		// image is set. In style 1, a 55 px tall box showing a 200 x 100 bitmap becomes 55 * 200 /
		// 100 = 110 px wide.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		
		if(baseType == 1) {
			params.width = params.height * bitmapWidth / bitmapHeight;
		} else if(baseType == 2) {
			params.height = params.width * bitmapHeight / bitmapWidth;
		} else if(baseType == 3) {
			// While ratioWidth or ratioHeight is 0, style 3 acts like style 1.
			if(ratioWidth == 0 || ratioHeight == 0) {
				params.width = params.height * bitmapWidth / bitmapHeight;
			} else {
				if((bitmapWidth / bitmapHeight) > (ratioHeight / ratioWidth)) {
					params.height = params.width * bitmapHeight / bitmapWidth;
				} else {
					params.width = params.height * bitmapWidth / bitmapHeight;
				}
			}
		}
		
		setLayoutParams(params);
	}
	
	// ------------------------------------------
	
	public void setBaseType(int type) {
		baseType = type;
	}
	
	// ------------------------------------------
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		if (bitmap != null) applyAspectRatio(bitmap.getWidth(), bitmap.getHeight());
	}
	
	// ------------------------------------------
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable != null) {
			// The cast is unchecked, so any drawable passed here must be a BitmapDrawable.
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			applyAspectRatio(bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
