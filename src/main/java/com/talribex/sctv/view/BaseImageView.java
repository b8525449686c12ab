/*
 * An image view that reports key down events as unhandled. After every setImageDrawable call it
 * waits 100 ms, then tells an optional ImageCallback whether an image was set or cleared.
 */
package com.talribex.sctv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class BaseImageView extends AppCompatImageView {
    /**
     * Told 100 ms after an image is set (onImageSet, which runs onImageLoaded) or cleared; override
     * either.
     */
    public abstract static class ImageCallback {
        public void onImageSet(BaseImageView baseImageView) {
            onImageLoaded(baseImageView);
        }

        public ImageCallback() {
        }

        public void onImageCleared(BaseImageView baseImageView) {
        }

        public void onImageLoaded(BaseImageView baseImageView) {
        }
    }

    /**
     * Read when the delayed task runs, not when the drawable is set, so a callback set within the
     * 100 ms still gets the notice.
     */
    private ImageCallback imageCallback = null;

    public BaseImageView(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returns false for every key without calling the ImageView handling, so key down events
        // are left unhandled here.
        return false;
    }

    public BaseImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setImageCallback(ImageCallback imageCallback2) {
        imageCallback = imageCallback2;
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each call posts its own task, so quick successive calls notify once per call, each with
        // the null check of that call's drawable.
        postDelayed(new Runnable() {
            public void run() {
                if (imageCallback != null) {
                    if (drawable != null) {
                        imageCallback.onImageSet(BaseImageView.this);
                    } else {
                        imageCallback.onImageCleared(BaseImageView.this);
                    }
                }
            }
        }, 100);
    }
}
